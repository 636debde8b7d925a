/*
 * Tests the salary screen: saving a salary, checking cash or bank funds, and splitting the payable
 * into a paid part and a balance. The paid part is posted to the cash register or bank statement,
 * and the balance is owed in the employee ledger. The tests also cover editing between payment
 * methods, the report and the pay slip. pay fills the form through translated labels, so the same
 * helper works after the language is switched. Each test starts with one employee on basic pay
 * 30000.
 */
package com.briverio.esalesanalyst.module.expense;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.expense.salary.SalaryDetail;
import com.briverio.esalesanalyst.module.expense.salary.SalaryDetailModel;

import java.util.Arrays;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SalaryDetailTest {

    private Model model;
    private SalaryDetail detail;
    private int hamid;

    @Before
    public void open() throws Exception {
        model = model();
        hamid = staff(model, "Hamid", 30000, 0);
        detail = fx(() -> new SalaryDetail(model));
    }

    private void pay(Node form, String paid) throws Exception {
        // Labels are looked up through Trans for the model's language, so the Urdu test can reuse
        // this helper.
        Trans t = new Trans(model);
        fx(() -> {
            combo(form, t.trans("a_salary_month")).setValue("May");
            combo(form, t.trans("a_salary_year")).setValue("2025");
            text(form, t.trans("a_employee_name")).setText("Hamid");
            text(form, t.trans("a_basic_pay")).setText("30000");
            text(form, t.trans("incentive")).setText("2000");
            text(form, t.trans("tax_in_rs")).setText("1000");
            text(form, t.trans("deduction")).setText("500");
            text(form, t.trans("paid_salary")).setText(paid);
        });
        // Every pay gives the same payable: 30000 + 2000 − 1000 − 500 = 30500.
        press(form, t.trans("save"));
    }

    @Test
    public void paidSalaryLeavesTheCashRegisterAndTheRestIsOwedInTheEmployeeLedger() throws Exception {
        cashIn(model, 1000);
        click(detail, "btnAdd");
        Node form = form(detail);
        pay(form, "25000");
        // Paying 25000 from a cash in hand of 1000 is refused, and nothing is saved.
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Only 1000.0 cash  available"));
        assertEquals(0, rows(model, "SELECT * FROM tbl_salary").size());

        // Brings cash in hand to 1000 + 49000 = 50000, enough for the payment.
        cashIn(model, 49000);
        pay(form, "25000");
        List<List<Object>> salary = rows(model, "SELECT id, salary_date, CAST(payable AS DOUBLE), CAST(paid AS DOUBLE), CAST(balance AS DOUBLE) FROM tbl_salary");
        Object id = salary.get(0).get(0);
        // The salary date is month-year. The balance is the unpaid rest: 30500 − 25000 = 5500.
        assertEquals(Arrays.asList(id, "May-2025", 30500.0, 25000.0, 5500.0), salary.get(0));
        // The cash register entry uses ids "ESC" plus the salary id.
        assertEquals(Arrays.asList(Arrays.asList("Employee Salary [Hamid]", 25000.0)), rows(model,
                "SELECT description, CAST(payment_out AS DOUBLE) FROM tbl_cash_register WHERE ids = ?", "ESC" + id));
        // The employee ledger row uses ids "S" plus the salary id and holds the 5500 still owed.
        assertEquals(Arrays.asList(Arrays.asList("Salary # " + id, 5500.0)), rows(model,
                "SELECT description, CAST(amount AS DOUBLE) FROM tbl_employee_ledger WHERE employee_id = ? AND ids = ?", hamid, "S" + id));

        TableView<SalaryDetailModel> table = field(detail, "tblSalary");
        assertEquals(Arrays.asList("Hamid May-2025 30500.0/25000.0/5500.0"), fx(() -> table.getItems().stream()
                .map(s -> s.getEmployeeName() + " " + s.getSalaryMonth() + " " + s.getPayableSalary() + "/" + s.getPaidSalary() + "/" + s.getBalanceSalary()).toList()));
    }

    @Test
    public void unknownEmployeeSavesNothingAndTheSlipAndReportShowTheSalary() throws Exception {
        cashIn(model, 50000);
        click(detail, "btnAdd");
        Node form = form(detail);
        // These labels are written in English; this works because the model's language is not
        // changed here.
        fx(() -> text(form, "Employee Name *").setText("Nobody"));
        fx(() -> {
            combo(form, "Salary Month *").setValue("May");
            combo(form, "Salary Year *").setValue("2025");
            text(form, "Basic Pay *").setText("100");
        });
        press(form, "Save");
        // An unknown employee name is refused before anything is saved.
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Employee does not exist."));
        // This payment pays the full 30500, so nothing is left owing.
        pay(form, "30500");

        TableView<SalaryDetailModel> table = field(detail, "tblSalary");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnReport");
        String report = viewerText();
        assertTrue(report, report.contains("Hamid") && report.contains("30500"));

        fx(() -> {
            Node icon = table.getItems().get(0).getClmReport();
            // A single primary-button click on the row's report icon opens the pay slip.
            Event.fireEvent(icon, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
        });
        String slip = viewerText();
        // The slip shows basic pay, incentive, month and the net 30500.
        assertTrue(slip, slip.contains("Hamid") && slip.contains("30000") && slip.contains("2000") && slip.contains("Month : May") && slip.contains("NET SALARY 30500"));
    }

    @Test
    public void aBankSalaryEditedToCashWithNothingPaidLeavesNoBankPayment() throws Exception {
        // No cash in hand is added here; the payment is drawn from the bank's 50000.
        bank(model, "HBL", "123", 50000);
        click(detail, "btnAdd");
        Node form = form(detail);
        fx(() -> {
            combo(form, "Payment Method").setValue("Bank");
            text(form, "Bank Name *").setText("HBL");
        });
        pay(form, "25000");
        Object id = rows(model, "SELECT id FROM tbl_salary").get(0).get(0);
        // A bank payment is recorded with ids "ESB" plus the salary id.
        assertEquals(1, rows(model, "SELECT * FROM tbl_bank_statement WHERE ids = ?", "ESB" + id).size());

        TableView<SalaryDetailModel> table = field(detail, "tblSalary");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnEdit");
        Node edit = form(detail);
        fx(() -> { });
        fx(() -> combo(edit, "Payment Method").setValue("Cash"));
        // Editing to cash with 0 paid leaves the whole 30500 as balance.
        pay(edit, "0");
        assertEquals(Arrays.asList(Arrays.asList(0.0, 30500.0)), rows(model, "SELECT CAST(paid AS DOUBLE), CAST(balance AS DOUBLE) FROM tbl_salary"));
        // The earlier bank payment row is removed, and no cash row replaces it, because nothing is
        // paid.
        assertEquals(0, rows(model, "SELECT * FROM tbl_bank_statement WHERE ids = ?", "ESB" + id).size());
    }

    @Test
    public void aCashSalaryEditedToBankWithNothingPaidLeavesNoCashPayment() throws Exception {
        cashIn(model, 50000);
        bank(model, "HBL", "123", 50000);
        click(detail, "btnAdd");
        pay(form(detail), "25000");
        Object id = rows(model, "SELECT id FROM tbl_salary").get(0).get(0);
        // The cash payment is recorded with ids "ESC" plus the salary id.
        assertEquals(1, rows(model, "SELECT * FROM tbl_cash_register WHERE ids = ?", "ESC" + id).size());

        TableView<SalaryDetailModel> table = field(detail, "tblSalary");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnEdit");
        Node edit = form(detail);
        fx(() -> { });
        fx(() -> {
            combo(edit, "Payment Method").setValue("Bank");
            text(edit, "Bank Name *").setText("HBL");
        });
        pay(edit, "0");
        assertEquals(Arrays.asList(Arrays.asList(0.0, 30500.0)), rows(model, "SELECT CAST(paid AS DOUBLE), CAST(balance AS DOUBLE) FROM tbl_salary"));
        // The earlier cash payment row is removed when the salary moves to the bank with nothing
        // paid.
        assertEquals(0, rows(model, "SELECT * FROM tbl_cash_register WHERE ids = ?", "ESC" + id).size());
    }

    @Test
    public void inUrduACashSalaryEditedUpIsCoveredByItsOldPaymentCreditedBack() throws Exception {
        model.setLanguageName("Urdu");
        // The screen is rebuilt so it picks up the Urdu labels.
        detail = fx(() -> new SalaryDetail(model));
        // After paying 25000, cash in hand is 31000 − 25000 = 6000.
        cashIn(model, 31000);
        click(detail, "btnAdd");
        pay(form(detail), "25000");

        TableView<SalaryDetailModel> table = field(detail, "tblSalary");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnEdit");
        Node edit = form(detail);
        fx(() -> { });
        pay(edit, "30500");
        // Raising the payment to 30500 must not be checked against the 6000 left. The old 25000
        // counts back, so 6000 + 25000 = 31000 covers 30500 and no alert quoting 6000.0 appears.
        assertTrue(ALERTS.toString(), ALERTS.stream().noneMatch(a -> a.contains("6000.0")));
        assertEquals(Arrays.asList(Arrays.asList("Cash", 30500.0, 0.0)), rows(model, "SELECT payment_method, CAST(paid AS DOUBLE), CAST(balance AS DOUBLE) FROM tbl_salary"));
        // Only one cash payment remains, now for the full 30500.
        assertEquals(Arrays.asList(Arrays.asList(30500.0)), rows(model, "SELECT CAST(payment_out AS DOUBLE) FROM tbl_cash_register WHERE ids LIKE 'ESC%'"));
    }
}
