/*
 * Builds a profit and loss statement as a PDF from database totals and opens it for viewing.
 * generateReport reads the report basis and the period from the combo boxes and turns the period
 * into SQL filter fragments; for monthly or yearly it also writes the matching range back into the
 * date pickers. It then runs aggregate queries for sales, returns, purchases, stock, other revenue
 * and expenses. Those totals feed a fixed chain of derived figures: net sales, cost of goods sold,
 * operating result, gross result and net result. Each section becomes a small iText table, with
 * Urdu labels drawn right to left in an embedded font when the model's language is Urdu. The
 * finished document goes to a file or an in-memory stream depending on the run mode, passes
 * through a footer pass, and is then handed to a viewer.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.Connection;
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
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * An instance keeps references to the caller's combo boxes and date pickers and reads them again
 * on each generateReport call, so the selections at call time decide the report. The only field
 * that changes between calls is file.
 */
public class ProfitLossReport {

    /**
     * The selected item's toString is compared with the translated "cash" label. That choice gives
     * paid-based figures, and any other value gives payable-based figures. The same text is
     * printed in the header as "<type> Based".
     */
    private JFXComboBox cbxType;
    /**
     * The selected item chooses among the translated monthly, yearly, custom and overall labels.
     * If it matches none of them, the SQL filter and the range label both stay empty.
     */
    private JFXComboBox cbxDuration;
    /**
     * Read as the range start for custom periods and overwritten for monthly and yearly ones.
     * After the duration step, its value bounds the stock queries.
     */
    private JFXDatePicker dpkStartDate;
    /**
     * Same role as the start picker: read for custom periods, set to today for monthly and yearly,
     * and used as the upper bound of the stock queries.
     */
    private JFXDatePicker dpkEndDate;
    /**
     * Set only in the web and non-desktop output branches and left null on desktop. It is a field,
     * not a local that gets reassigned, so the deferred lambda in the web branch can still read
     * it.
     */
    private File file = null;

    /**
     * Supplies the language name checked before every label, the stage that WebAPI needs, and the
     * model handed to the translator, connection and report helpers.
     */
    private Model model;
    /**
     * Translates keys such as "monthly" and "cash" so they can be compared with the labels the
     * combo boxes hold.
     */
    private Trans hTrans;
    private PlatformSpecific platformSpecific;
    /**
     * Each query asks it for a fresh connection through getConnection and runs the SQL through
     * csExecuteQuery on that connection.
     */
    private Connection dbCon;

    /**
     * The constructor builds the helpers from the same model and stores the controls without
     * reading them. No query or PDF work happens until generateReport runs, so the controls must
     * be populated before that call.
     */
    public ProfitLossReport(Model model, 
            JFXComboBox cbxType, 
            JFXComboBox cbxDuration,
            JFXDatePicker dpkStartDate,
            JFXDatePicker dpkEndDate) {
        this.model = model;
        hTrans = new Trans(model);
        platformSpecific = new PlatformSpecific();
        dbCon = new Connection(model);

        this.cbxType = cbxType;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;        
    }

    public void generateReport() {
        // Holds the PDF only in desktop mode. The footer pass later writes its result back into
        // this same stream.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Its getAmtVal is applied to every amount before that amount is printed.
        Formatter formatter = new Formatter();
        PdfWriter writer;

        try {
            // Used only for the human-readable range label. The SQL fragments use
            // LocalDate.toString, which gives the ISO yyyy-MM-dd form.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // A type must be selected before the call. With no selection, toString on null throws
            // a NullPointerException, and the catch at the end of this method does not handle it.
            String type = cbxType.getSelectionModel().getSelectedItem().toString();

            // date becomes the period label in the header row. statement is a WHERE fragment
            // appended to the sales, purchase, revenue and expense queries; it stays empty when no
            // period filter applies.
            String date = "";
            String statement = "";
            // Monthly filters on the current calendar month of the current year and labels the
            // range from day 01 to today.
            if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
                // The "MM" pattern always gives two digits, so the same text fits both the
                // dd/MM/yyyy label and the ISO string parsed below.
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);

                // The SQL filter takes the month from the database's CURRENT_TIMESTAMP, while the
                // label and pickers take it from LocalDate.now in the JVM. The two agree only when
                // both clocks fall in the same month.
                statement = "WHERE MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";

                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                
                // The pickers are written back because the stock filters built later read them,
                // not statement. For example, with localMonth "07" the parsed string is
                // "<year>-07-01", the first day of this month.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
                // Yearly filters on the current year only and labels the range from 01/01 to
                // today.
                statement = "WHERE YEAR(date) = YEAR(CURRENT_TIMESTAMP)";

                String startDate = "01/01/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                
                // Sets the pickers to the first of January through today so the stock queries
                // cover the same span as the yearly SQL filter.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
                // If either custom date is empty, statement stays empty, so the sales and purchase
                // sums cover all dates. The stock filters below then stay empty too.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    // BETWEEN includes both end dates. The picker values are LocalDate objects, so
                    // their ISO yyyy-MM-dd text appears inside the quotes.
                    statement = "WHERE date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";

                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
                // Overall applies no date filter, and the label is the translated word itself. The
                // pickers are left alone and, for this choice, ignored by the stock filters.
                statement = "";
                date = hTrans.trans("overall");
            }

            // All figures start at zero. A query that fails or matches nothing leaves its figure
            // at zero, so the report is still built with the remaining values.
            double salesRevenueAmount = 0;
            double salesReturnAmount = 0;
            double saleItemReturnAmount = 0;
            double netSales = 0;
            String revenueCategory = "";
            double revenueAmount = 0;
            double otherRevenueAmount = 0;
            String expenseCategory = "";
            double expenseAmount = 0;
            double totalExpenseAmount = 0;
            double openingStock = 0;
            double netPurchase = 0;
            double closingStock = 0;
            double stockOut = 0;
            double totalCostOfGoodsSold = 0;
            double operatingProfitLoss = 0;
            double grossProfitLossAmount = 0;
            double tax = 0;
            double netProfitLossAmount = 0;

