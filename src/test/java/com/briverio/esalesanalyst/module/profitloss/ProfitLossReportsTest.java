/*
 * Checks the text of each profit and loss screen against hand-worked figures from the shop that
 * ShopFixture seeds fresh before every test. Each test passes a screen factory and alternating
 * control names and values to ReportsTestKit.report, then searches the returned report text with
 * containsString. Some tests first change the seeded rows with SQL or an extra invoice, so their
 * expected numbers move with those changes. Most tests share the March settings held in one array
 * of name and value pairs.
 */
package com.briverio.esalesanalyst.module.profitloss;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.reports.ReportsTestKit;
import com.briverio.esalesanalyst.module.reports.ShopFixture;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

/**
 * Each profit and loss menu screen on the shop of ShopFixture: the report it writes for March
 * 2024, whose profit is 185 (Alpha 150, Beta 35).
 */
public class ProfitLossReportsTest {

    /**
     * Pairs of control name and value that pick a custom duration covering all of March 2024.
     * Tests that add more settings spread its six entries out one by one, because a varargs call
     * takes either one array or loose values, not both.
     */
    private static final String[] MARCH = {"cbxDuration", "custom", "dpkStartDate", "2024-03-01", "dpkEndDate", "2024-03-31"};

    private Model model;

    @Before
    public void shop() throws Exception {
        model = ReportsTestKit.model();
        ShopFixture.seed(model);
    }

    /**
     * Passes this test's model to ReportsTestKit.report, so each test names only the screen and
     * its settings.
     */
    private String report(Callable<?> screen, String... settings) throws Exception {
        return ReportsTestKit.report(model, screen, settings);
    }

    @Test
    public void profitAndLossNetsSalesLessReturnsAgainstTheCostOfGoodsSold() throws Exception {
        // Net sale 535 is 750 less the 80 and 135 of returns; COGS 350 is 400 opening plus 500
        // purchased less 550 closing; profit 185 is 535 less 350.
        String text = report(() -> new ProfitLossDetail(model), MARCH);
        assertThat(text, containsString("Sales Revenue 750"));
        assertThat(text, containsString("Invoice Wise Return 80"));
        assertThat(text, containsString("Item Wise Return 135"));
        assertThat(text, containsString("Net Sale 535"));
        assertThat(text, containsString("Opening Stock 400"));
        assertThat(text, containsString("Net Purchasing (+) 500"));
        assertThat(text, containsString("Closing Stock (-) 550"));
        assertThat(text, containsString("Total COGS 350"));
        assertThat(text, containsString("Net Profit/Loss 185"));
    }

    @Test
    public void cashBasedProfitAndLossCountsWhatWasPaid() throws Exception {
        // Bilal paid 100 of his 160.
        String text = report(() -> new ProfitLossDetail(model), "cbxType", "cash", MARCH[0], MARCH[1], MARCH[2], MARCH[3], MARCH[4], MARCH[5]);
        // The cash basis leaves out the 60 Bilal still owes: revenue 750 - 60 = 690, net sale 690
        // - 80 - 135 = 475, profit 475 - 350 = 125.
        assertThat(text, containsString("Sales Revenue 690"));
        assertThat(text, containsString("Net Sale 475"));
        assertThat(text, containsString("Net Profit/Loss 125"));
    }

    @Test
    public void cashBasedNetProfitTakesOffTheOutstandingSalaryPaid() throws Exception {
        // In March 40 of an employee's earlier salary is paid out of the cash (an adjustment).
        ShopFixture.run(model, "INSERT INTO tbl_employee_ledger (employee_id, date, description, amount, ids)"
                + " VALUES (1, ?, 'Adjustment (Cash)', -40, 'ELC1')", ShopFixture.MAR_12);
        // The ledger row is dated inside March with an amount of -40, so the cash report shows
        // salaries of 40 and profit 125 - 40 = 85.
        String text = report(() -> new ProfitLossDetail(model), "cbxType", "cash", MARCH[0], MARCH[1], MARCH[2], MARCH[3], MARCH[4], MARCH[5]);
        assertThat(text, containsString("Total Salaries 40"));
        assertThat(text, containsString("Net Profit/Loss 85"));
    }

    @Test
    public void productWiseProfitSubtractsBothKindsOfReturn() throws Exception {
        String text = report(() -> new ProductWiseProfitLossDetail(model), MARCH);
        // Per product: sold, returned, net, cost, sale and profit, then a further column. Alpha
        // nets 6 - 1 = 5 and earns 400 - 250 = 150, Beta earns 135 - 100 = 35, and the grand total
        // adds each column.
        assertThat(text, containsString("1 Alpha Soap 6 1 5 250 400 150 60"));
        assertThat(text, containsString("2 Beta Oil 2 1 1 100 135 35 35"));
        assertThat(text, containsString("Grand Total: 8 2 6 350 535 185"));
    }

