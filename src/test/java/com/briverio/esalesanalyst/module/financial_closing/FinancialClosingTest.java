/*
 * Tests the financial year closing. The first test drives the closing dialog and shows that a
 * rejected password closes nothing. The second calls the private closing step by reflection over
 * seeded cash, bank, customer, staff, expense and stock rows. It checks that each account is
 * reduced to one opening row dated today. The third builds an archive with HSQLDB's backup,
 * extracts it into the closing folder and reads it through a Model set to view a financial year.
 */
package com.briverio.esalesanalyst.module.financial_closing;

import com.briverio.databaserunner.RunnerDatabase;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ModelImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import org.apache.commons.io.FileUtils;
import org.hsqldb.lib.tar.DbBackupMain;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FinancialClosingTest {

    @Test
    public void dialogAsksForTheBatchChoiceAndWithoutItClosesNothing() throws Exception {
        Model model = model();
        cashIn(model, 100);
        FinancialClosing closing = new FinancialClosing(model);
        // The dialog is shown later on the JavaFX thread, so the loop below polls up to 200 x 50
        // ms, about 10 seconds, for a window whose root is a DialogPane.
        Platform.runLater(closing::showFinancialClosing);
        DialogPane dialog = null;
        for (int tries = 0; tries < 200 && dialog == null; tries++) {
            Thread.sleep(50);
            dialog = fx(() -> Window.getWindows().stream().map(w -> w.getScene().getRoot())
                    .filter(DialogPane.class::isInstance).map(DialogPane.class::cast).findFirst().orElse(null));
        }
        DialogPane pane = dialog;
        // The dialog offers two batch choices: reserving or deleting batches whose value is 0.
        assertEquals(Arrays.asList("Reserve Batches with 0 value", "Delete extra Batches with 0 value"),
                fx(() -> find(pane, ComboBox.class, c -> true).getItems()));
        fx(() -> {
            // The dialog rejects this password, and pressing OK gives the Wrong Password! alert.
            find(pane, TextField.class, t -> true).setText("27KGY31");
            ((javafx.scene.control.Button) pane.lookupButton(ButtonType.OK)).fire();
        });
        fx(() -> { });
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Wrong Password!"));
        // The cash register still holds only the 100 put in, so nothing was closed.
        assertEquals(1, rows(model, "SELECT * FROM tbl_cash_register").size());
    }

    /** The closing step that runs once the password, the batch choice and the backup folder are given. */
    @Test
    public void closingCarriesEveryBalanceForwardAsOneOpeningRow() throws Exception {
        Model model = model();
        // Movements dated two months back, folded with the fresh ones into one balance per
        // account.
        String old = LocalDate.now().minusMonths(2).toString();
        cashIn(model, 1000);
        exec(model, "INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES ('Cash Out (rent)', 0, 300, ?, 'C9')", old);
        int meezan = bank(model, "Meezan", "0011", 5000);
        exec(model, "INSERT INTO tbl_bank_statement(date, bank_name, payment_in, payment_out, description) VALUES (?, ?, 0, 1200, 'Withdraw From Bank (x)')", old, String.valueOf(meezan));
        int ali = customer(model, "Ali", 1000);
        exec(model, "INSERT INTO tbl_customer_ledger(customer_id, date, description, amount) VALUES (?, ?, 'Adjustment (Cash)', -1600)", ali, old);
        int hamid = staff(model, "Hamid", 30000, 800);
        exec(model, "INSERT INTO tbl_expense(date, category_name, description, amount, payment_Method) VALUES (?, '1', 'May', 300, 'Cash')", old);
        exec(model, "INSERT INTO tbl_stock(date, batch_no, quantity, pur_price, expiry_status, stock_type, product_id, balance) VALUES (?, 'B1', 10, 100, 'OFF', 'Purchase', 7, 1000)", old);
        exec(model, "INSERT INTO tbl_stock(date, batch_no, quantity, pur_price, expiry_status, stock_type, product_id, balance) VALUES (?, 'B1', -3, 100, 'OFF', 'Sale', 7, -300)", old);

        // The private step is invoked directly with 0, without the password dialog.
        Method close = FinancialClosing.class.getDeclaredMethod("financialClosing", int.class);
        close.setAccessible(true);
        fx(() -> close.invoke(new FinancialClosing(model), 0));

        String today = LocalDate.now().toString();
        // Cash: 1000 in - 300 out = 700, written as one Cash In (Opening Balance) row dated today.
        assertEquals(Arrays.asList(Arrays.asList("Cash In (Opening Balance)", 700.0, 0.0, today)), rows(model,
                "SELECT description, CAST(payment_in AS DOUBLE), CAST(payment_out AS DOUBLE), CAST(date AS VARCHAR(10)) FROM tbl_cash_register"));
        // Bank: 5000 - 1200 = 3800 under Meezan's id.
        assertEquals(Arrays.asList(Arrays.asList(String.valueOf(meezan), 3800.0, "Opening Balance")), rows(model,
                "SELECT bank_name, CAST(payment_in AS DOUBLE), description FROM tbl_bank_statement"));
        // Customer: the opening 1000 minus the 1600 adjustment gives -600, now labelled Payable.
        assertEquals(Arrays.asList(Arrays.asList(ali, "Opening Balance (Payable)", -600.0)), rows(model,
                "SELECT customer_id, description, CAST(amount AS DOUBLE) FROM tbl_customer_ledger"));
        // The staff balance of 800 carries forward with ids OB plus the employee id.
        assertEquals(Arrays.asList(Arrays.asList(hamid, "Opening Balance (Payable)", 800.0, "OB" + hamid)), rows(model,
                "SELECT employee_id, description, CAST(amount AS DOUBLE), ids FROM tbl_employee_ledger"));
        // Stock batch B1: 10 - 3 = 7 units at 100, and 1000 - 300 = 700 in value, as one Opening
        // Stock row.
        assertEquals(Arrays.asList(Arrays.asList(7, "B1", 7.0, 100.0, 700.0, "Opening Stock")), rows(model,
                "SELECT product_id, batch_no, CAST(quantity AS DOUBLE), CAST(pur_price AS DOUBLE), CAST(balance AS DOUBLE), stock_type FROM tbl_stock"));
        // Expenses are cleared rather than carried forward.
        assertEquals(0, rows(model, "SELECT * FROM tbl_expense").size());
        // The new cash register row has id 1, so id numbering starts again after the closing.
        assertEquals(1, (int) number(model, "SELECT MIN(id) FROM tbl_cash_register"));
        // The closing ends with an alert whose text starts with save|.
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).startsWith("save|"));
    }

    /**
     * The closing's archive of the runner's database, extracted as View Financial Closing does it,
     * is what a Model in the financial-year view reads; the program's own Model keeps the live year.
     */
    @Test
    public void viewOfAClosedYearReadsTheExtractedArchiveWithTheRunnersKey() throws Exception {
        // Other tests point the runner's pool at their own file database; the runner opens its own.
        com.briverio.databaserunner.db.desktop.DbConnection.hp = null;
        RunnerDatabase.start();
        // The live Model takes its pool from the program's DbConnection for the live year.
        Model live = new ModelImpl();
        new DbConnection(live).getHikariPool();
        // One expense is written before the backup so that the archive holds it.
        exec(live, "INSERT INTO tbl_expense(date, category_name, description, amount, payment_Method) VALUES (?, '1', 'May', 300, 'Cash')", LocalDate.now().toString());
        File archive = new File(Files.createTempDirectory("esales-closing").toFile(), "closing.tar.gz");
        // HSQLDB's BACKUP DATABASE writes the whole database into this tar.gz in a fresh temp
        // folder.
        exec(live, "BACKUP DATABASE TO '" + archive + "'");
        // Emptying tbl_expense afterwards makes the live and archived copies differ, which is how
        // the asserts tell them apart.
        exec(live, "DELETE FROM tbl_expense");
        File folder = new File(FinancialClosing.FINANCIAL_CLOSING_FOLDER);
        // HSQLDB's DbBackupMain unpacks the archive into FINANCIAL_CLOSING_FOLDER, overwriting
        // what is there.
        DbBackupMain.main(new String[]{"--extract", "--overwrite", archive.getPath(), folder.getPath()});
        Model view = new ModelImpl();
        // Set before the pool is requested, so this Model opens the extracted copy.
        view.setIsViewFinancialYear(true);
        try {
            new DbConnection(view).getHikariPool();
            assertEquals(1, rows(view, "SELECT * FROM tbl_expense").size());
            assertEquals(0, rows(live, "SELECT * FROM tbl_expense").size());
        } finally {
            // The extracted folder is removed even when an assertion fails.
            FileUtils.deleteDirectory(folder);
        }
    }
}
