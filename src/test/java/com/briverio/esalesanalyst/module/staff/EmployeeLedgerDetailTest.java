/*
 * Exercises the employee ledger screen: adding entries through its form, reading back the ledger
 * of the one staff member, and the cash register rows that cash entries write. open gives each
 * test a model with one staff member whose opening balance of 1000 shows as a payable, then builds
 * the screen on the FX thread. enter fills the form and presses Save. ledgerOfHamid selects the
 * first employee so that the ledger table loads, and it must run before ledger rows are read or
 * selected.
 */
package com.briverio.esalesanalyst.module.staff;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.staff.ledger.EmployeeLedgerDetail;
import com.briverio.esalesanalyst.module.staff.ledger.EmployeeLedgerModel;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EmployeeLedgerDetailTest {

    private Model model;
    private EmployeeLedgerDetail detail;

    @Before
    public void open() throws Exception {
        model = model();
        // The later assertions show that the 1000 passed here becomes an opening balance entry of
        // "Opening Balance (Payable) 1000.0".
        staff(model, "Hamid", 30000, 1000);
        detail = fx(() -> new EmployeeLedgerDetail(model));
    }

    /**
     * Form fields are found by their label text, so renaming a label breaks this helper. The name
     * must be an existing staff member, and Save is pressed only after the values have been set on
     * the FX thread.
     */
    private void enter(Node form, String type, String amount) throws Exception {
        fx(() -> {
            text(form, "Name *").setText("Hamid");
            combo(form, "Balance").setValue(type);
            text(form, "Paid Amount *").setText(amount);
        });
        press(form, "Save");
    }

    /**
     * Selecting row 0 loads that employee's entries into tblEmployeeLedger; each row is then
     * turned into "description amount" for comparison.
     */
    private List<String> ledgerOfHamid() throws Exception {
        TableView<EmployeeLedgerModel> employees = field(detail, "tblEmployee");
        TableView<EmployeeLedgerModel> ledger = field(detail, "tblEmployeeLedger");
        fx(() -> employees.getSelectionModel().select(0));
        return fx(() -> ledger.getItems().stream().map(r -> r.getClmDescription() + " " + r.getClmAmount()).toList());
    }

    @Test
    public void paymentsComeOutOfTheCashInHandAndPayablesRaiseTheBalance() throws Exception {
        // Puts 500 in the till, so entries paid in cash have a limit to be checked against.
        cashIn(model, 500);
        click(detail, "btnAdd");
        Node form = form(detail);
        // 700 is more than the 500 in hand, so the save is refused with an alert naming the
        // available amount; the double space in the expected text is matched exactly.
        enter(form, "Adjustment", "700");
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Only 500.0 cash  available"));
        // Trace: 500 in the till minus the 400 adjustment leaves 100. The payable of 300 moves no
        // cash, and the cash in of 100 adds to the till.
        enter(form, "Adjustment", "400");
        enter(form, "Payable", "300");
        enter(form, "Cash In", "100");

        // The amounts carry signs: the adjustment paid out is -400, while the payable and the cash
        // in are positive.
        assertEquals(Arrays.asList("Opening Balance (Payable) 1000.0", "Adjustment (Cash) -400.0", "Payable 300.0", "Cash In (Cash) 100.0"), ledgerOfHamid());
        Label balance = field(detail, "lblRemainingAmount");
        // Balance worked out: 1000 opening - 400 + 300 + 100 = 1000.
        assertEquals(1000.0, Double.parseDouble(fx(balance::getText)), 0.001);
        // Only the cash entries reach tbl_cash_register: the till top-up and the cash in as
        // payment in, and the adjustment as payment out. The payable leaves no row. The CAST makes
        // the values compare equal to doubles such as 500.0.
        assertEquals(Arrays.asList(Arrays.asList("Cash In (till)", 500.0, 0.0), Arrays.asList("Employee Adjustment[Hamid]", 0.0, 400.0),
                Arrays.asList("Employee Cash In[Hamid]", 100.0, 0.0)), rows(model,
                "SELECT description, CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE) FROM tbl_cash_register ORDER BY id"));
    }

    @Test
    public void unknownEmployeeSavesNothingAndTheReportListsTheLedger() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        fx(() -> {
            // No staff member has this name, so Save is refused.
            text(form, "Name *").setText("Nobody");
            combo(form, "Balance").setValue("Payable");
            text(form, "Paid Amount *").setText("10");
        });
        press(form, "Save");
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Employee name does not exists"));
        // The one remaining row is the opening balance entry written when the staff member was set
        // up.
        assertEquals(1, rows(model, "SELECT * FROM tbl_employee_ledger").size());

        // Selects the employee before the report is asked for.
        ledgerOfHamid();
        click(detail, "btnReport");
        String report = viewerText();
        assertTrue(report, report.contains("Hamid") && report.contains("Opening Balance (Payable)") && report.contains("1000"));
    }

    @Test
    public void editedPayableStaysPayableAndMovesNoCash() throws Exception {
        click(detail, "btnAdd");
        enter(form(detail), "Payable", "300");
        ledgerOfHamid();
        TableView<EmployeeLedgerModel> ledger = field(detail, "tblEmployeeLedger");
        // Row 1 is the payable just added; row 0 is the opening balance.
        fx(() -> ledger.getSelectionModel().select(1));
        click(detail, "btnEdit");
        // Saving the edit form unchanged must keep the entry a payable: the ledger still has two
        // rows and no cash register row appears.
        press(form(detail), "Save");

        assertEquals(Arrays.asList("Opening Balance (Payable) 1000.0", "Payable 300.0"), ledgerOfHamid());
        assertEquals(0, rows(model, "SELECT * FROM tbl_cash_register").size());
    }
}