    @Test
    public void productWiseProfitInBaseUnitsTakesAMissingPackSizeAsOne() throws Exception {
        // With Beta's size set to NULL, the expected row is the same one the March test expects,
        // so none of the base-unit figures change.
        ShopFixture.run(model, "UPDATE tbl_product SET size = NULL WHERE id = 2");
        String text = report(() -> new ProductWiseProfitLossDetail(model), MARCH);
        assertThat(text, containsString("2 Beta Oil 2 1 1 100 135 35 35"));
    }

    @Test
    public void theDurationSetsWhichSalesCount() throws Exception {
        // Overall also takes the February sale of one Beta Oil at 150 that cost 100.
        String text = report(() -> new ProductWiseProfitLossDetail(model), "cbxDuration", "overall");
        // Overall adds February's sale: 2 + 1 sold, cost 100 + 100 = 200, sale 135 + 150 = 285,
        // profit 35 + 50 = 85.
        assertThat(text, containsString("Beta Oil 3 1 2 200 285 85"));
        text = report(() -> new ProductWiseProfitLossDetail(model), "cbxDuration", "custom", "dpkStartDate", "2024-02-01",
                "dpkEndDate", "2024-02-29");
        // February alone holds only that Beta sale, so no Alpha line may appear.
        assertThat(text, containsString("Beta Oil 1 0 1 100 150 50"));
        assertThat(text, not(containsString("Alpha Soap")));
    }

    @Test
    public void companyWiseProfit() throws Exception {
        String text = report(() -> new CompanyWiseProfitLossDetail(model), MARCH);
        // Each company row carries the same figures as one product row, and the same holds for the
        // category and sub category screens below.
        assertThat(text, containsString("1 Acme 6 1 5 250 400 150 60"));
        assertThat(text, containsString("2 Zenith 2 1 1 100 135 35 35"));
    }

    @Test
    public void categoryWiseProfit() throws Exception {
        String text = report(() -> new CategoryWiseProfitLossDetail(model), MARCH);
        assertThat(text, containsString("1 Soaps 6 1 5 250 400 150 60"));
        assertThat(text, containsString("2 Oils 2 1 1 100 135 35 35"));
    }

    @Test
    public void subCategoryWiseProfit() throws Exception {
        String text = report(() -> new SubCategoryWiseProfitLossDetail(model), MARCH);
        assertThat(text, containsString("1 Bars 6 1 5 250 400 150 60"));
        assertThat(text, containsString("2 Bottles 2 1 1 100 135 35 35"));
    }

    @Test
    public void customerWiseProfit() throws Exception {
        String text = report(() -> new CustomerWiseProfitLossDetail(model), MARCH);
        // The customer rows divide the same sales by buyer: Ali earns 455 - 300 = 155 and Bilal
        // earns 80 - 50 = 30.
        assertThat(text, containsString("1 Ali 6 1 5 300 455 155"));
        assertThat(text, containsString("2 Bilal 2 1 1 50 80 30 60"));
    }

    @Test
    public void withholdingTaxCertificateOfACustomer() throws Exception {
        String text = report(() -> new TaxCertificateDetail(model), "cbxType", "withholding_tax_certificate",
                "txtCustomerName", "Ali", MARCH[0], MARCH[1], MARCH[2], MARCH[3], MARCH[4], MARCH[5]);
        assertThat(text, containsString("Has been collected from Ali"));
        assertThat(text, containsString("Holding NTN/CNIC Number 11111"));
        assertThat(text, containsString("on the gross value/amount of RS 590"));
    }

