/*
 * Exercises the expense category and expense screens. Categories are added through their form and
 * must be unique. An expense needs an existing category and enough money where it is paid from.
 * Each saved expense becomes one cash register or bank statement row keyed by its id. The helpers
 * fill forms in the order a user does and read the expense table back as category, amount and
 * method strings.
 */
package com.briverio.esalesanalyst.module.expense;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.expense.category.ExpenseCategoryDetail;
import com.briverio.esalesanalyst.module.expense.category.ExpenseCategoryModel;
import com.briverio.esalesanalyst.module.expense.detail.ExpenseDetail;
import com.briverio.esalesanalyst.module.expense.detail.ExpenseModel;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExpenseDetailTest {

    private Model model;

    @Before
    public void open() throws Exception {
        // Each test starts with no cash and no banks, which the refusal messages below rely on.
        model = model();
    }

    /**
     * Opens the category form from btnAdd and saves the given name.
     */
    private void addCategory(ExpenseCategoryDetail categories, String name) throws Exception {
        click(categories, "btnAdd");
        Node form = form(categories);
        fx(() -> text(form, "Name *").setText(name));
        press(form, "Save");
    }

    /**
     * The payment method is chosen in a step of its own before bank and amount are filled. The
     * description is always May. Save is pressed at the end, and tests reuse the same form after a
     * refused save.
     */
    private void spend(Node form, String category, String method, String bank, String amount) throws Exception {
        fx(() -> {
            text(form, "Expense Category *").setText(category);
            combo(form, "Payment Method").setValue(method);
        });
        fx(() -> {
            if (!bank.isEmpty()) {
                text(form, "Bank Name *").setText(bank);
            }
            text(form, "Amount *").setText(amount);
            text(form, "Description").setText("May");
        });
        press(form, "Save");
    }

    private List<String> listed(ExpenseDetail detail) throws Exception {
        TableView<ExpenseModel> table = field(detail, "tblExpense");
        // Rows are rendered as category, amount and method, for example Rent 300.0 Cash.
        return fx(() -> table.getItems().stream().map(e -> e.getCategory() + " " + e.getAmount() + " " + e.getPaymentMethod()).toList());
    }

    @Test
    public void categoriesAreListedOnceEach() throws Exception {
        ExpenseCategoryDetail categories = fx(() -> new ExpenseCategoryDetail(model));
        addCategory(categories, "Rent");
        addCategory(categories, "Rent");
        // The duplicate is refused with an alert, and the table still lists Rent once.
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("This expense category already exists."));
        TableView<ExpenseCategoryModel> table = field(categories, "tblExpenseCategory");
        assertEquals(Arrays.asList("Rent"), fx(() -> table.getItems().stream().map(ExpenseCategoryModel::getAddExpensesCategory).toList()));
    }

    @Test
    public void cashExpenseNeedsAKnownCategoryAndCashInHandAndIsPaidFromTheCashRegister() throws Exception {
        addCategory(fx(() -> new ExpenseCategoryDetail(model)), "Rent");
        ExpenseDetail detail = fx(() -> new ExpenseDetail(model));
        click(detail, "btnAdd");
        Node form = form(detail);
        spend(form, "Food", "Cash", "", "300");
        // Food was never added, so the category check fails first.
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Expense Category does not exists"));
        spend(form, "Rent", "Cash", "", "300");
        // With no cash in yet, 300 is refused against 0.0 available and nothing reaches
        // tbl_expense.
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Only 0.0 cash  available"));
        assertEquals(0, rows(model, "SELECT * FROM tbl_expense").size());

        // Putting 1000 in cash lets the same 300 expense pass.
        cashIn(model, 1000);
        spend(form, "Rent", "Cash", "", "300");
        Object id = rows(model, "SELECT id FROM tbl_expense").get(0).get(0);
        // The cash register row is keyed EC plus the expense id, described as Expense # id, with
        // 300 paid out.
        assertEquals(Arrays.asList(Arrays.asList("Expense # " + id, 0.0, 300.0)), rows(model,
                "SELECT description, CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE) FROM tbl_cash_register WHERE ids = ?", "EC" + id));
        assertEquals(Arrays.asList("Rent 300.0 Cash"), listed(detail));
    }

    @Test
    public void bankExpenseIsPaidFromTheBankStatement() throws Exception {
        addCategory(fx(() -> new ExpenseCategoryDetail(model)), "Rent");
        // Meezan starts with 500; its returned id is what tbl_bank_statement stores in bank_name.
        int meezan = bank(model, "Meezan", "0011", 500);
        ExpenseDetail detail = fx(() -> new ExpenseDetail(model));
        click(detail, "btnAdd");
        Node form = form(detail);
        spend(form, "Rent", "Bank", "Meezan", "800");
        // 800 exceeds Meezan's 500 and is refused; 200 then fits.
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Only 500.0 cash in bank available"));
        spend(form, "Rent", "Bank", "Meezan", "200");

        Object id = rows(model, "SELECT id FROM tbl_expense").get(0).get(0);
        // Bank expenses are keyed EB plus the expense id and leave the cash register empty.
        assertEquals(Arrays.asList(Arrays.asList(String.valueOf(meezan), 0.0, 200.0)), rows(model,
                "SELECT bank_name, CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE) FROM tbl_bank_statement WHERE ids = ?", "EB" + id));
        assertEquals(0, rows(model, "SELECT * FROM tbl_cash_register").size());
        assertEquals(Arrays.asList("Rent 200.0 Bank"), listed(detail));
    }

    @Test
    public void deletingAnExpenseReturnsItsCashAndTheReportListsExpenses() throws Exception {
        ExpenseCategoryDetail categories = fx(() -> new ExpenseCategoryDetail(model));
        addCategory(categories, "Rent");
        cashIn(model, 1000);
        ExpenseDetail detail = fx(() -> new ExpenseDetail(model));
        click(detail, "btnAdd");
        spend(form(detail), "Rent", "Cash", "", "300");
        TableView<ExpenseModel> table = field(detail, "tblExpense");
        // This selection stays in place and is what btnDelete removes further down.
        fx(() -> table.getSelectionModel().select(0));

        click(detail, "btnReport");
        String report = viewerText();
        assertTrue(report, report.contains("Rent") && report.contains("300"));

        TableView<ExpenseCategoryModel> categoryTable = field(categories, "tblExpenseCategory");
        fx(() -> categoryTable.getSelectionModel().select(0));
        click(categories, "btnDeleteExpenseCategory");
        // A category still used by an expense cannot be deleted.
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Delete the expenses of this category first."));

        click(detail, "btnDelete");
        Node remarks = form(detail);
        fx(() -> text(remarks, "Remarks *").setText("duplicate"));
        // Deleting asks for remarks first; saving them removes the expense.
        press(remarks, "Save");
        assertEquals(0, listed(detail).size());
        // Cash nets back to the 1000 put in, so the 300 paid for the expense no longer counts.
        assertEquals(1000.0, number(model, "SELECT SUM(payment_in - payment_out) FROM tbl_cash_register"), 0.001);
    }
}
