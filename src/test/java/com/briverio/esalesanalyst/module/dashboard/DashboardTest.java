/*
 * Builds the normal and graphical dashboards over ShopFixture's shop, plus today's invoice and a
 * bank deposit of 300 made today, and checks the figures they display. The normal dashboard opens
 * on the day's figures and is then switched to overall through its period combo. The graphical one
 * puts cash and bank into pie charts found inside their VBoxes. Labels, combo and boxes are
 * reached by their private field names through ReportsTestKit.
 */
package com.briverio.esalesanalyst.module.dashboard;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.dashboard.graphical.DashboardGraphical;
import com.briverio.esalesanalyst.module.dashboard.normal.DashboardNormal;
import com.briverio.esalesanalyst.module.reports.ReportsTestKit;
import com.briverio.esalesanalyst.module.reports.ShopFixture;

import java.time.LocalDate;

import javafx.scene.chart.PieChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The two dashboards on the shop of ShopFixture plus a sale of 250 made today.
 */
public class DashboardTest {

    private Model model;

    @Before
    public void shop() throws Exception {
        model = ReportsTestKit.model();
        ShopFixture.seed(model);
        ShopFixture.invoice(model, 5, LocalDate.now(), 2, 250, 250, ShopFixture.line(1, 2, 125, 0, 250, 50));
        // A bank deposit of 300 for bank 1, dated today; it is the bank figure checked by both
        // dashboards.
        ShopFixture.run(model, "INSERT INTO tbl_bank_statement (date, ids, bank_name, payment_in, payment_out, description)"
                + " VALUES (?, 'IB9', '1', 300, 0, 'Invoice # 9')", LocalDate.now());
    }

    @Test
    public void normalDashboardShowsTheDaysSalesAndTheStandingCashAndBank() throws Exception {
        DashboardNormal dashboard = ReportsTestKit.fx(() -> new DashboardNormal(model));
        // The dashboard's view is shown before its labels are read.
        ReportsTestKit.show(model, dashboard.getView());
        assertEquals("250", text(dashboard, "lblTotalSales"));
        assertEquals("4", text(dashboard, "lblTotalInvoices"));
        // cash: 1090 in, 1215 out; bank: 300 in
        assertEquals("-125", text(dashboard, "lblCashInHand"));
        assertEquals("300", text(dashboard, "lblCashInBank"));
        assertEquals("60", text(dashboard, "lblAccountReceivable"));

        ComboBox<String> period = ReportsTestKit.field(dashboard, "cbxSearchRecord");
        // picked from the list, as the user does
        ReportsTestKit.fx(() -> period.getSelectionModel().select(new Trans(model).trans("overall")));
        // Overall sales of 1150 include today's 250, with the other 900 coming from the fixture's
        // invoices.
        assertEquals("1150", text(dashboard, "lblTotalSales"));
        assertEquals("1000", text(dashboard, "lblTotalPurchase"));
    }

    @Test
    public void graphicalDashboardChartsCashAndBank() throws Exception {
        DashboardGraphical dashboard = ReportsTestKit.fx(() -> new DashboardGraphical(model));
        PieChart cash = ReportsTestKit.find(ReportsTestKit.field(dashboard, "vbxCash"), PieChart.class, chart -> true);
        // The slices come in order: cash in, cash out, and their difference 1090 - 1215 = -125.
        assertEquals(1090, cash.getData().get(0).getPieValue(), 0);
        assertEquals(1215, cash.getData().get(1).getPieValue(), 0);
        assertEquals(-125, cash.getData().get(2).getPieValue(), 0);
        PieChart bank = ReportsTestKit.find(ReportsTestKit.field(dashboard, "vbxBank"), PieChart.class, chart -> true);
        // The first bank slice is the 300 deposited today.
        assertEquals(300, bank.getData().get(0).getPieValue(), 0);
    }

    /**
     * Reads a dashboard label's text, naming the label by its field.
     */
    private static String text(Object dashboard, String label) throws Exception {
        return ReportsTestKit.fx(() -> ((Label) ReportsTestKit.field(dashboard, label)).getText());
    }
}
