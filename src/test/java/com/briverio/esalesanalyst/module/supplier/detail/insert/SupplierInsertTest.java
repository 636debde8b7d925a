/*
 * Tests the supplier form on its own, for new suppliers and for edits: saving with an opening
 * balance, and the checks that refuse a save. Each test gets a model with two suppliers and a
 * Trans for the payment labels. open builds the form on the FX thread, sets its root and pane
 * fields as the list's buttons would, then waits one FX turn. save fills every field, picks the
 * translated payment type and presses Save; results are read back with SQL and from the recorded
 * alerts.
 */
package com.briverio.esalesanalyst.module.supplier.detail.insert;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;

import java.util.concurrent.Callable;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.junit.Before;
import org.junit.Test;

public class SupplierInsertTest {

    private Model model;
    private Trans trans;

    @Before
    public void shop() throws Exception {
        model = PurchaseFixture.shop();
        trans = new Trans(model);
    }

    /** Opens the form as the supplier list's Add button does, or its Edit button when it is filled. */
    private SupplierInsert open(Callable<SupplierInsert> form) throws Exception {
        SupplierInsert opened = PurchaseFixture.open(model, () -> {
            SupplierInsert insert = form.call();
            // The form's view is wrapped in a new StackPane held in root, which
            // PurchaseFixture.open shows, and pane gets an empty Pane.
            insert.root = new StackPane(insert.getView());
            insert.pane = new Pane();
            return insert;
        }, insert -> insert.root);
        // An empty fx call returns only after the tasks queued on the FX thread while the form was
        // opening have run.
        fx(() -> { });
        return opened;
    }

    /**
     * payment is a key such as payable. trans.trans turns it into the label the combo holds, so
     * the combo is set to the translated string.
     */
    private void save(SupplierInsert form, String name, String cnic, String email, String opening, String payment) throws Exception {
        fx(() -> {
            form.txtSupplierName.setText(name);
            form.txtPhone.setText("0312-" + name.length());
            form.txtCnic.setText(cnic);
            form.txtEmail.setText(email);
            form.txtOpening.setText(opening);
            form.cbxPayment.setValue(trans.trans(payment));
        });
        AccountsTestKit.click(form, "btnSave");
    }

    @Test
    public void savesSuppliersWithTheirOpeningBalanceOwedOrReceivable() throws Exception {
        SupplierInsert form = open(() -> new SupplierInsert(model));
        // A payable opening of 1500 is stored as +1500; the receivable of 250 below is stored as
        // -250.
        save(form, "Crescent Mills", "35202-1", "sales@crescent.pk", "1500", "payable");
        save(form, "Delta Foods", "35202-2", "", "250", "receivable");

        // Exactly two save| alerts are expected, one for each successful save.
        assertTrue(ALERTS.toString(), ALERTS.stream().filter(a -> a.startsWith("save|")).count() == 2);
        assertEquals(1, number(model, "SELECT COUNT(*) FROM tbl_supplier WHERE name = 'Crescent Mills' AND email = 'sales@crescent.pk'"), 0);
        // The description here has no space before the bracket: 'Opening Balance(Payable)'.
        assertEquals(1500, number(model, "SELECT amount FROM tbl_supplier_ledger AS sl JOIN tbl_supplier AS s ON s.id = sl.supplier_id"
                + " WHERE s.name = 'Crescent Mills' AND sl.description = 'Opening Balance(Payable)'"), 0);
        assertEquals(-250, number(model, "SELECT amount FROM tbl_supplier_ledger AS sl JOIN tbl_supplier AS s ON s.id = sl.supplier_id"
                + " WHERE s.name = 'Delta Foods' AND sl.description = 'Opening Balance(Receivable)'"), 0);
    }

    @Test
    public void editChangesTheSupplierAndItsOpeningBalance() throws Exception {
        // as the list's Edit button fills the form with the selected supplier
        SupplierInsert form = open(() -> {
            SupplierInsert insert = new SupplierInsert(model);
            // isEdit and id 2 put the form in edit mode for supplier 2. Its name and phone are
            // filled in first, as the Edit button would do.
            insert.isEdit = true;
            insert.id = 2;
            insert.txtSupplierName.setText("Zenith Traders");
            insert.txtPhone.setText("0301");
            return insert;
        });
        // CNIC and email are left empty. The name changes, and an opening receivable of 400
        // replaces the old opening amount, so supplier 2's ledger amount becomes -400.
        save(form, "Zenith Traders Ltd", "", "", "400", "receivable");

        assertEquals(1, number(model, "SELECT COUNT(*) FROM tbl_supplier WHERE id = 2 AND name = 'Zenith Traders Ltd'"), 0);
        assertEquals(-400, number(model, "SELECT amount FROM tbl_supplier_ledger WHERE supplier_id = 2"), 0);
    }

    @Test
    public void refusesAnEmptyNameAnExistingNameABadEmailAndAKnownCnic() throws Exception {
        SupplierInsert form = open(() -> new SupplierInsert(model));
        // An empty name gives an error alert whose text contains the numbered item "1. ".
        save(form, "", "", "", "0", "payable");
        assertTrue(ALERTS.toString(), ALERTS.get(0).startsWith("error|") && ALERTS.get(0).contains("1. "));
        // The name of supplier 1 is taken, so the translated supplier_already_exist message must
        // end the second alert.
        save(form, "Supply Co", "", "", "0", "payable");
        assertTrue(ALERTS.toString(), ALERTS.get(1).endsWith("|" + trans.trans("supplier_already_exist")));
        // An email with no @ sign is refused.
        save(form, "Orion Paper", "", "orion-at-mail", "0", "payable");
        assertTrue(ALERTS.toString(), ALERTS.get(2).endsWith("|Invalid email format"));
        // Gives supplier 1 a CNIC so that the next save clashes with it.
        PurchaseFixture.run(model, "UPDATE tbl_supplier SET cnic = '35202-9' WHERE id = 1");
        save(form, "Orion Paper", "35202-9", "", "0", "payable");
        assertTrue(ALERTS.toString(), ALERTS.get(3).endsWith("|Cnic already added"));

        // None of the four saves wrote anything: there are still two suppliers and their two
        // ledger rows.
        assertEquals(2, number(model, "SELECT COUNT(*) FROM tbl_supplier"), 0);
        assertEquals(2, number(model, "SELECT COUNT(*) FROM tbl_supplier_ledger"), 0);
    }
}
