/*
 * Exercises the trial balance, the category wise sale screen and two Excel tax exports against the
 * shop ShopFixture seeds before each test. Screen reports are read back as text through
 * ReportsTestKit. The Excel files are written into a fresh temporary folder and read back by
 * cells, which flattens the first sheet into text. One test points an export at an empty database
 * and expects no file to be left.
 */
package com.briverio.esalesanalyst.module.reports;

import com.briverio.esalesanalyst.TestDatabase;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.reports.detail.CategoryWiseSaleDetail;

import java.io.File;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertFalse;

/**
 * The trial balance, category wise sale and the Excel tax reports on the shop of ShopFixture.
 */
public class ReportsTest {

    private Model model;

    @Before
    public void shop() throws Exception {
        model = ReportsTestKit.model();
        ShopFixture.seed(model);
    }

    @Test
    public void trialBalanceDebitsEqualCredits() throws Exception {
        // The trial balance is generated through ReportsTestKit.fx and read back from the shown
        // report. Runs of spaces and tabs collapse to single spaces, so column gaps don't affect
        // the matches.
        ReportsTestKit.fx(() -> new TrialBalanceReport(model).generateReport());
        String text = ReportsTestKit.shownReport().replaceAll("[ \\t]+", " ");
        assertThat(text, containsString("Sale 900"));
        assertThat(text, containsString("Sale Return 215"));
        assertThat(text, containsString("Purchase 1000"));
        assertThat(text, containsString("Cash in Hand -375"));
        assertThat(text, containsString("Customer Accounts Receivable 60"));
        // The listed debits give 215 + 1000 - 375 + 60 = 900, equal to the sale of 900: 750 in
        // March plus the 150 February sale.
        assertThat(text, containsString("Total 900 900"));
    }

    @Test
    public void categoryWiseSaleListsTheCategorysInvoiceLines() throws Exception {
        String text = ReportsTestKit.report(model, () -> new CategoryWiseSaleDetail(model), "txtCategoryName", "Soaps",
                "cbxDuration", "custom", "dpkStartDate", "2024-03-01", "dpkEndDate", "2024-03-31");
        assertThat(text, containsString("1 1 10-Mar-2024 Ali Alpha Soap 4 320"));
        assertThat(text, containsString("2 2 10-Mar-2024 Bilal Alpha Soap 2 160"));
        assertThat(text, containsString("Total 6 480"));
        assertThat(text, not(containsString("Beta Oil")));
    }

    @Test
    public void excelTaxReportsAreWrittenWhereAsked() throws Exception {
        Trans trans = new Trans(model);
        File folder = Files.createTempDirectory("tax").toFile();
        File certificates = new File(folder, "certificates.xlsx");
        // Each export takes the target path, the translated report and duration labels, and
        // March's first and last days from ShopFixture.
        new CustomerWiseTaxCertificateReportExcel(model).generateReport(certificates.getPath(), trans.trans("income_tax_withholding"),
                trans.trans("custom"), ShopFixture.MAR_1, ShopFixture.MAR_31);
        assertThat(cells(certificates), containsString("Ali"));
        // 590 is the same gross figure printed on Ali's March certificate.
        assertThat(cells(certificates), containsString("590"));

        File salesTax = new File(folder, "sales tax.xlsm");
        new DomesticSalesInvoicesReport(model).generateReport(salesTax.getPath(), trans.trans("sales_tax_report"),
                trans.trans("custom"), ShopFixture.MAR_1, ShopFixture.MAR_31);
        assertThat(cells(salesTax), containsString("Bilal"));
    }

    @Test
    public void excelTaxReportIsNotSavedWhenItsInvoicesCannotBeRead() throws Exception {
        Trans trans = new Trans(model);
        File certificates = new File(Files.createTempDirectory("tax").toFile(), "certificates.xlsx");
        // a database that has no tables to read
        new CustomerWiseTaxCertificateReportExcel(TestDatabase.emptyModel()).generateReport(certificates.getPath(),
                trans.trans("income_tax_withholding"), trans.trans("overall"), null, null);
        assertFalse(certificates.exists());
    }

    /**
     * Reads the first sheet through DataFormatter, so each cell appears as Excel would display it,
     * with a space after each cell and a newline after each row. Try-with-resources closes the
     * workbook.
     */
    private static String cells(File file) throws Exception {
        StringBuilder text = new StringBuilder();
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(file)) {
            for (Row row : workbook.getSheetAt(0)) {
                row.forEach(cell -> text.append(formatter.formatCellValue(cell)).append(' '));
                text.append('\n');
            }
        }
        return text.toString();
    }
}