            // On the cash basis the sales and purchase tables are summed on their paid columns.
            // The other branch sums payable columns and also adds purchase advance payments.
            if (type.equals(hTrans.trans("cash"))) {
                // Each query runs on its own connection inside try-with-resources. An SQLException
                // is logged, that figure stays zero, and the following queries still run.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // SUM without GROUP BY yields exactly one row. When no rows match, the sum is
                    // SQL NULL and getDouble turns that into 0.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(paid) AS paid FROM tbl_invoice " + statement);

                    // An if is enough because this aggregate has no GROUP BY and so returns at
                    // most one row.
                    if (rs.next()) {
                        salesRevenueAmount = rs.getDouble("paid");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Invoice-level sales returns; subtracted from revenue later in net sales.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(paid) AS paid FROM tbl_invoice_return " + statement);

                    if (rs.next()) {
                        salesReturnAmount = rs.getDouble("paid");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Item-level sales returns; subtracted from revenue together with invoice
                    // returns.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(paid) AS paid FROM tbl_item_wise_return " + statement);

                    if (rs.next()) {
                        saleItemReturnAmount = rs.getDouble("paid");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // These purchase figures exist only inside this branch. Only their combination,
                // netPurchase, is used later.
                double purchasePrice = 0;
                double purchaseReturnPrice = 0;
                double purchaseItemReturnPrice = 0;               
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Purchase paid columns are cast to numeric before summing, while the invoice
                    // tables above are summed without a cast.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(CAST(paid AS numeric)) AS paid FROM tbl_purchase " + statement);

                    if (rs.next()) {
                        purchasePrice = rs.getDouble("paid");                        
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(CAST(paid AS numeric)) AS paid FROM tbl_purchase_return " + statement);

                    if (rs.next()) {
                        purchaseReturnPrice = rs.getDouble("paid");                        
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(CAST(paid AS numeric)) AS paid FROM tbl_purchase_item_return " + statement);

                    if (rs.next()) {
                        purchaseItemReturnPrice = rs.getDouble("paid");                        
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                
                // Example: purchases 10000 with returns 500 and item returns 300 give netPurchase
                // = 10000 - (500 + 300) = 9200.
                netPurchase = purchasePrice - (purchaseReturnPrice + purchaseItemReturnPrice);
            } else {
                // Payable basis: the same tables are summed on payable, so amounts owed count as
                // well as amounts paid.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) AS payable FROM tbl_invoice " + statement);

                    if (rs.next()) {
                        salesRevenueAmount = rs.getDouble("payable");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) AS payable FROM tbl_invoice_return " + statement);

                    if (rs.next()) {
                        salesReturnAmount = rs.getDouble("payable");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) AS payable FROM tbl_item_wise_return " + statement);

                    if (rs.next()) {
                        saleItemReturnAmount = rs.getDouble("payable");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                double purchasePrice = 0;
                double purchaseReturnPrice = 0;
                double purchaseItemReturnPrice = 0;               
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Starts purchasePrice from the payable total; the next query adds advance
                    // payments on top of it.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) AS payable FROM tbl_purchase " + statement);

                    if (rs.next()) {
                        purchasePrice = rs.getDouble("payable");                        
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Only this basis adds advance payments to purchases. For example, payable
                    // 8000 plus adv_payment 2000 gives purchasePrice 10000.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(adv_payment) AS adv_payment FROM tbl_purchase " + statement);

                    if (rs.next()) {
                        purchasePrice = purchasePrice + rs.getDouble("adv_payment");                        
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) AS payable FROM tbl_purchase_return " + statement);

                    if (rs.next()) {
                        purchaseReturnPrice = rs.getDouble("payable");                        
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) AS payable FROM tbl_purchase_item_return " + statement);

                    if (rs.next()) {
                        purchaseItemReturnPrice = rs.getDouble("payable");                        
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                
                // Uses the same formula as the cash branch. For example, 10000 - (500 + 300) =
                // 9200.
                netPurchase = purchasePrice - (purchaseReturnPrice + purchaseItemReturnPrice);
            }

            // Empty by default, so each stock query covers the whole stock history unless a period
            // with both picker dates applies.
            String statement1 = "";
            String statement2 = "";
            String statement3 = "";
            String statement4 = "";
            // These filters are built for any duration other than overall, provided both pickers
            // hold dates. Monthly and yearly always qualify because their pickers were just set.
            // If the duration matched no label but the pickers still hold earlier dates, those
            // dates are used too.
            if (!hTrans.trans("overall").equals(cbxDuration.getSelectionModel().getSelectedItem())
                    && dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                // Begins with AND because it is appended after a WHERE stock_type condition that
                // already exists.
                statement1 = "AND date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";

                // Has no WHERE keyword, since the query supplies one. The strict less-than selects
                // only stock rows dated before the period starts.
                statement2 = " date < '" + dpkStartDate.getValue() + "'";
                
                // Carries its own WHERE and includes the end date, so the closing balance covers
                // everything up to the last day of the period.
                statement3 = " WHERE DATE <= '" + dpkEndDate.getValue() + "' ";
                
                // Same BETWEEN range as statement1, but written as a full WHERE clause.
                statement4 = "WHERE date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
            }

            // Values in-period 'Opening Stock' and 'Stock In' rows at quantity times purchase
            // price, with one result row per product name and batch. The loop adds the rows, so
            // groups of 1200 and 800 give 2000. With no filter this covers every date.
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(s.quantity * s.pur_price) as pur_price FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE stock_type IN ('Opening Stock','Stock In') " + statement1 + " GROUP BY p_name, batch_no");

                while (rs.next()) {
                    openingStock = openingStock + rs.getDouble("pur_price");                    
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Runs only when a period start exists. Otherwise statement2 is empty and the query
            // would end in a bare WHERE.
            if (!statement2.isEmpty()) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Adds the balance carried in from before the period, per product and batch,
                    // on top of the in-period stock received. Opening stock is therefore the prior
                    // balance plus the new stock-in value.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(balance) AS opening_stock FROM tbl_stock AS s WHERE " + statement2 + " GROUP BY product_id, batch_no");

                    while (rs.next()) {
                        openingStock = openingStock + rs.getDouble("opening_stock");                        
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

            try (java.sql.Connection con = dbCon.getConnection()) {
                // Closing stock sums balance per product up to the end date, or over the whole
                // table when statement3 is empty. The loop adds the per-product sums together.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(balance) AS closing_stock FROM tbl_stock " + statement3 + " GROUP BY product_id");

                while (rs.next()) {                                        
                    closingStock = closingStock + rs.getDouble("closing_stock");                    
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            try (java.sql.Connection con = dbCon.getConnection()) {
                // The sum is negated, so negative balances on 'Stock Out' rows come out positive.
                // For example, groups with balances -40 and -60 give 40 + 60 = 100.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(balance) * -1 AS stock_out FROM tbl_stock WHERE stock_type IN ('Stock Out') " + statement1 + " GROUP BY product_id");

                while (rs.next()) {
                    stockOut = stockOut + rs.getDouble("stock_out");                    
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // An A4 page with 50-point margins on every side; the footer position below is derived
            // from this page width.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);

            // Reassigned in exactly one of the three branches below. The writer is needed later
            // for the footer setup and for the page width.
            writer = null;

            // Web mode writes to a file so the PDF can later be published through WebAPI and
            // opened by its path.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/ProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                // Desktop mode keeps the PDF in memory and leaves file null; the desktop branch at
                // the end relies on that stream.
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                // The remaining mode writes to a file so the platform PDF viewer can open it
                // afterwards.
                file = platformSpecific.getFile("eSales Analyst/Reports/ProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            // The document must be open before the header or any table is added to it.
            document.open();

            // This helper draws the shared header, sets up the footer, adds the page footer in a
            // second pass, and opens the result.
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);

            // Urdu labels use this bundled TrueType font, embedded with Identity-H encoding,
            // because the built-in Helvetica has no glyphs for that script. If the font file is
            // missing, createFont throws and the catch at the end stops the report.
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);

            // font is black bold and is used for every Urdu label except the net result row.
            Font font = new Font(bf, 12, Font.BOLD);
            font.setColor(BaseColor.BLACK);

            // font3 is white bold, used only for the Urdu net result label, which sits on a black
            // background.
            Font font3 = new Font(bf, 12, Font.BOLD);
            font3.setColor(BaseColor.WHITE);

            // A header row of three cells: the period label, the report title and the report
            // basis. In the Urdu branch each cell runs right to left.
            PdfPTable tblReportType = new PdfPTable(3);

            // The language is checked again before each label. The English branch uses Helvetica
            // through FontFactory, and the Urdu branch uses the embedded font.
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, font));
                reportDuration.setBackgroundColor(BaseColor.WHITE);
                reportDuration.setFixedHeight(30f);
                reportDuration.setBorderColor(BaseColor.WHITE);
                // iText shapes Arabic-script text correctly only when the cell's run direction is
                // set to right to left.
                reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportDuration.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell profitLossTitle = new PdfPCell(new Phrase("نفع نقصان کی رپورٹ", font));
                profitLossTitle.setBackgroundColor(BaseColor.WHITE);
                profitLossTitle.setFixedHeight(30f);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                profitLossTitle.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                // The " Based" suffix is English in both language branches; only the font and run
                // direction differ.
                PdfPCell reportType = new PdfPCell(new Phrase(type + " Based", font));
                reportType.setBackgroundColor(BaseColor.WHITE);
                reportType.setFixedHeight(30f);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportType.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            } else {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                reportDuration.setBackgroundColor(BaseColor.WHITE);
                reportDuration.setFixedHeight(30f);
                reportDuration.setBorderColor(BaseColor.WHITE);
                reportDuration.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);

                tblReportType.addCell(reportDuration);

                PdfPCell profitLossTitle = new PdfPCell(new Phrase("Profit Loss Report", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                profitLossTitle.setBackgroundColor(BaseColor.WHITE);
                profitLossTitle.setFixedHeight(30f);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                PdfPCell reportType = new PdfPCell(new Phrase(type + " Based", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                reportType.setBackgroundColor(BaseColor.WHITE);
                reportType.setFixedHeight(30f);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            }

            // A one-column table holding the section heading on its own row.
            PdfPTable table_for_Sale_Title = new PdfPTable(1);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell salesTitle = new PdfPCell(new Phrase("فروخت", font));
                salesTitle.setBackgroundColor(BaseColor.WHITE);
                salesTitle.setFixedHeight(30f);
                salesTitle.setBorderColor(BaseColor.WHITE);
                salesTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                salesTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                salesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table_for_Sale_Title.addCell(salesTitle);
            } else {
                PdfPCell salesTitle = new PdfPCell(new Phrase("Sale", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                salesTitle.setBackgroundColor(BaseColor.WHITE);
                salesTitle.setFixedHeight(30f);
                salesTitle.setBorderColor(BaseColor.WHITE);
                salesTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                salesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table_for_Sale_Title.addCell(salesTitle);
            }

            // Line-item rows follow one three-column pattern: a blank indent cell, the label, then
            // the amount. iText draws only complete rows, so each row needs all three cells.
            PdfPTable tblSalesRevenueAmount = new PdfPTable(3);

            // This same empty cell object is also passed straight to document.add at the very end.
            PdfPCell empty = new PdfPCell(new Phrase("", FontFactory.getFont(
                    FontFactory.HELVETICA, 14, Font.BOLD, BaseColor.BLACK)));
            empty.setBackgroundColor(BaseColor.WHITE);
            empty.setFixedHeight(30f);
            empty.setBorderColor(BaseColor.WHITE);
            empty.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            empty.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblSalesRevenueAmount.addCell(empty);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell salesRevenueTitle = new PdfPCell(new Phrase("سیلز ریونیو", font));
                salesRevenueTitle.setBackgroundColor(BaseColor.WHITE);
                salesRevenueTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                salesRevenueTitle.setFixedHeight(30f);
                salesRevenueTitle.setBorderColor(BaseColor.WHITE);
                salesRevenueTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                salesRevenueTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblSalesRevenueAmount.addCell(salesRevenueTitle);
            } else {
                PdfPCell salesRevenueTitle = new PdfPCell(new Phrase("Sales Revenue", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                salesRevenueTitle.setBackgroundColor(BaseColor.WHITE);
                salesRevenueTitle.setFixedHeight(30f);
                salesRevenueTitle.setBorderColor(BaseColor.WHITE);
                salesRevenueTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                salesRevenueTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblSalesRevenueAmount.addCell(salesRevenueTitle);
            }

            // Each amount passes through getAmtVal and then toBigInteger, so the cell shows a
            // whole number with no decimal places.
            PdfPCell salesRevenue = new PdfPCell(new Phrase("" + formatter.getAmtVal(salesRevenueAmount).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
            salesRevenue.setBackgroundColor(BaseColor.WHITE);
            salesRevenue.setFixedHeight(30f);
            salesRevenue.setBorderColor(BaseColor.WHITE);
            salesRevenue.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            salesRevenue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblSalesRevenueAmount.addCell(salesRevenue);

            PdfPTable tblSalesReturnAmount = new PdfPTable(3);

            PdfPCell emptyPlace = new PdfPCell(new Phrase("", FontFactory.getFont(
                    FontFactory.HELVETICA, 14, Font.BOLD, BaseColor.BLACK)));
            emptyPlace.setBackgroundColor(BaseColor.WHITE);
            emptyPlace.setFixedHeight(30f);
            emptyPlace.setBorderColor(BaseColor.WHITE);
            emptyPlace.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            emptyPlace.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblSalesReturnAmount.addCell(emptyPlace);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell salesReturnTitle = new PdfPCell(new Phrase("انوائس وائز ریٹرن", font));
                salesReturnTitle.setBackgroundColor(BaseColor.WHITE);
                salesReturnTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                salesReturnTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                salesReturnTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                salesReturnTitle.setFixedHeight(30f);
                salesReturnTitle.setBorderColor(BaseColor.WHITE);
                tblSalesReturnAmount.addCell(salesReturnTitle);
            } else {
                PdfPCell salesReturnTitle = new PdfPCell(new Phrase("Invoice Wise Return", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                salesReturnTitle.setBackgroundColor(BaseColor.WHITE);
                salesReturnTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                salesReturnTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                salesReturnTitle.setFixedHeight(30f);
                salesReturnTitle.setBorderColor(BaseColor.WHITE);
                tblSalesReturnAmount.addCell(salesReturnTitle);
            }

            PdfPCell salesReturn = new PdfPCell(new Phrase("" + formatter.getAmtVal(salesReturnAmount).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
            salesReturn.setBackgroundColor(BaseColor.WHITE);
            salesReturn.setFixedHeight(30f);
            salesReturn.setBorderColor(BaseColor.WHITE);
            salesReturn.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            salesReturn.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblSalesReturnAmount.addCell(salesReturn);

            PdfPTable tblSaleItemReturn = new PdfPTable(3);

            PdfPCell emptyPlaceCell = new PdfPCell(new Phrase("", FontFactory.getFont(
                    FontFactory.HELVETICA, 14, Font.BOLD, BaseColor.BLACK)));
            emptyPlaceCell.setBackgroundColor(BaseColor.WHITE);
            emptyPlaceCell.setFixedHeight(30f);
            emptyPlaceCell.setBorderColor(BaseColor.WHITE);
            emptyPlaceCell.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            emptyPlaceCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblSaleItemReturn.addCell(emptyPlaceCell);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell saleItemReturnTitle = new PdfPCell(new Phrase("آئٹم کے مطابق واپسی", font));
                saleItemReturnTitle.setBackgroundColor(BaseColor.WHITE);
                saleItemReturnTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                saleItemReturnTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                saleItemReturnTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                saleItemReturnTitle.setFixedHeight(30f);
                saleItemReturnTitle.setBorderColor(BaseColor.WHITE);
                tblSaleItemReturn.addCell(saleItemReturnTitle);
            } else {
                PdfPCell saleItemReturnTitle = new PdfPCell(new Phrase("Item Wise Return", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                saleItemReturnTitle.setBackgroundColor(BaseColor.WHITE);
                saleItemReturnTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                saleItemReturnTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                saleItemReturnTitle.setFixedHeight(30f);
                saleItemReturnTitle.setBorderColor(BaseColor.WHITE);
                tblSaleItemReturn.addCell(saleItemReturnTitle);
            }

            PdfPCell saleItemReturn = new PdfPCell(new Phrase("" + formatter.getAmtVal(saleItemReturnAmount).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
            saleItemReturn.setBackgroundColor(BaseColor.WHITE);
            saleItemReturn.setFixedHeight(30f);
            saleItemReturn.setBorderColor(BaseColor.WHITE);
            saleItemReturn.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            saleItemReturn.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblSaleItemReturn.addCell(saleItemReturn);

            // The net sales row uses a two-column label instead of a blank indent, so its amount
            // still falls in the third column.
            PdfPTable tblNetSalesAmount = new PdfPTable(3);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell netSaleAmountTitle = new PdfPCell(new Phrase("کل فروخت  ", font));
                netSaleAmountTitle.setBackgroundColor(BaseColor.WHITE);
                netSaleAmountTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                netSaleAmountTitle.setFixedHeight(30f);                
                netSaleAmountTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                netSaleAmountTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                netSaleAmountTitle.setColspan(2);
                tblNetSalesAmount.addCell(netSaleAmountTitle);
            } else {
                PdfPCell netSaleAmountTitle = new PdfPCell(new Phrase("Net Sale  ", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                netSaleAmountTitle.setBackgroundColor(BaseColor.WHITE);                
                netSaleAmountTitle.setFixedHeight(30f);                
                netSaleAmountTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                netSaleAmountTitle.setBorderColor(BaseColor.WHITE);
                netSaleAmountTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                netSaleAmountTitle.setColspan(2);
                tblNetSalesAmount.addCell(netSaleAmountTitle);
            }

            // Computed only after all three sales figures are known. For example, 20000 - (1000 +
            // 500) = 18500.
            netSales = salesRevenueAmount - (salesReturnAmount + saleItemReturnAmount);

            // The leading spaces push totals to the right within the amount column, so they stand
            // apart from the line items above them.
            PdfPCell netSaleAmount = new PdfPCell(new Phrase("           " + formatter.getAmtVal(netSales).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
            netSaleAmount.setBackgroundColor(BaseColor.WHITE);
            netSaleAmount.setFixedHeight(30f);            
            netSaleAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
            netSaleAmount.setBorderColor(BaseColor.WHITE);
            tblNetSalesAmount.addCell(netSaleAmount);

            // The heading spans all three columns and forms a row of its own. The query below then
            // adds one three-cell row per revenue category.
            PdfPTable tblOtherRevenue = new PdfPTable(3);

            if ("Urdu".equals(model.getLanguageName())) {                
                PdfPCell otherRevenueTitle = new PdfPCell(new Phrase("دیگر ریونیو", font));
                otherRevenueTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                otherRevenueTitle.setBackgroundColor(BaseColor.WHITE);
                otherRevenueTitle.setFixedHeight(30f);
                otherRevenueTitle.setBorderColor(BaseColor.WHITE);
                otherRevenueTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                otherRevenueTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                otherRevenueTitle.setColspan(3);
                tblOtherRevenue.addCell(otherRevenueTitle);
            } else {
                PdfPCell otherRevenueTitle = new PdfPCell(new Phrase("Other Revenue", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                otherRevenueTitle.setBackgroundColor(BaseColor.WHITE);
                otherRevenueTitle.setFixedHeight(30f);
                otherRevenueTitle.setBorderColor(BaseColor.WHITE);
                otherRevenueTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                otherRevenueTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                otherRevenueTitle.setColspan(3);
                tblOtherRevenue.addCell(otherRevenueTitle);
            }

            // Uses the same date filter as the sales queries. The inner join drops revenue rows
            // whose category id has no match, and grouping by name merges categories that share a
            // name.
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT rc.category_name, SUM(r.amount) AS amount "
                        + "FROM tbl_revenue AS r INNER JOIN tbl_revenue_category AS rc ON r.category_name = rc.id "
                        + statement + " GROUP BY rc.category_name");

                // Each result row adds a complete three-cell table row and adds its amount to the
                // running total. If the query fails partway, the rows already added stay in the
                // table and are counted in the total.
                while (rs.next()) {
                    revenueCategory = rs.getString("category_name");
                    revenueAmount = rs.getDouble("amount");

                    PdfPCell emptyCell = new PdfPCell(new Phrase("", FontFactory.getFont(
                            FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                    emptyCell.setBackgroundColor(BaseColor.WHITE);
                    emptyCell.setFixedHeight(30f);
                    emptyCell.setBorderColor(BaseColor.WHITE);
                    emptyCell.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                    emptyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    tblOtherRevenue.addCell(emptyCell);

                    PdfPCell revenueCatgoreyName = new PdfPCell(new Phrase(revenueCategory, FontFactory.getFont(
                            FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                    revenueCatgoreyName.setBorderColor(BaseColor.WHITE);
                    revenueCatgoreyName.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                    revenueCatgoreyName.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    revenueCatgoreyName.setFixedHeight(30f);
                    tblOtherRevenue.addCell(revenueCatgoreyName);

                    PdfPCell revenueAmt = new PdfPCell(new Phrase("" + formatter.getAmtVal(revenueAmount).toBigInteger(), FontFactory.getFont(
                            FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                    revenueAmt.setBorderColor(BaseColor.WHITE);
                    revenueAmt.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                    revenueAmt.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    revenueAmt.setFixedHeight(30f);
                    tblOtherRevenue.addCell(revenueAmt);

                    // For example, categories of 1000 and 500 give otherRevenueAmount = 1500,
                    // which feeds the operating result.
                    otherRevenueAmount = otherRevenueAmount + revenueAmount;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The total row uses a two-column label and a one-column amount, matching the net
            // sales layout.
            PdfPTable tblOtherRevenueAmount = new PdfPTable(3);

            if ("Urdu".equals(model.getLanguageName())) {                
                PdfPCell totalOtherRevenueTitle = new PdfPCell(new Phrase("کل دیگر ریونیو", font));
                totalOtherRevenueTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalOtherRevenueTitle.setBackgroundColor(BaseColor.WHITE);
                totalOtherRevenueTitle.setFixedHeight(30f);                
                totalOtherRevenueTitle.setColspan(2);
                totalOtherRevenueTitle.setBorderColor(BaseColor.WHITE);
                totalOtherRevenueTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                totalOtherRevenueTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblOtherRevenueAmount.addCell(totalOtherRevenueTitle);
            } else {
                PdfPCell totalOtherRevenueTitle = new PdfPCell(new Phrase("Total Other Revenue", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                totalOtherRevenueTitle.setBackgroundColor(BaseColor.WHITE);
                totalOtherRevenueTitle.setFixedHeight(30f);                
                totalOtherRevenueTitle.setColspan(2);
                totalOtherRevenueTitle.setBorderColor(BaseColor.WHITE);
                totalOtherRevenueTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                totalOtherRevenueTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblOtherRevenueAmount.addCell(totalOtherRevenueTitle);
            }

            PdfPCell otherRevenueAmt = new PdfPCell(new Phrase("           " + formatter.getAmtVal(otherRevenueAmount).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
            otherRevenueAmt.setBackgroundColor(BaseColor.WHITE);
            otherRevenueAmt.setFixedHeight(30f);            
            otherRevenueAmt.setBorderColor(BaseColor.WHITE);
            otherRevenueAmt.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            otherRevenueAmt.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblOtherRevenueAmount.addCell(otherRevenueAmt);

            // Heading for the cost of goods sold section. In the English branch the cell spans all
            // three columns to fill its row.
            PdfPTable tblCogs = new PdfPTable(3);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell cogsTitle = new PdfPCell(new Phrase("فروخت سامان کی قیمت", font));
                cogsTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                cogsTitle.setBackgroundColor(BaseColor.WHITE);
                cogsTitle.setFixedHeight(30f);
                cogsTitle.setBorderColor(BaseColor.WHITE);
                cogsTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                cogsTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogs.addCell(cogsTitle);
            } else {
                PdfPCell cogsTitle = new PdfPCell(new Phrase("Cost of Goods Sold", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                cogsTitle.setBackgroundColor(BaseColor.WHITE);
                cogsTitle.setFixedHeight(30f);
                cogsTitle.setBorderColor(BaseColor.WHITE);
                cogsTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                cogsTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cogsTitle.setColspan(3);
                tblCogs.addCell(cogsTitle);
            }

            // Holds four complete rows (opening stock, net purchasing, stock out, closing stock),
            // each a blank cell, a label and an amount: twelve cells in all.
            PdfPTable tblCogsAmount = new PdfPTable(3);

            // The first blank cell is added before the language branch. Each branch then adds the
            // rest of the twelve cells in the same order.
            PdfPCell COGSEmpty = new PdfPCell(new Phrase("", FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
            COGSEmpty.setBackgroundColor(BaseColor.WHITE);
            COGSEmpty.setFixedHeight(30f);            
            COGSEmpty.setVerticalAlignment(Element.ALIGN_MIDDLE);
            COGSEmpty.setBorderColor(BaseColor.WHITE);
            COGSEmpty.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            tblCogsAmount.addCell(COGSEmpty);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell COGSTitle = new PdfPCell(new Phrase("افتتاحی اسٹاک", font));
                COGSTitle.setBackgroundColor(BaseColor.WHITE);
                COGSTitle.setFixedHeight(30f);                
                COGSTitle.setBorderColor(BaseColor.WHITE);
                COGSTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                COGSTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tblCogsAmount.addCell(COGSTitle);

                PdfPCell COGSAmount = new PdfPCell(new Phrase("" + formatter.getAmtVal(openingStock).toBigInteger(), FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSAmount.setBackgroundColor(BaseColor.WHITE);
                COGSAmount.setFixedHeight(30f);                
                COGSAmount.setBorderColor(BaseColor.WHITE);
                COGSAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSAmount);

                // The variable is reused for a new cell object in each row, so later edits do not
                // touch a cell that was already added.
                COGSEmpty = new PdfPCell(new Phrase("", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSEmpty.setBackgroundColor(BaseColor.WHITE);
                COGSEmpty.setFixedHeight(30f);                
                COGSEmpty.setVerticalAlignment(Element.ALIGN_MIDDLE);
                COGSEmpty.setBorderColor(BaseColor.WHITE);
                COGSEmpty.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                tblCogsAmount.addCell(COGSEmpty);

                COGSTitle = new PdfPCell(new Phrase("نیٹ خریداری", font));
                COGSTitle.setBackgroundColor(BaseColor.WHITE);
                COGSTitle.setFixedHeight(30f);                
                COGSTitle.setBorderColor(BaseColor.WHITE);
                COGSTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                COGSTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tblCogsAmount.addCell(COGSTitle);

                COGSAmount = new PdfPCell(new Phrase("" + formatter.getAmtVal(netPurchase).toBigInteger(), FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSAmount.setBackgroundColor(BaseColor.WHITE);
                COGSAmount.setFixedHeight(30f);                
                COGSAmount.setBorderColor(BaseColor.WHITE);
                COGSAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSAmount);

                COGSEmpty = new PdfPCell(new Phrase("", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSEmpty.setBackgroundColor(BaseColor.WHITE);
                COGSEmpty.setFixedHeight(30f);                
                COGSEmpty.setVerticalAlignment(Element.ALIGN_MIDDLE);
                COGSEmpty.setBorderColor(BaseColor.WHITE);
                COGSEmpty.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                tblCogsAmount.addCell(COGSEmpty);

                COGSTitle = new PdfPCell(new Phrase("اسٹاک آؤٹ", font));
                COGSTitle.setBackgroundColor(BaseColor.WHITE);
                COGSTitle.setFixedHeight(30f);                
                COGSTitle.setBorderColor(BaseColor.WHITE);
                COGSTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                COGSTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tblCogsAmount.addCell(COGSTitle);

                COGSAmount = new PdfPCell(new Phrase("" + formatter.getAmtVal(stockOut).toBigInteger(), FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSAmount.setBackgroundColor(BaseColor.WHITE);
                COGSAmount.setFixedHeight(30f);                
                COGSAmount.setBorderColor(BaseColor.WHITE);
                COGSAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSAmount);

                COGSEmpty = new PdfPCell(new Phrase("", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSEmpty.setBackgroundColor(BaseColor.WHITE);
                COGSEmpty.setFixedHeight(30f);                
                COGSEmpty.setVerticalAlignment(Element.ALIGN_MIDDLE);
                COGSEmpty.setBorderColor(BaseColor.WHITE);
                COGSEmpty.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                tblCogsAmount.addCell(COGSEmpty);

                COGSTitle = new PdfPCell(new Phrase("اختتامی اسٹاک", font));
                COGSTitle.setBackgroundColor(BaseColor.WHITE);
                COGSTitle.setFixedHeight(30f);                
                COGSTitle.setBorderColor(BaseColor.WHITE);
                COGSTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                COGSTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tblCogsAmount.addCell(COGSTitle);

                COGSAmount = new PdfPCell(new Phrase("" + formatter.getAmtVal(closingStock).toBigInteger(), FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSAmount.setBackgroundColor(BaseColor.WHITE);
                COGSAmount.setFixedHeight(30f);                
                COGSAmount.setBorderColor(BaseColor.WHITE);
                COGSAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSAmount);
            } else {
                PdfPCell COGSTitle = new PdfPCell(new Phrase("Opening Stock", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSTitle.setBackgroundColor(BaseColor.WHITE);
                COGSTitle.setFixedHeight(30f);
                COGSTitle.setBorderColor(BaseColor.WHITE);
                COGSTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSTitle);

                PdfPCell COGSAmount = new PdfPCell(new Phrase("" + formatter.getAmtVal(openingStock).toBigInteger(), FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSAmount.setBackgroundColor(BaseColor.WHITE);
                COGSAmount.setFixedHeight(30f);
                COGSAmount.setBorderColor(BaseColor.WHITE);
                COGSAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSAmount);

                COGSEmpty = new PdfPCell(new Phrase("", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSEmpty.setBackgroundColor(BaseColor.WHITE);
                COGSEmpty.setFixedHeight(30f);
                COGSEmpty.setVerticalAlignment(Element.ALIGN_MIDDLE);
                COGSEmpty.setBorderColor(BaseColor.WHITE);
                COGSEmpty.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                tblCogsAmount.addCell(COGSEmpty);

                COGSTitle = new PdfPCell(new Phrase("Net Purchasing", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSTitle.setBackgroundColor(BaseColor.WHITE);
                COGSTitle.setFixedHeight(30f);
                COGSTitle.setBorderColor(BaseColor.WHITE);
                COGSTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSTitle);

                COGSAmount = new PdfPCell(new Phrase("" + formatter.getAmtVal(netPurchase).toBigInteger(), FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSAmount.setBackgroundColor(BaseColor.WHITE);
                COGSAmount.setFixedHeight(30f);
                COGSAmount.setBorderColor(BaseColor.WHITE);
                COGSAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSAmount);

                COGSEmpty = new PdfPCell(new Phrase("", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSEmpty.setBackgroundColor(BaseColor.WHITE);
                COGSEmpty.setFixedHeight(30f);
                COGSEmpty.setVerticalAlignment(Element.ALIGN_MIDDLE);
                COGSEmpty.setBorderColor(BaseColor.WHITE);
                COGSEmpty.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                tblCogsAmount.addCell(COGSEmpty);

                COGSTitle = new PdfPCell(new Phrase("Stock Out", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSTitle.setBackgroundColor(BaseColor.WHITE);
                COGSTitle.setFixedHeight(30f);
                COGSTitle.setBorderColor(BaseColor.WHITE);
                COGSTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSTitle);

                COGSAmount = new PdfPCell(new Phrase("" + formatter.getAmtVal(stockOut).toBigInteger(), FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSAmount.setBackgroundColor(BaseColor.WHITE);
                COGSAmount.setFixedHeight(30f);
                COGSAmount.setBorderColor(BaseColor.WHITE);
                COGSAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSAmount);

                COGSEmpty = new PdfPCell(new Phrase("", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSEmpty.setBackgroundColor(BaseColor.WHITE);
                COGSEmpty.setFixedHeight(30f);
                COGSEmpty.setVerticalAlignment(Element.ALIGN_MIDDLE);
                COGSEmpty.setBorderColor(BaseColor.WHITE);
                COGSEmpty.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                tblCogsAmount.addCell(COGSEmpty);

                COGSTitle = new PdfPCell(new Phrase("Closing Stock", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSTitle.setBackgroundColor(BaseColor.WHITE);
                COGSTitle.setFixedHeight(30f);
                COGSTitle.setBorderColor(BaseColor.WHITE);
                COGSTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSTitle);

                COGSAmount = new PdfPCell(new Phrase("" + formatter.getAmtVal(closingStock).toBigInteger(), FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                COGSAmount.setBackgroundColor(BaseColor.WHITE);
                COGSAmount.setFixedHeight(30f);
                COGSAmount.setBorderColor(BaseColor.WHITE);
                COGSAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                COGSAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCogsAmount.addCell(COGSAmount);
            }

            // The total row for cost of goods sold, laid out like the other total rows.
            PdfPTable tblCOGSAmount = new PdfPTable(3);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell totalCOGSTitle = new PdfPCell(new Phrase("ٹوٹل سی او ایس", font));
                totalCOGSTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalCOGSTitle.setBackgroundColor(BaseColor.WHITE);
                totalCOGSTitle.setFixedHeight(30f);
                totalCOGSTitle.setColspan(2);
                totalCOGSTitle.setBorderColor(BaseColor.WHITE);
                totalCOGSTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                totalCOGSTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCOGSAmount.addCell(totalCOGSTitle);
            } else {
                PdfPCell totalCOGSTitle = new PdfPCell(new Phrase("Total COGS", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                totalCOGSTitle.setBackgroundColor(BaseColor.WHITE);
                totalCOGSTitle.setFixedHeight(30f);
                totalCOGSTitle.setColspan(2);
                totalCOGSTitle.setBorderColor(BaseColor.WHITE);
                totalCOGSTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                totalCOGSTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCOGSAmount.addCell(totalCOGSTitle);
            }

            // For example, opening 5000 plus netPurchase 9200, minus closing 4000 and minus
            // stockOut 700, gives 9500.
            totalCostOfGoodsSold = openingStock + netPurchase - closingStock - stockOut;

            PdfPCell cogsAmt = new PdfPCell(new Phrase("           " + formatter.getAmtVal(totalCostOfGoodsSold).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
            cogsAmt.setBackgroundColor(BaseColor.WHITE);
            cogsAmt.setFixedHeight(30f);
            cogsAmt.setBorderColor(BaseColor.WHITE);
            cogsAmt.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            cogsAmt.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblCOGSAmount.addCell(cogsAmt);

            PdfPTable table_for_total_comission = new PdfPTable(3);

            // The operating result row compares net sales and other revenue with cost of goods
            // sold.
            PdfPTable tblOperatingProfitLoss = new PdfPTable(3);
            if ("Urdu".equals(model.getLanguageName())) {                               
                PdfPCell operatingProfitLossTitle = new PdfPCell(new Phrase("آپریٹنگ منافع / نقصان", font));
                operatingProfitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                operatingProfitLossTitle.setBackgroundColor(BaseColor.WHITE);                
                operatingProfitLossTitle.setFixedHeight(30f);
                operatingProfitLossTitle.setBorderColor(BaseColor.WHITE);
                operatingProfitLossTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                operatingProfitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                operatingProfitLossTitle.setColspan(2);
                tblOperatingProfitLoss.addCell(operatingProfitLossTitle);                
            } else {
                PdfPCell operatingProfitLossTitle = new PdfPCell(new Phrase("Operating Profit/Loss", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                operatingProfitLossTitle.setBackgroundColor(BaseColor.WHITE);
                operatingProfitLossTitle.setFixedHeight(30f);
                operatingProfitLossTitle.setBorderColor(BaseColor.WHITE);
                operatingProfitLossTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                operatingProfitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                operatingProfitLossTitle.setColspan(2);
                tblOperatingProfitLoss.addCell(operatingProfitLossTitle);
            }

            // Continuing the example, 18500 + 1500 - 9500 = 10500.
            operatingProfitLoss = netSales + otherRevenueAmount - totalCostOfGoodsSold;
            PdfPCell operatingProfitLossAmt = new PdfPCell(new Phrase("           " + formatter.getAmtVal(operatingProfitLoss).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
            operatingProfitLossAmt.setBackgroundColor(BaseColor.WHITE);
            operatingProfitLossAmt.setFixedHeight(30f);
            operatingProfitLossAmt.setBorderColor(BaseColor.WHITE);
            operatingProfitLossAmt.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            operatingProfitLossAmt.setVerticalAlignment(Element.ALIGN_MIDDLE);
            operatingProfitLossAmt.setColspan(1);
            tblOperatingProfitLoss.addCell(operatingProfitLossAmt);            

            // The expense section repeats the other-revenue layout: a heading spanning three
            // columns, then one row per category.
            PdfPTable tblExpense = new PdfPTable(3);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell expenseTitle = new PdfPCell(new Phrase("اخراجات", font));
                expenseTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                expenseTitle.setBackgroundColor(BaseColor.WHITE);
                expenseTitle.setFixedHeight(30f);
                expenseTitle.setBorderColor(BaseColor.WHITE);
                expenseTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                expenseTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                expenseTitle.setColspan(3);
                tblExpense.addCell(expenseTitle);
            } else {
                PdfPCell expenseTitle = new PdfPCell(new Phrase("Expenses", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                expenseTitle.setBackgroundColor(BaseColor.WHITE);
                expenseTitle.setFixedHeight(30f);
                expenseTitle.setBorderColor(BaseColor.WHITE);
                expenseTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                expenseTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                expenseTitle.setColspan(3);
                tblExpense.addCell(expenseTitle);
            }

            // Filtered by the same statement as sales and revenue. Expense rows whose category id
            // has no match in the category table are left out by the inner join.
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT ec.category_name, SUM(e.amount) AS amount "
                        + "FROM tbl_expense AS e INNER JOIN tbl_expense_category AS ec ON e.category_name = ec.id "
                        + statement + " GROUP BY ec.category_name");

                while (rs.next()) {
                    expenseCategory = rs.getString("category_name");
                    expenseAmount = rs.getDouble("amount");

                    PdfPCell emptyCell = new PdfPCell(new Phrase("", FontFactory.getFont(
                            FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                    emptyCell.setBackgroundColor(BaseColor.WHITE);
                    emptyCell.setFixedHeight(30f);
                    emptyCell.setBorderColor(BaseColor.WHITE);
                    emptyCell.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                    emptyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    tblExpense.addCell(emptyCell);

                    PdfPCell expenseCatgoreyName = new PdfPCell(new Phrase(expenseCategory, FontFactory.getFont(
                            FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                    expenseCatgoreyName.setBorderColor(BaseColor.WHITE);
                    expenseCatgoreyName.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                    expenseCatgoreyName.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    expenseCatgoreyName.setFixedHeight(30f);
                    tblExpense.addCell(expenseCatgoreyName);

                    PdfPCell expenseAmt = new PdfPCell(new Phrase("" + formatter.getAmtVal(expenseAmount).toBigInteger(), FontFactory.getFont(
                            FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                    expenseAmt.setBorderColor(BaseColor.WHITE);
                    expenseAmt.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                    expenseAmt.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    expenseAmt.setFixedHeight(30f);
                    tblExpense.addCell(expenseAmt);

                    // The running total of all categories is what the gross result subtracts.
                    totalExpenseAmount = totalExpenseAmount + expenseAmount;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The total expenses row, laid out like the other total rows.
            PdfPTable tblExpenseAmount = new PdfPTable(3);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell totalExpenseTitle = new PdfPCell(new Phrase("کل اخراجات", font));
                totalExpenseTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalExpenseTitle.setBackgroundColor(BaseColor.WHITE);                
                totalExpenseTitle.setFixedHeight(30f);
                totalExpenseTitle.setColspan(2);
                totalExpenseTitle.setBorderColor(BaseColor.WHITE);
                totalExpenseTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                totalExpenseTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblExpenseAmount.addCell(totalExpenseTitle);
            } else {
                PdfPCell totalExpenseTitle = new PdfPCell(new Phrase("Total Expenses", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                totalExpenseTitle.setBackgroundColor(BaseColor.WHITE);
                totalExpenseTitle.setFixedHeight(30f);                
                totalExpenseTitle.setColspan(2);
                totalExpenseTitle.setBorderColor(BaseColor.WHITE);
                totalExpenseTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                totalExpenseTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblExpenseAmount.addCell(totalExpenseTitle);
            }

            PdfPCell expenseAmt = new PdfPCell(new Phrase("           " + formatter.getAmtVal(totalExpenseAmount).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
            expenseAmt.setBackgroundColor(BaseColor.WHITE);
            expenseAmt.setFixedHeight(30f);
            expenseAmt.setBorderColor(BaseColor.WHITE);
            expenseAmt.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            expenseAmt.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblExpenseAmount.addCell(expenseAmt);

            PdfPTable tblGrossProfitLoss = new PdfPTable(3);
            if ("Urdu".equals(model.getLanguageName())) {
                // font is black text. In this Urdu cell the background is white.
                PdfPCell grossProfitLoss = new PdfPCell(new Phrase("مجموعی منافع / نقصان", font));
                grossProfitLoss.setBackgroundColor(BaseColor.WHITE);
                grossProfitLoss.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                grossProfitLoss.setFixedHeight(30f);                
                grossProfitLoss.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                grossProfitLoss.setVerticalAlignment(Element.ALIGN_MIDDLE);
                grossProfitLoss.setBorderColor(BaseColor.WHITE);
                grossProfitLoss.setColspan(2);
                tblGrossProfitLoss.addCell(grossProfitLoss);                
            } else {
                PdfPCell grossProfitLoss = new PdfPCell(new Phrase("Gross Profit/Loss", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                grossProfitLoss.setBackgroundColor(BaseColor.WHITE);
                grossProfitLoss.setFixedHeight(30f);                
                grossProfitLoss.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                grossProfitLoss.setVerticalAlignment(Element.ALIGN_MIDDLE);
                grossProfitLoss.setBorderColor(BaseColor.WHITE);
                grossProfitLoss.setColspan(2);
                tblGrossProfitLoss.addCell(grossProfitLoss);
            }

            // Continuing the example, with expenses of 3000: 10500 - 3000 = 7500.
            grossProfitLossAmount = operatingProfitLoss - totalExpenseAmount;
            PdfPCell grossProfitLossAmount1 = new PdfPCell(new Phrase("           " + formatter.getAmtVal(grossProfitLossAmount).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
            grossProfitLossAmount1.setBackgroundColor(BaseColor.WHITE);
            grossProfitLossAmount1.setFixedHeight(30f);            
            grossProfitLossAmount1.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            grossProfitLossAmount1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            grossProfitLossAmount1.setBorderColor(BaseColor.WHITE);
            tblGrossProfitLoss.addCell(grossProfitLossAmount1);

            // Heading row for the taxes section.
            PdfPTable table_for_Taxes = new PdfPTable(3);

            if ("Urdu".equals(model.getLanguageName())) {             
                PdfPCell taxTitle = new PdfPCell(new Phrase("ٹیکس", font));
                taxTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                taxTitle.setBackgroundColor(BaseColor.WHITE);
                taxTitle.setFixedHeight(30f);
                taxTitle.setBorderColor(BaseColor.WHITE);
                taxTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                taxTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxTitle.setColspan(3);
                table_for_Taxes.addCell(taxTitle);
            } else {
                PdfPCell taxTitle = new PdfPCell(new Phrase("Taxes", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                taxTitle.setBackgroundColor(BaseColor.WHITE);
                taxTitle.setFixedHeight(30f);
                taxTitle.setBorderColor(BaseColor.WHITE);
                taxTitle.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                taxTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxTitle.setColspan(3);
                table_for_Taxes.addCell(taxTitle);
            }

            // A single tax line built on the same blank, label and amount pattern.
            PdfPTable tblTax = new PdfPTable(3);

            PdfPCell empty1 = new PdfPCell(new Phrase("", FontFactory.getFont(
                    FontFactory.HELVETICA, 14, Font.BOLD, BaseColor.BLACK)));
            empty1.setBackgroundColor(BaseColor.WHITE);
            empty1.setFixedHeight(30f);
            empty1.setBorderColor(BaseColor.WHITE);
            empty1.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            empty1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblTax.addCell(empty1);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell taxTitle1 = new PdfPCell(new Phrase("سیلز ریونیو", font));
                taxTitle1.setBackgroundColor(BaseColor.WHITE);
                taxTitle1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                taxTitle1.setFixedHeight(30f);
                taxTitle1.setBorderColor(BaseColor.WHITE);
                taxTitle1.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                taxTitle1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblTax.addCell(taxTitle1);
            } else {
                PdfPCell taxTitle1 = new PdfPCell(new Phrase("Income Tax", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
                taxTitle1.setBackgroundColor(BaseColor.WHITE);
                taxTitle1.setFixedHeight(30f);
                taxTitle1.setBorderColor(BaseColor.WHITE);
                taxTitle1.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                taxTitle1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblTax.addCell(taxTitle1);
            }

            // Tax is fixed at zero here, so the tax line always shows 0 and the net result equals
            // the gross result.
            tax = 0;
            PdfPCell taxAmount = new PdfPCell(new Phrase("" + formatter.getAmtVal(tax).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK)));
            taxAmount.setBackgroundColor(BaseColor.WHITE);
            taxAmount.setFixedHeight(30f);
            taxAmount.setBorderColor(BaseColor.WHITE);
            taxAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            taxAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblTax.addCell(taxAmount);

            // In Urdu the net result label is white on black using font3. In English it is black
            // on white, like the other totals.
            PdfPTable table_for_Net_Profit_Loss = new PdfPTable(3);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell Net_Profit_LossemptyTotalAmount = new PdfPCell(new Phrase("نیٹ منافع / نقصان", font3));
                Net_Profit_LossemptyTotalAmount.setBackgroundColor(BaseColor.BLACK);
                Net_Profit_LossemptyTotalAmount.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                Net_Profit_LossemptyTotalAmount.setFixedHeight(30f);
                Net_Profit_LossemptyTotalAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                Net_Profit_LossemptyTotalAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                Net_Profit_LossemptyTotalAmount.setBorderColor(BaseColor.BLACK);
                Net_Profit_LossemptyTotalAmount.setColspan(2);
                table_for_Net_Profit_Loss.addCell(Net_Profit_LossemptyTotalAmount);
            } else {
                PdfPCell Net_Profit_LossemptyTotalAmount = new PdfPCell(new Phrase("Net Profit/Loss", FontFactory.getFont(
                        FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                Net_Profit_LossemptyTotalAmount.setBackgroundColor(BaseColor.WHITE);
                Net_Profit_LossemptyTotalAmount.setFixedHeight(30f);
                Net_Profit_LossemptyTotalAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                Net_Profit_LossemptyTotalAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                Net_Profit_LossemptyTotalAmount.setBorderColor(BaseColor.WHITE);
                Net_Profit_LossemptyTotalAmount.setColspan(2);
                table_for_Net_Profit_Loss.addCell(Net_Profit_LossemptyTotalAmount);
            }

            // Continuing the example, 7500 - 0 = 7500.
            netProfitLossAmount = grossProfitLossAmount - tax;
            PdfPCell Net_Profit_Loss_TotalAmount = new PdfPCell(new Phrase("           " + formatter.getAmtVal(netProfitLossAmount).toBigInteger(), FontFactory.getFont(
                    FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
            Net_Profit_Loss_TotalAmount.setBackgroundColor(BaseColor.WHITE);
            Net_Profit_Loss_TotalAmount.setFixedHeight(30f);
            Net_Profit_Loss_TotalAmount.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            Net_Profit_Loss_TotalAmount.setVerticalAlignment(Element.ALIGN_MIDDLE);
            Net_Profit_Loss_TotalAmount.setBorderColor(BaseColor.WHITE);
            table_for_Net_Profit_Loss.addCell(Net_Profit_Loss_TotalAmount);

            // Footer setup runs on the open writer and document before any body table is added.
            reportsFun.reportFooterForPortrait(writer, document);

            // The order of these add calls is the top-to-bottom order of the report. iText moves a
            // table onto a new page when the current page runs out of room.
            document.add(tblReportType);
            document.add(table_for_Sale_Title);
            document.add(tblSalesRevenueAmount);
            document.add(tblSalesReturnAmount);
            document.add(tblSaleItemReturn);
            document.add(tblNetSalesAmount);
            document.add(tblOtherRevenue);
            document.add(tblOtherRevenueAmount);
            document.add(tblCogs);
            document.add(tblCogsAmount);
            document.add(tblCOGSAmount);            
            document.add(tblOperatingProfitLoss);
            document.add(table_for_total_comission);
            document.add(tblExpense);
            document.add(tblExpenseAmount);            
            document.add(tblGrossProfitLoss);
            document.add(table_for_Taxes);
            document.add(tblTax);
            document.add(table_for_Net_Profit_Loss);            

            // The shared empty cell from the sales revenue row is added once more as the last
            // element.
            document.add(empty);

            // Closing finishes writing the PDF. Only after this do the file or the stream hold a
            // complete document for the footer pass to read.
            document.close();           

            if (Setting.WEB_RUN) {
                // The whole file is read into memory first, because opening a FileOutputStream on
                // the same file truncates it.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // The footer pass rewrites the bytes into the file. On A4 the page width is 595
                // points, so x = 595 - 35 = 560, and y is 15 points up from the bottom edge.
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                
                // The open is deferred until WebAPI's update step. Inside it the file is turned
                // into a public path and that path is handed to openReport.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // If the URL conversion fails, the error is logged and path stays null.
                        // That null is still passed to openReport.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }                    
                    reportsFun.openReport(path);
                });              
            } else if (Setting.IS_DESKTOP) {
                // Desktop copies out the in-memory bytes and resets the stream, passes both to the
                // footer pass, and then opens the report from that stream.
                byte[] bytes = outputStream.toByteArray();
                // The reset is required because the footer pass writes into this same stream.
                // Without it, the stream would hold the original PDF followed by the stamped one.
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                // The report is opened from the in-memory stream, which now holds only the stamped
                // copy.
                reportsFun.openReport(outputStream);
            } else {
                // Read before reopening for the same reason as in the web branch: the new output
                // stream truncates the file.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                
                // If no PDF viewer service is available, nothing opens and the stamped file simply
                // stays on disk.
                Services.get(PdfViewerService.class).ifPresent(viewer -> viewer.openPdf(file));                
            }
        } catch (DocumentException | IOException ex) {
            // Only PDF and I/O failures reach this point, since SQL errors were already handled
            // per query. By then the date pickers may already have been changed for monthly or
            // yearly periods.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
