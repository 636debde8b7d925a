package com.briverio.esalesanalyst.module.stock.detail_report;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.MultiColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ModelImpl;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.report.ReceiptsFun;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;

/**
 * CompanyWiseOrderFormReport is responsible for generating a PDF report of the company-wise order form.
 * It groups products from the database by company and displays the results in a structured table format.
 * The report lists either all products or only products with a quantity above zero, depending on the report type.
 */
public class CompanyWiseOrderFormReport {
    /**
     * The combo box and date pickers are stored but not read by reportGenerate, so their values do
     * not affect this report.
     */
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    private final String reportType;
    private DbConnection dbCon;
    private final Model model;
    private File file = null;
    private final PlatformSpecific platformSpecific;
    private final Trans hTrans;

    // Fonts for report headers and text
    public final static Font FONT_HEADER_WHITE = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 11, 0, Color.WHITE);
    public final static Font FONT_HEADER_WHITE_LARGE = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 12, 0, Color.WHITE);
    public final static Font FONT_HEADER_BLACK = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 9, 0, Color.BLACK);
    public final static Font FONT_HEADER_BLACK_LARGE = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 12, 0, Color.BLACK);
    public final static Font FONT_HEADER_BLACK_XLARGE = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 15, 0, Color.BLACK);
    public final static Font FONT_TEXT_SMALL = new Font(ReceiptsFun.FONT_ARIAL(), 9, 0, Color.BLACK);
    public final static Font FONT_TEXT_NORMAL = new Font(ReceiptsFun.FONT_ARIAL(), 11, 0, Color.BLACK);

    /**
     * Inner class to represent a product with its name and quantity.
     */
    class Product {
        String name;
        int quantity;

        Product(String name, int quantity) {
            this.name = name;
            this.quantity = quantity;
        }
    }

    /**
     * Constructor for CompanyWiseOrderFormReport.
     *
     * @param model           the application's model containing shared data and settings.
     * @param reportType      the type of report to generate; "All Products" lists every product.
     * @param cbxSearchRecord ComboBox for the search record.
     * @param dpkStartDate    DatePicker for the start date.
     * @param dpkEndDate      DatePicker for the end date.
     */
    public CompanyWiseOrderFormReport(Model model, String reportType, ComboBox<String> cbxSearchRecord,
                                      DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.hTrans = new Trans(model);
        this.reportType = reportType;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Generates the company-wise order form report by fetching data from the database,
     * organizing it by companies, and creating a PDF with the structured data.
     */
    public void reportGenerate() {
        // The new ModelImpl instance is not kept; only the constructor's side effects, if any,
        // matter here.
        new ModelImpl();
        ReportsFun reportsFun = new ReportsFun(model);
        dbCon = new DbConnection(model);
        OutputStream output = null;
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();

        try {
            Document document = new Document(PageSize.A4, 20, 20, 20, 40);
            PdfWriter writer;
            // On every platform the PDF is first written into the in-memory thumbnail buffer; the
            // footer is stamped in a second pass after the document is closed, and only then are
            // the bytes copied to the real output.
            if (Setting.WEB_RUN) {
                // The web run writes to a file so that it can later be published through
                // WebAPI.createPublicFile.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                output = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, thumbnail);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, thumbnail);
            } else {
                // Mobile PDF handling
                output = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, thumbnail);
            }

            document.open();
            reportsFun.reportHeader(document);
            document.add(reportsFun.getHeaderTitle("company_wise_order_form"));

            // Multi-column text setup
            MultiColumnText mct = new MultiColumnText();
            // Three columns across the full text width between the page margins; each company
            // table flows down a column and then into the next.
            mct.addRegularColumns(document.left(), document.right(), 0, 3);

            String productName = "";
            String companyName = "";
            int quantity = 0;
            int i = 0;
            // Map to hold products by their company
            Map<String, List<Product>> companyProductsMap = new LinkedHashMap<>();

            // An SQLException is only logged, so the report is still produced, possibly with no
            // company tables.
            try (Connection con = dbCon.getConnection()) {
                // Fetch data based on the report type
                if (reportType.equals("All Products")) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, company_name, qty FROM tbl_product ORDER BY company_name, id");
                    while (rs.next()) {
                        productName = rs.getString("p_name");
                        companyName = rs.getString("company_name");
                        // getInt truncates a fractional qty, e.g. 2.75 is shown as 2; a SQL NULL
                        // reads as 0.
                        quantity = rs.getInt("qty");
                        // Group products by company name
                        companyProductsMap.computeIfAbsent(companyName, k -> new ArrayList<>())
                                .add(new Product(productName, quantity));
                    }
                } else {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, company_name, qty from tbl_product WHERE qty > 0 ORDER BY company_name, id");
                    while (rs.next()) {
                        productName = rs.getString("p_name");
                        companyName = rs.getString("company_name");
                        quantity = rs.getInt("qty");
                        // Group products by company name
                        companyProductsMap.computeIfAbsent(companyName, k -> new ArrayList<>())
                                .add(new Product(productName, quantity));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Iterate over each company and its products to create a table
            int companyCounter = 0;
            for (Map.Entry<String, List<Product>> entry : companyProductsMap.entrySet()) {
                companyCounter++;
                i++;
                companyName = entry.getKey();
                List<Product> products = entry.getValue();

                // Create a table for the company
                PdfPTable companyTable = new PdfPTable(2);
                companyTable.setWidthPercentage(100);
                // Relative widths 40:10 give the name column 80% and the quantity column 20% of
                // the table width.
                companyTable.setWidths(new float[]{40, 10});

                // Add company name as a header cell
                PdfPCell headingCell = new PdfPCell(new Paragraph(i + ". " + companyName, FONT_HEADER_BLACK));
                // Urdu text needs RTL run direction for correct glyph order; every other language
                // uses LTR.
                if ("Urdu".equals(model.getLanguageName())) {
                    headingCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                } else {
                    headingCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
                }

                headingCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                headingCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                // The heading spans both columns, so each company block starts with a full-width
                // header row.
                headingCell.setColspan(2);
                // setUseAscender keeps text vertically centred by measuring from the font ascender
                // rather than the leading.
                headingCell.setUseAscender(true);
                headingCell.setBackgroundColor(Color.LIGHT_GRAY);
                companyTable.addCell(headingCell);

                // Iterate over each product and add it to the table
                for (Product p : products) {
                    PdfPCell productNameCell = new PdfPCell(new Paragraph(p.name, FONT_TEXT_SMALL));
                    if ("Urdu".equals(model.getLanguageName())) {
                        productNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    } else {
                        productNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
                    }

                    productNameCell.setUseAscender(true);
                    companyTable.addCell(productNameCell);

                    PdfPCell quantityCell = new PdfPCell(new Paragraph(String.valueOf(p.quantity), FONT_TEXT_SMALL));
                    quantityCell.setUseAscender(true);
                    companyTable.addCell(quantityCell);
                }

                // Add the company table to the multi-column text
                mct.addElement(companyTable);
            }

            // Add the multi-column text to the document
            document.add(mct);
            // The document must be closed so that thumbnail holds the complete PDF before it is
            // copied or stamped with the footer.
            document.close();

            // Handle different platforms (web, desktop, mobile) for output
            if (Setting.WEB_RUN) {
                // The footer is placed 35 points left of the page's right edge and 15 points above
                // the bottom.
                reportsFun.pagePortraitFooter(thumbnail.toByteArray(), output,
                        writer.getPageSize().getWidth() - 35, 15);
                WebAPI.getWebAPI(model.getStageMdi()).
                        runAfterUpdate(() -> {
                            String path = null;
                            try {
                                path = WebAPI.getWebAPI(model.getStageMdi())
                                        .createPublicFile(file.toURI().toURL());
                            } catch (MalformedURLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            reportsFun.openReport(path);
                        });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the stamped result replaces the buffer and is opened from memory, so
                // no file is written.
                thumbnail = reportsFun.pagePortraitFooter(null, thumbnail,
                        writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(thumbnail);
            } else {
                reportsFun.pagePortraitFooter(thumbnail.toByteArray(), output,
                        writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