    @Test
    public void taxIsTakenOutOfTaxInclusiveInvoices() throws Exception {
        // An April invoice to Ali of 118 with 18% tax in it: 18 tax on a gross 100.
        ShopFixture.invoice(model, 4, LocalDate.of(2024, 4, 5), 1, 118, 118, ShopFixture.line(1, 1, 118, 0, 118, 50));
        ShopFixture.run(model, "UPDATE tbl_invoice SET tax = 18 WHERE id = 4");
        String[] april = {"cbxDuration", "custom", "dpkStartDate", "2024-04-01", "dpkEndDate", "2024-04-30"};

        String text = report(() -> new TaxCertificateDetail(model), "cbxType", "withholding_tax_certificate",
                "txtCustomerName", "Ali", april[0], april[1], april[2], april[3], april[4], april[5]);
        // The certificate shows the tax of 18 and a gross of 118 - 18 = 100.
        assertThat(text, containsString("Certify that a sum of RS 18"));
        assertThat(text, containsString("gross value/amount of RS 100"));

        // With no certificate type or customer chosen, the same screen lists invoices in rows:
        // invoice 4, total 118, tax 18 and gross 100.
        text = report(() -> new TaxCertificateDetail(model), april);
        assertThat(text, containsString("1 4 05/04/2024 Ali 11111 1 118 18 18 100"));

        // The April profit and loss carries the same 18 as tax payable.
        text = report(() -> new ProfitLossDetail(model), april);
        assertThat(text, containsString("Tax Payable (+) 18"));
    }

    @Test
    public void bonusClaimAndDiscountListsEachInvoiceLineWithItsDiscount() throws Exception {
        String text = report(() -> new BonusClaimAndDiscountDetail(model), MARCH);
        // Two at 150 make 300; the 10% discount of 30 leaves 270.
        assertThat(text, containsString("2 Beta Oil 1 10/03/2024 2 0 150 0% [0] 10% [30] 30 0% [0] 270"));
        // The 750 in the grand total matches March's sales revenue on the profit and loss.
        assertThat(text, containsString("Grand Total: 8 0 0 30 30 0 750"));
    }

    @Test
    public void productWiseSaleOfOneProduct() throws Exception {
        String text = report(() -> new ProductWiseSaleDetail(model), "txtProductName", "Alpha Soap", MARCH[0], MARCH[1],
                MARCH[2], MARCH[3], MARCH[4], MARCH[5]);
        // Alpha sells at 80: Ali takes 4 for 320, Bilal takes 2 for 160, and the total is 6 pieces
        // for 480.
        assertThat(text, containsString("1 10-Mar-2024 1 Ali 80 4 0 0 320"));
        assertThat(text, containsString("2 10-Mar-2024 2 Bilal 80 2 0 0 160"));
        assertThat(text, containsString("Total 6 0 0 480"));
    }

    @Test
    public void productWiseSaleTaxesTheWholeLine() throws Exception {
        // Ali's 2 Beta Oil at 150 with 10% tax: 30 tax, 10% discount of 330 is 33, net 297.
        ShopFixture.run(model, "UPDATE tbl_invoice_detail SET tax = 10, amt = 297 WHERE invoice_id = 1 AND product_id = 2");
        String text = report(() -> new ProductWiseSaleDetail(model), "txtProductName", "Beta Oil", MARCH[0], MARCH[1],
                MARCH[2], MARCH[3], MARCH[4], MARCH[5]);
        // Both the tax of 30 and the discount of 33 appear, and the net of 297 matches the amt set
        // above.
        assertThat(text, containsString("1 10-Mar-2024 1 Ali 150 2 30 33 297"));
        assertThat(text, containsString("Total 2 30 33 297"));
    }

    @Test
    public void productWiseSaleWantsAProduct() throws Exception {
        // The screen is built through ReportsTestKit.fx and its report button clicked with no
        // product named. The test only requires an error alert to be recorded in ALERTS.
        ProductWiseSaleDetail screen = ReportsTestKit.fx(() -> new ProductWiseSaleDetail(model));
        ReportsTestKit.click(screen, "btnReport");
        assertThat(ReportsTestKit.ALERTS.toString(), containsString("showErrorAlert"));
    }

    @Test
    public void balanceSheetBalancesAssetsAgainstEquity() throws Exception {
        // Retained earning is the profit from the start up to 31 March: 185 in March and 50 in
        // February. Cash -375, receivable 60 (Bilal) and stock 550 make the same 235.
        String text = report(() -> new BalanceSheetDetail(model), "dpkAsDateOf", "2024-03-31");
        assertThat(text, containsString("Cash In Hand -375"));
        assertThat(text, containsString("Closing Stock 550"));
        assertThat(text, containsString("Total Assets 235"));
        assertThat(text, containsString("Retained Earning 235"));
        assertThat(text, containsString("Total Shareholders Equity 235"));

        // The details report names the receivable customer by customer, Bilal's 60 here, and keeps
        // the same total.
        text = report(() -> new BalanceSheetDetail(model), "dpkAsDateOf", "2024-03-31", "reportType", "details_report");
        assertThat(text, containsString("Bilal 60"));
        assertThat(text, containsString("Total Assets 235"));
    }
}
