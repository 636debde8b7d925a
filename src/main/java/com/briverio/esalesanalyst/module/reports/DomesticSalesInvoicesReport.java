/*
 * Fills a spreadsheet template with one row per sales invoice line and per credit-note line, then
 * saves the workbook and opens it. generateReport first reads the business province and seller
 * registration number, then turns the duration into a SQL date filter. It runs a single UNION ALL
 * query over invoices, invoice returns and item-wise returns, and writes each result row into the
 * first sheet. The private style helpers build bordered, number, date and percent cell styles.
 * isFileLocked lets desktop mode pick a free file name before writing.
 */
package com.briverio.esalesanalyst.module.reports;

import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DomesticSalesInvoicesReport {
        
    /**
     * Shared with DbConnection and used in web mode to look up the WebAPI for the current stage.
     */
    private final Model model;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;
    
    /**
     * Each report instance builds its own DbConnection from the model; no query runs until
     * generateReport is called.
     */
    public DomesticSalesInvoicesReport(Model model) {
        this.model = model;
        this.dbCon = new DbConnection(this.model);
        this.platformSpecific = new PlatformSpecific();
    }
    
    /**
     * Does not return a result or throw: template, SQL and file errors are logged and the report
     * is simply not produced. filePath is only used for its name in web mode, but as the output
     * path on the desktop.
     */
    public void generateReport(String filePath, String type, String duration, LocalDate startDate, LocalDate endDate) {
        ReportsFun reportsFun = new ReportsFun(model);
        // Only the first row of this table is read; with no rows, both values stay empty strings
        // and the report still gets written.
        String businessProvinceQuery = "SELECT province, business_reg FROM tbl_expire_project";
        String businessProvince = "";
        String sellerRegistrationNo = "";
        try (Connection con = dbCon.getConnection();
            ResultSet rs1 = dbCon.csExecuteQuery(con, businessProvinceQuery)) {
            if (rs1.next()) {
                businessProvince = rs1.getString("province");
                sellerRegistrationNo = rs1.getString("business_reg");
            }
        } catch (SQLException ex) {
            // A failed lookup is logged and the report goes on with an empty province and
            // registration number.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // The template is read from the classpath; missing it throws IllegalStateException, which
        // is caught by the outer catch and logged, so no file is written.
        try (InputStream inputStream = getClass().getResourceAsStream("/assets/reports/domestic_sales_invoice_template.xlsm")) {
            if (inputStream == null) {
                throw new IllegalStateException("Template file not found in resources!");
            }

            try (OPCPackage pkg = OPCPackage.open(inputStream);
                Workbook workbook = new XSSFWorkbook(pkg)) {
                Sheet sheet = workbook.getSheetAt(0);

                // Row index 1, column index 2 is spreadsheet cell C2; the row and cell are created
                // if the template leaves them undefined.
                Row sellerRegistrationRow = sheet.getRow(1);
                if (sellerRegistrationRow == null) sellerRegistrationRow = sheet.createRow(1);
                Cell sellerRegistrationCell = sellerRegistrationRow.getCell(2);
                if (sellerRegistrationCell == null) sellerRegistrationCell = sellerRegistrationRow.createCell(2);
                if (sellerRegistrationNo != null) {
                    // Keeps only digits, so a number such as "1234-5678-9" is written as
                    // "123456789".
                    sellerRegistrationNo = sellerRegistrationNo.replaceAll("[^0-9]", "");
                }
                sellerRegistrationCell.setCellValue(sellerRegistrationNo);

                // Data rows start from 6 (Excel row 7)
                int startRow = 6;
                // rowIndex moves down one for every result row, so the rows are written in the
                // order the query returns them.
                int rowIndex = startRow;
                // This one style is shared by all plain text cells; the numeric, date and rate
                // cells get their own styles.
                CellStyle borderStyle = borderedCellStyle(workbook);
                DateTimeFormatter sqlFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

                // Build condition only on invoice table fields (to use i.*, ir.*, iwr.* variants)
                String statement = "";
                // Each duration also accepts a second, non-English label. A duration that matches
                // no case, like Overall, leaves the filter empty and reports all dates.
                if (Objects.equals(duration, "Daily") || Objects.equals(duration, "روزانہ")) {
                    // Daily ignores the dates passed in and overwrites both with today, so the
                    // filter covers a single day.
                    startDate = LocalDate.now();
                    endDate = LocalDate.now();
                    statement = "i.date BETWEEN '" + sqlFormatter.format(startDate) + "' AND '" + sqlFormatter.format(endDate) + "'";
                } else if (Objects.equals(duration, "Monthly") || Objects.equals(duration, "ماہانہ")) {
                    statement = "MONTH(i.date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(i.date) = YEAR(CURRENT_TIMESTAMP)";
                } else if (Objects.equals(duration, "Yearly") || Objects.equals(duration, "سالانہ")) {
                    statement = "YEAR(i.date) = YEAR(CURRENT_TIMESTAMP)";
                } else if (Objects.equals(duration, "Custom") || Objects.equals(duration, "حسب ضرورت")) {
                    // Custom with either date missing leaves the filter empty, which gives the
                    // same output as Overall.
                    if (startDate != null && endDate != null) {
                        statement = "i.date BETWEEN '" + sqlFormatter.format(startDate) + "' AND '" + sqlFormatter.format(endDate) + "'";
                    }
                } else if (Objects.equals(duration, "Overall") || Objects.equals(duration, "مکمل")) {
                    statement = ""; // no date filter
                }

                // base union query with column aliases
                String query = "SELECT c.cnic, c.name, c.reg_status, c.province, i.id, i.date, '' AS inv_description, "
                        + "'Sale Invoice' AS doc_type, id.tax, id.qty, "
                        + "  id.qty * id.price AS total_excluding_tax, ((id.qty * id.price)  * id.tax) / 100 AS tax_in_rs, "
                        + "  p.p_name, p.pct_code, p.sale_type, p.sro_schedule_no, p.sro_item_serial_no, '' AS fbr_invoice_no, id.mrp, '' AS reasons "
                        + "FROM tbl_invoice AS i "
                        + "LEFT JOIN tbl_invoice_detail AS id ON i.id = id.invoice_id "
                        + "LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                        + "LEFT JOIN tbl_product AS p ON id.product_id = p.id";

                // The filter is added to each of the three SELECTs on its own, because a WHERE
                // placed after the last SELECT would only restrict that branch.
                if (!statement.trim().isEmpty()) {
                    query += " WHERE " + statement;
                }

                query += " UNION ALL "
                        + " SELECT c.cnic, c.name, c.reg_status, c.province, ir.id, ir.date, ir.inv_description, 'Credit Note' AS doc_type, ird.tax, ird.qty, "
                        + "  ird.qty * ird.price AS total_excluding_tax, ((ird.qty * ird.price) * ird.tax) / 100 AS tax_in_rs, "
                        + "  p.p_name, p.pct_code, p.sale_type, p.sro_schedule_no, p.sro_item_serial_no, ir.fbr_invoice_no, ird.mrp, 'Others' AS reasons "
                        + "FROM tbl_invoice_return AS ir "
                        + "LEFT JOIN tbl_invoice_return_detail AS ird ON ir.invoice_id = ird.invoice_id "
                        + "LEFT JOIN tbl_product AS p ON ird.product_id = p.id "
                        + "LEFT JOIN tbl_customer AS c ON ir.customer = c.id";

                // The filter is written against alias i, so replace rewrites it for this branch,
                // e.g. "YEAR(i.date)" becomes "YEAR(ir.date)".
                if (!statement.trim().isEmpty()) {
                    // replace i. with ir. in statement for the return query (use same columns)
                    query += " WHERE " + statement.replace("i.", "ir.");
                }

                query += " UNION ALL "
                        + " SELECT c.cnic, c.name, c.reg_status, c.province, iwr.id, iwr.date, iwr.inv_description, 'Credit Note' AS doc_type, iwrd.tax, iwrd.qty, "
                        + "  iwrd.qty * iwrd.price AS total_excluding_tax, ((iwrd.qty * iwrd.price) * iwrd.tax) / 100 AS tax_in_rs, "
                        + "  p.p_name, p.pct_code, p.sale_type, p.sro_schedule_no, p.sro_item_serial_no, '' AS fbr_invoice_no, iwrd.mrp, 'Others' AS reasons "
                        + "FROM tbl_item_wise_return AS iwr "
                        + "LEFT JOIN tbl_item_wise_return_detail AS iwrd ON iwr.id = iwrd.return_id "
                        + "LEFT JOIN tbl_product AS p ON iwrd.product_id = p.id "
                        + "LEFT JOIN tbl_customer AS c ON iwr.customer = c.id";

                // Same rewrite for the item-wise return branch, e.g. "i.date BETWEEN ..." becomes
                // "iwr.date BETWEEN ...".
                if (!statement.trim().isEmpty()) {
                    query += " WHERE " + statement.replace("i.", "iwr.");
                }

                // A second connection is opened because the first one was closed once the province
                // lookup finished.
                try (Connection con = dbCon.getConnection();
                ResultSet rs = dbCon.csExecuteQuery(con, query)) {
                    while (rs.next()) {
                        // Reuses a row the template already defines at this index, so the
                        // template's own row settings are kept.
                        Row row = sheet.getRow(rowIndex);
                        if (row == null) row = sheet.createRow(rowIndex);

                        // sale type (raw)
                        String saleType = rs.getString("sale_type");

                        // 3rd Schedule Goods: value and tax are derived from the MRP
                        double fixedNotifiedValue = 0.0;
                        double taxInRs;
                        // For this sale type the value comes from the retail price, not the sale
                        // price. With qty 2, mrp 118 and tax 18: 2 * 118 / 1.18 = 200, and the tax
                        // below is 200 * 18 / 100 = 36.
                        if ("3rd Schedule Goods".equals(saleType)) {
                            // retail value excluding tax
                            fixedNotifiedValue = rs.getDouble("qty") * rs.getDouble("mrp") / (1 + rs.getDouble("tax") / 100.0);
                        }
                        if ("3rd Schedule Goods".equals(saleType)) {
                            taxInRs = fixedNotifiedValue * rs.getDouble("tax") / 100.0;
                        } else {
                            // For other sale types the query already computed qty * price * tax /
                            // 100, e.g. 3 * 100 * 17 / 100 = 51, and the fixed notified value
                            // stays 0.
                            taxInRs = rs.getDouble("tax_in_rs"); // precomputed by query
                        }

                        // The buyer's number is cut down to digits in the same way as the
                        // seller's.
                        String buyerRegistrationNo = rs.getString("cnic");
                        if (buyerRegistrationNo != null) {
                            buyerRegistrationNo = buyerRegistrationNo.replaceAll("[^0-9]", "");
                        }
                        
                        // Cells are written from column index 1 on; index 0 is only given a border
                        // later.
                        row.createCell(1).setCellValue(buyerRegistrationNo);
                        row.createCell(2).setCellValue(rs.getString("name"));
                        // map registration status
                        row.createCell(3).setCellValue(mapRegStatus(rs.getString("reg_status")));
                        row.createCell(4).setCellValue(businessProvince); // Business Province
                        row.createCell(5).setCellValue(rs.getString("province"));
                        row.createCell(6).setCellValue(rs.getString("doc_type").trim());
                        // The document id is the invoice id or the return id, depending on which
                        // UNION branch the row came from.
                        row.createCell(7).setCellValue(rs.getInt("id"));
                        Cell cell = row.createCell(8);
                        cell.setCellValue(rs.getDate("date"));
                        // A new date style is made for each row, so every date cell shows as
                        // d-mmm-yy with a border.
                        cell.setCellStyle(dateBorderedCellStyle(workbook)); 
                        // The suffix ":-" is always added, so a null code is written as "null:-".
                        row.createCell(9).setCellValue(rs.getString("pct_code") + ":-");
                        row.createCell(10).setCellValue(rs.getString("sale_type"));
                        // Percentage cell with uniform style
                        Cell cellRate = row.createCell(11);
                        // Index 12 is never filled in and is only given a border by
                        // applyBorderStyle.
                        setPercentageCell(cellRate, rs.getDouble("tax"), workbook);

                        Cell cellQuantity = row.createCell(13);
                        cellQuantity.setCellValue(rs.getDouble("qty"));
                        cellQuantity.setCellStyle(numberBorderStyle(workbook));
                        // The unit label is a fixed text for every row, whatever the product.
                        row.createCell(14).setCellValue("Numbers, pieces, units");
                        
                        Cell cellTotalExcludingTax = row.createCell(15);
                        cellTotalExcludingTax.setCellValue(rs.getDouble("total_excluding_tax"));
                        cellTotalExcludingTax.setCellStyle(numberBorderStyle(workbook));

                        Cell cellTaxInRs = row.createCell(16);
                        cellTaxInRs.setCellValue(taxInRs);
                        cellTaxInRs.setCellStyle(numberBorderStyle(workbook));

                        Cell cellFixedNotifiedValue = row.createCell(17);
                        cellFixedNotifiedValue.setCellValue(fixedNotifiedValue);
                        cellFixedNotifiedValue.setCellStyle(numberBorderStyle(workbook));

                        // Columns 18 to 21 and 28 are written as empty strings so that each row
                        // has the full width of cells.
                        row.createCell(18).setCellValue("");
                        row.createCell(19).setCellValue("");
                        row.createCell(20).setCellValue("");
                        row.createCell(21).setCellValue("");
                        row.createCell(22).setCellValue(rs.getString("sro_schedule_no"));
                        row.createCell(23).setCellValue(rs.getString("sro_item_serial_no"));
                        row.createCell(24).setCellValue(rs.getString("fbr_invoice_no"));
                        // Sale invoice rows carry an empty reason and return rows carry the
                        // literal "Others", both set in the query.
                        row.createCell(25).setCellValue(rs.getString("reasons"));
                        row.createCell(26).setCellValue(rs.getString("inv_description"));
                        row.createCell(27).setCellValue(rs.getString("p_name"));
                        row.createCell(28).setCellValue("");

                        // Runs after all cells are written and skips the indices that already
                        // carry number, date or percent formats, so those formats are not lost.
                        applyBorderStyle(row, borderStyle,28);
                        rowIndex++;
                    }
                }

                // In web mode the workbook goes to a public resources folder and is opened through
                // a URL rather than from filePath.
                if (Setting.WEB_RUN) {
                    String fileName = new File(filePath).getName();
                    // Any name without an .xlsm or .xlsx ending is swapped for a fixed default
                    // name; the ending check ignores case.
                    if (!fileName.toLowerCase().endsWith(".xlsm") && !fileName.toLowerCase().endsWith(".xlsx")) {
                        fileName = "Sales Tax Report.xlsm"; // fallback default
                    }
                    String finalName = fileName;
                    // Writing to this fixed folder overwrites any earlier report with the same
                    // name.
                    File publicFile = platformSpecific.getFile("Resources/Reports/" + finalName);
                    
                    try (FileOutputStream out = new FileOutputStream(publicFile)) {
                        workbook.write(out);
                    }

                    WebAPI webApi = WebAPI.getWebAPI(model.getStageMdi());
                    if (webApi != null) {
                        // The URL is made and opened inside the callback, after the file has been
                        // written. Errors there are only logged, since they happen outside the
                        // outer try.
                        webApi.runAfterUpdate(() -> {
                            try {
                                String publicUrl = webApi.createPublicFile(publicFile.toURI().toURL());
                                reportsFun.openReport(publicUrl);
                            } catch (Exception e) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
                            }
                        });
                    } else {
                        // Without a WebAPI the file is still written but never opened.
                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "WebAPI not available to open report in browser.");
                    }

                } else {
                    // Desktop mode → write directly to filePath
                    File outputFile = new File(filePath);

                    // handle locked files
                    File originalFile = outputFile;
                    int copyIndex = 1;
                    String baseName = "", extension = "";

                    // Each try builds its name from the original name, so "Report.xlsm" becomes
                    // "Report(1).xlsm", then "Report(2).xlsm", rather than "Report(1)(2).xlsm".
                    while (isFileLocked(outputFile)) {
                        String name = originalFile.getName();
                        baseName = name.substring(0, name.lastIndexOf("."));
                        extension = name.substring(name.lastIndexOf("."));

                        outputFile = new File(originalFile.getParent(),
                                baseName + "(" + (copyIndex++) + ")" + extension);
                    }

                    try (FileOutputStream out = new FileOutputStream(outputFile)) {
                        workbook.write(out);
                    }

                    System.out.println("Report generated successfully! File: " + outputFile.getAbsolutePath());

                    // auto-open file in desktop mode
                    if (Desktop.isDesktopSupported()) {
                        // Opening uses the system's default program for the file type and is
                        // skipped where the Desktop API is unsupported.
                        Desktop.getDesktop().open(outputFile);
                    }
                }
            }

        } catch (Exception e) {
            // This catch also takes the missing-template error, query errors and write errors, so
            // the caller only ever sees a log entry.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
        }
    }

    // Helper: map reg_status (database) to report labels
    private String mapRegStatus(String status) {
        // Null maps to an empty cell, and the trim makes values with stray spaces still match; any
        // unknown status is written as it is.
        if (status == null) return "";
        // trim possible whitespace
        String trimmed = status.trim();
        if (trimmed.equals("Filer")) return "Registered";
        if (trimmed.equals("Non-Filer")) return "Unregistered";
        if (trimmed.equals("Un-Registered")) return "Unregistered Distributor";
        if (trimmed.equals("Retail Consumer")) return "Retail Consumer";
        return trimmed; // fallback to original value
    }

    /**
     * Each call adds a new style to the workbook; only this plain bordered one is made once per
     * report.
     */
    private static CellStyle borderedCellStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        return style;
    }
    
    /**
     * Covers indices 0 to totalColumns inclusive and creates any missing cell, so empty columns
     * still get a border.
     */
    private static void applyBorderStyle(Row row, CellStyle style, int totalColumns) {
        for (int i = 0; i <= totalColumns; i++) {

            // Skip columns that already have special styling
            if (i == 8 || i == 11 || i==13 || i==15 || i==16 || i==17) {
                continue;
            }

            Cell cell = row.getCell(i);
            if (cell == null) {
                cell = row.createCell(i);
            }
            cell.setCellStyle(style);
        }
    }
    
    /**
     * Starts from the bordered style, so date cells keep the border that applyBorderStyle leaves
     * out for them.
     */
    private static CellStyle dateBorderedCellStyle(Workbook workbook) {
        CellStyle style = borderedCellStyle(workbook);
        CreationHelper creationHelper = workbook.getCreationHelper();
        style.setDataFormat(creationHelper.createDataFormat().getFormat("d-mmm-yy"));
        return style;
    }
    
    /**
     * Used for quantity, value and tax, which show two decimals, e.g. 36 shows as 36.00.
     */
    private static CellStyle numberBorderStyle(Workbook workbook) {
        CellStyle numberBorderStyle = borderedCellStyle(workbook);
        CreationHelper creationHelper = workbook.getCreationHelper();
        numberBorderStyle.setDataFormat(creationHelper.createDataFormat().getFormat("0.00"));
        return numberBorderStyle;
    }
    
    /**
     * The percent format multiplies the stored number by 100 for display, which is why
     * setPercentageCell stores a fraction.
     */
    private static CellStyle ratePercentageStyle(Workbook workbook) {
        CellStyle ratePercentageStyle = borderedCellStyle(workbook);
        CreationHelper creationHelper = workbook.getCreationHelper();
        ratePercentageStyle.setDataFormat(creationHelper.createDataFormat().getFormat("0.00%"));
        return ratePercentageStyle;
    }
    
    /**
     * Sets both value and style, so the caller only needs to create the cell.
     */
    private static void setPercentageCell(Cell cell, double value, Workbook workbook) {
        // Rates are taken as whole percents and scaled, so 18 becomes 0.18 and shows as
        // 18.00%, and 1 shows as 1.00%.
        value /= 100.0;
        cell.setCellValue(value);
        cell.setCellStyle(ratePercentageStyle(workbook));
    }
    
    /**
     * Used only in desktop mode to decide whether the target file can be written or a numbered
     * copy is needed.
     */
    private boolean isFileLocked(File file) {
        // A file that does not exist counts as free, which ends the renaming loop at the first
        // unused name.
        if (!file.exists()) return false;

        try (RandomAccessFile raf = new RandomAccessFile(file, "rw");
            FileChannel channel = raf.getChannel();
            FileLock lock = channel.tryLock()) {

            // tryLock returns null when another program holds an overlapping lock; the lock we get
            // is released when the try block closes.
            return lock == null; // If we got null → file is locked

        } catch (Exception e) {
            // If exception occurs (file in use / permissions)
            return true;
        }
    }
    
}
