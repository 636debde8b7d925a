/*
 * Exercises the BankDetail screen through AccountsTestKit helpers: firing its buttons by field
 * name, typing into the forms it opens by the fields' visible text, and reading tbl_bank and
 * tbl_bank_statement back with SQL. Adding a bank must write an Opening Balance statement row and
 * list the bank, and editing must change the listed balance without adding statement rows. Missing
 * fields and a repeated account number must be refused with alerts, a bank with statement entries
 * must be kept while an unused one is deleted after remarks, and the report must name the bank.
 */
package com.briverio.esalesanalyst.module.bank;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.bank.detail.BankDetail;
import com.briverio.esalesanalyst.module.bank.detail.BankModel;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BankDetailTest {

    /**
     * A fresh model and screen are built before each test, the screen on the FX thread through fx.
     */
    private Model model;
    private BankDetail detail;

    @Before
    public void open() throws Exception {
        model = model();
        detail = fx(() -> new BankDetail(model));
    }

    /**
     * Fills the four required fields on the FX thread and presses Save; the account title is
     * always Shop.
     */
    private void fill(Node form, String name, String account, String opening) throws Exception {
        fx(() -> {
            text(form, "Bank Name *").setText(name);
            text(form, "Account *").setText(account);
            text(form, "Account Title *").setText("Shop");
            text(form, "Opening Balance *").setText(opening);
        });
        press(form, "Save");
    }

    private List<String> listed() throws Exception {
        TableView<BankModel> table = field(detail, "tblBank");
        // Each listed bank as name and opening balance, read on the FX thread; balances print as
        // doubles, so 5000 shows as 5000.0.
        return fx(() -> table.getItems().stream().map(b -> b.getName() + " " + b.getOpeningBal()).toList());
    }

    @Test
    public void addedBankIsListedWithItsOpeningBalanceInTheStatementAndEditChangesIt() throws Exception {
        click(detail, "btnAdd");
        fill(form(detail), "Meezan", "0011", "5000");
        // Statement rows refer to the bank by its id as text in bank_name, so the new bank's id is
        // looked up first.
        Object id = rows(model, "SELECT id FROM tbl_bank WHERE bank_name = 'Meezan' AND account = '0011'").get(0).get(0);
        // The opening balance of 5000 goes in as payment in, with nothing out.
        assertEquals(Arrays.asList(Arrays.asList(5000.0, 0.0)), rows(model,
                "SELECT CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE) FROM tbl_bank_statement WHERE bank_name = ? AND description = 'Opening Balance'", String.valueOf(id)));
        assertEquals(Arrays.asList("Meezan 5000.0"), listed());

        TableView<BankModel> table = field(detail, "tblBank");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnEdit");
        // Editing the balance to 6000 changes the listing while tbl_bank_statement still holds its
        // single row.
        fill(form(detail), "Meezan", "0011", "6000");
        assertEquals(Arrays.asList("Meezan 6000.0"), listed());
        assertEquals(1, rows(model, "SELECT * FROM tbl_bank_statement").size());
    }

    @Test
    public void emptyFieldsAndADuplicateAccountSaveNothing() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        // Blank account and balance give one error naming both missing fields, numbered in the
        // order of the form.
        fill(form, "Meezan", "", "");
        assertTrue(ALERTS.toString(), ALERTS.get(0).startsWith("error|") && ALERTS.get(0).contains("1. Account\n2. Opening Balance"));
        fill(form, "Meezan", "0011", "0");
        // The second bank reuses account 0011 under another name and is refused, so only Meezan
        // with a balance of 0 is listed.
        fill(form, "HBL", "0011", "0");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("This account number already exists."));
        assertEquals(Arrays.asList("Meezan 0.0"), listed());
    }

    @Test
    public void aBankWithStatementEntriesIsKeptAndAnUnusedOneIsDeletedWithRemarks() throws Exception {
        // bank inserts the row directly and returns its id; only HBL gets an extra statement row,
        // a deposit of 50, which marks it as used.
        int used = bank(model, "HBL", "1", 100);
        bank(model, "UBL", "2", 100);
        exec(model, "INSERT INTO tbl_bank_statement(date, bank_name, payment_in, payment_out, description, ids) VALUES (?, ?, 50, 0, 'Deposit in Bank ()', 'BS9')",
                LocalDate.now().toString(), String.valueOf(used));
        // Refresh reloads the table so the banks inserted by SQL appear.
        click(detail, "btnRefresh");
        TableView<BankModel> table = field(detail, "tblBank");

        // Row 0 holds HBL, the bank in use, as the final listing shows, so its delete must be
        // refused.
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnDelete");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Bank cannot be deleted"));

        fx(() -> table.getSelectionModel().select(1));
        click(detail, "btnDelete");
        Node remarks = form(detail);
        fx(() -> text(remarks, "Remarks *").setText("Account closed"));
        // pressAndConfirm also answers the confirmation; afterwards only HBL is listed and
        // tbl_bank_statement must hold two rows.
        pressAndConfirm(remarks, "Save");
        assertEquals(Arrays.asList("HBL 100.0"), listed());
        assertEquals(2, rows(model, "SELECT * FROM tbl_bank_statement").size());
    }

    @Test
    public void reportListsTheBanks() throws Exception {
        bank(model, "Meezan", "0011", 5000);
        click(detail, "btnRefresh");
        TableView<BankModel> table = field(detail, "tblBank");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnReport");
        // viewerText reads the text of the report viewer the Report button opened; both the bank
        // name and the account number must appear in it.
        String report = viewerText();
        assertTrue(report, report.contains("Meezan") && report.contains("0011"));
    }
}
