/*
 * Tests the customer outstanding screen. Each customer's ledger is summed and shown as receivable
 * when positive and as a remaining amount when negative. Customers whose sum is zero are hidden
 * unless the zero-balance box is ticked. The report comes from the listed rows. A second test
 * checks that select-all ticks each row's SMS box once, even after the table has been reloaded
 * more than once.
 */
package com.briverio.esalesanalyst.module.customer;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.outstanding.CustomerOutstandingDetail;
import com.briverio.esalesanalyst.module.customer.outstanding.CustomerOutstandingModel;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CustomerOutstandingDetailTest {

    @Test
    public void outstandingSumsEachLedgerAndHidesSettledCustomersUnlessAsked() throws Exception {
        Model model = model();
        // Ledger sum: 1000 − 300 − 50 = 650, shown as a receivable.
        int ali = customer(model, "Ali", 1000);
        exec(model, "INSERT INTO tbl_customer_ledger(customer_id, date, description, amount) VALUES (?, ?, 'Adjustment (Cash)', -300)", ali, LocalDate.now().toString());
        exec(model, "INSERT INTO tbl_customer_ledger(customer_id, date, description, amount) VALUES (?, ?, 'Discount', -50)", ali, LocalDate.now().toString());
        // Ledger sum: 200 − 200 = 0, so this customer is hidden by default.
        int bilal = customer(model, "Bilal", 200);
        exec(model, "INSERT INTO tbl_customer_ledger(customer_id, date, description, amount) VALUES (?, ?, 'Adjustment (Bank)', -200)", bilal, LocalDate.now().toString());
        // A negative sum of −400 appears as 0.0 receivable and 400.0 remaining.
        customer(model, "Chand", -400);

        CustomerOutstandingDetail detail = fx(() -> new CustomerOutstandingDetail(model));
        TableView<CustomerOutstandingModel> table = field(detail, "tblCustomerOutstanding");
        assertEquals(Arrays.asList("Ali 650.0/0.0", "Chand 0.0/400.0"), fx(() -> table.getItems().stream()
                .map(c -> c.getCustomerName() + " " + c.getReceivableAmount() + "/" + c.getInvoiceAmountRem()).sorted().toList()));

        CheckBox zero = field(detail, "chkZeroBalance");
        // Ticking the box brings back the zero-balance customer.
        fx(() -> zero.setSelected(true));
        List<String> all = fx(() -> table.getItems().stream().map(CustomerOutstandingModel::getCustomerName).sorted().toList());
        assertEquals(Arrays.asList("Ali", "Bilal", "Chand"), all);

        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnReport");
        String report = viewerText();
        assertTrue(report, report.contains("Ali") && report.contains("650") && report.contains("Chand") && report.contains("400"));
    }

    @Test
    public void selectAllSetsEachRowOnceHoweverOftenTheTableWasRefreshed() throws Exception {
        Model model = model();
        customer(model, "Ali", 1000);
        customer(model, "Bilal", 200);
        CustomerOutstandingDetail detail = fx(() -> new CustomerOutstandingDetail(model));
        CheckBox zero = field(detail, "chkZeroBalance");
        // Ticking and unticking the box reloads the table twice. Select-all must then still act on
        // each row only once.
        fx(() -> { zero.setSelected(true); zero.setSelected(false); });

        // The row's box unticks itself each time it is ticked, so each tick that select-all gives it counts.
        TableView<CustomerOutstandingModel> table = field(detail, "tblCustomerOutstanding");
        CheckBox row = fx(() -> table.getItems().get(0).getSmsStatus());
        int[] ticks = {0};
        // The listener counts a tick and then clears the box, so every separate tick is counted
        // and none is hidden by the box already being set.
        fx(() -> row.selectedProperty().addListener((o, was, now) -> {
            if (now) {
                ticks[0]++;
                row.setSelected(false);
            }
        }));
        CheckBox all = field(detail, "chkSelectAll");
        fx(() -> all.setSelected(true));
        // Exactly one tick reached the first row.
        assertEquals(1, ticks[0]);
    }
}
