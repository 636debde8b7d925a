/*
 * Drives the cash register screen through its own add, edit and delete forms, with each test
 * getting a new database and screen from open(). Entries go in through enter(), and results are
 * read back from the screen's table (listed), its closing-cash label (closing), the database
 * (rows) and the alerts the kit records. The tests cover the limit that cash in hand puts on a
 * cash-out, on add and on edit, and that a second save from an edit form adds a new row. They also
 * cover the remarks a delete needs and the report viewer text.
 */
package com.briverio.esalesanalyst.module.cash;

import com.briverio.esalesanalyst.helper.Model;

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

public class CashRegisterDetailTest {

    /**
     * Both fields are replaced before every test by open(), so no state carries over between
     * tests.
     */
    private Model model;
    private CashRegisterDetail detail;

    @Before
    public void open() throws Exception {
        model = model();
        detail = fx(() -> new CashRegisterDetail(model));
    }

    /**
     * Sets the three inputs on the JavaFX thread and then presses Save, which waits for the work
     * the save posts. The form stays open, so several entries can be made through the same form
     * node.
     */
    private void enter(Node form, String transaction, String amount, String description) throws Exception {
        fx(() -> {
            combo(form, "Transaction").setValue(transaction);
            text(form, "Amount *").setText(amount);
            text(form, "Description").setText(description);
        });
        press(form, "Save");
    }

    /**
     * Renders each table row as "description in/out", for example "Cash In (till) 1000.0/0.0". The
     * stored description is the transaction followed by the entered text in parentheses.
     */
    private List<String> listed() throws Exception {
        TableView<CashRegisterModel> table = field(detail, "tblCashRegister");
        return fx(() -> table.getItems().stream().map(r -> r.getDescription() + " " + r.getPaymentIn() + "/" + r.getPaymentOut()).toList());
    }

    /**
     * Parses the closing-cash label text as a number; a label that is not numeric throws
     * NumberFormatException.
     */
    private double closing() throws Exception {
        Label closing = field(detail, "lblClosingCashVal");
        return Double.parseDouble(fx(closing::getText));
    }

    @Test
    public void cashOutIsLimitedToTheCashInHand() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        enter(form, "Cash In", "1000", "till");
        enter(form, "Cash Out", "1500", "rent");
        // Here 1500 is more than the 1000 in hand, so the save is refused with an alert naming the
        // 1000 available. The listing below shows nothing was stored for it.
        assertTrue(ALERTS.toString(), ALERTS.get(1).contains("Only 1000.0 cash available"));
        enter(form, "Cash Out", "400", "rent");

        // Only the accepted 1000 in and 400 out are listed, in the order they were entered.
        assertEquals(Arrays.asList("Cash In (till) 1000.0/0.0", "Cash Out (rent) 0.0/400.0"), listed());
        // The closing cash is 1000 in minus 400 out, which gives 600.
        assertEquals(600.0, closing(), 0.001);
        // Each row's ids column is "C" followed by that row's own id; a row with id 2 gets "C2".
        List<List<Object>> ids = rows(model, "SELECT id, ids FROM tbl_cash_register ORDER BY id");
        assertEquals("C" + ids.get(1).get(0), ids.get(1).get(1));
    }

    @Test
    public void editMayRaiseACashOutOnlyByTheCashLeft() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        enter(form, "Cash In", "1000", "till");
        enter(form, "Cash Out", "400", "rent");
        TableView<CashRegisterModel> table = field(detail, "tblCashRegister");

        // Row 1 is the 400 cash-out being edited.
        fx(() -> table.getSelectionModel().select(1));
        click(detail, "btnEdit");
        Node edit = form(detail);
        assertEquals("rent", fx(() -> text(edit, "Description").getText()));
        // The edit is checked against the cash left plus the row's own 400. 1000 - 400 leaves 600,
        // so the outflow may rise to at most 1000, and 1100 is refused with "Only 600.0".
        enter(edit, "Cash Out", "1100", "rent");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Only 600.0 cash available"));
        // A value of 1000 is exactly the allowed maximum, so it is accepted. The closing below is
        // 1000 - 1000 = 0, and the table still has two rows.
        enter(edit, "Cash Out", "1000", "rent");

        assertEquals(Arrays.asList("Cash In (till) 1000.0/0.0", "Cash Out (rent) 0.0/1000.0"), listed());
        assertEquals(0.0, closing(), 0.001);
    }

    @Test
    public void anEntryAfterAnEditIsANewOne() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        enter(form, "Cash In", "1000", "till");
        enter(form, "Cash Out", "400", "rent");
        TableView<CashRegisterModel> table = field(detail, "tblCashRegister");
        fx(() -> table.getSelectionModel().select(1));
        click(detail, "btnEdit");
        Node edit = form(detail);
        // This first save from the edit form replaces the rent row's 400 with 900, leaving 100 in
        // hand.
        enter(edit, "Cash Out", "900", "rent");
        // The 200 is checked against the 100 left, not against the 1000 an edit of the rent row
        // would allow. This shows the form is no longer editing that row.
        enter(edit, "Cash Out", "200", "fuel");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("Only 100.0 cash available"));
        // The cash-in is appended as a third row rather than replacing the rent row, as the
        // expected list shows.
        enter(edit, "Cash In", "50", "float");

        assertEquals(Arrays.asList("Cash In (till) 1000.0/0.0", "Cash Out (rent) 0.0/900.0", "Cash In (float) 50.0/0.0"), listed());
    }

    @Test
    public void deleteNeedsRemarks() throws Exception {
        click(detail, "btnAdd");
        enter(form(detail), "Cash In", "1000", "till");
        TableView<CashRegisterModel> table = field(detail, "tblCashRegister");
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnDelete");
        Node remarks = form(detail);
        // Saving with the remarks empty records an error alert and deletes nothing; the table
        // still has its one row.
        press(remarks, "Save");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).startsWith("error|"));
        assertEquals(1, listed().size());
        fx(() -> text(remarks, "Remarks *").setText("typo"));
        // With remarks filled in, the same Save removes the row from both the table and
        // tbl_cash_register. No confirmation dialog has to be answered here.
        press(remarks, "Save");
        assertEquals(0, listed().size());
        assertEquals(0, rows(model, "SELECT * FROM tbl_cash_register").size());
    }

    @Test
    public void reportListsTheCashEntries() throws Exception {
        click(detail, "btnAdd");
        enter(form(detail), "Cash In", "1000", "till");
        TableView<CashRegisterModel> table = field(detail, "tblCashRegister");
        // A row is selected before Report is pressed, and the viewer's text must show the entry
        // and its amount.
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnReport");
        String report = viewerText();
        assertTrue(report, report.contains("Cash In (till)") && report.contains("1000"));
    }
}
