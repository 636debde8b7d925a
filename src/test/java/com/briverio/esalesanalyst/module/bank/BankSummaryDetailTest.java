/*
 * Builds two banks on a fresh database, records a withdrawal and a charge against one of them, and
 * checks the bank summary table's per-bank deposit, withdraw, charges and balance figures. It then
 * checks that the report shown in the PDF viewer carries those banks and balances.
 */
package com.briverio.esalesanalyst.module.bank;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.bank.summary.BankSummaryDetail;
import com.briverio.esalesanalyst.module.bank.summary.BankSummaryModel;

import java.time.LocalDate;
import java.util.Arrays;

import javafx.scene.control.TableView;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BankSummaryDetailTest {

    @Test
    public void summarySeparatesWithdrawalsFromChargesPerBank() throws Exception {
        Model model = model();
        int meezan = bank(model, "Meezan", "0011", 1000);
        bank(model, "HBL", "0022", 250);
        String today = LocalDate.now().toString();
        // Both rows are payment_out, and bank_name holds the bank's id as text, as bank() writes
        // it. Only the description text differs, so the summary has to tell a withdrawal from a
        // charge by that text.
        exec(model, "INSERT INTO tbl_bank_statement(date, bank_name, payment_in, payment_out, description) VALUES (?, ?, 0, 300, 'Withdraw From Bank (x)')", today, String.valueOf(meezan));
        exec(model, "INSERT INTO tbl_bank_statement(date, bank_name, payment_in, payment_out, description) VALUES (?, ?, 0, 50, 'Charges/ Tax/ Zakat (fee)')", today, String.valueOf(meezan));

        BankSummaryDetail detail = fx(() -> new BankSummaryDetail(model));
        TableView<BankSummaryModel> table = field(detail, "tblBankSummary");
        // Each row is rendered as "name deposit withdraw charges balance". For Meezan, 1000
        // opening minus 300 withdrawn minus 50 charges gives 650. HBL has only its 250 opening,
        // and the expected list puts HBL first.
        assertEquals(Arrays.asList("HBL 250.0 0.0 0.0 250.0", "Meezan 1000.0 300.0 50.0 650.0"), fx(() -> table.getItems().stream()
                .map(b -> b.getBankName() + " " + b.getDeposit() + " " + b.getWithdraw() + " " + b.getCharges() + " " + b.getBalance()).toList()));

        // A row is selected before Report is pressed; the report text is then read from the viewer
        // window, which viewerText closes.
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnReport");
        String report = viewerText();
        assertTrue(report, report.contains("Meezan") && report.contains("650") && report.contains("HBL"));
    }
}
