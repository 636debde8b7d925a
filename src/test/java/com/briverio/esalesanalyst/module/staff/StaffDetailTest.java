/*
 * Tests the staff screen: adding staff through its form, the opening balance entry each new staff
 * member gets in the employee ledger, the duplicate-name and required-field checks, and the
 * report. Each test gets a new model and screen from open. fill types every required field, picks
 * the balance criteria and presses Save on the same form each time.
 */
package com.briverio.esalesanalyst.module.staff;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.staff.detail.StaffDetail;
import com.briverio.esalesanalyst.module.staff.detail.StaffModel;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StaffDetailTest {

    private Model model;
    private StaffDetail detail;

    @Before
    public void open() throws Exception {
        model = model();
        detail = fx(() -> new StaffDetail(model));
    }

    /**
     * The same form is reused for several saves, and each call overwrites every field before
     * pressing Save.
     */
    private void fill(Node form, String name, String opening, String criteria) throws Exception {
        fx(() -> {
            text(form, "Name *").setText(name);
            text(form, "Designation *").setText("Clerk");
            text(form, "Address *").setText("Main Road");
            // Both names used below have five letters, so both staff get phone 03005 and CNIC
            // 35202-5. The second save still succeeds, as the listing check shows.
            text(form, "Phone No *").setText("0300" + name.length());
            text(form, "CNIC *").setText("35202-" + name.length());
            text(form, "Basic Pay *").setText("30000");
            text(form, "Opening Balance").setText(opening);
            combo(form, "Select Criteria *").setValue(criteria);
        });
        press(form, "Save");
    }

    @Test
    public void addedStaffIsListedWithItsOpeningBalanceInTheEmployeeLedger() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        fill(form, "Hamid", "500", "Payable");
        fill(form, "Imran", "200", "Receivable");
        // The same name a second time is refused: the duplicate message must be the last alert,
        // and no third staff row appears.
        fill(form, "Hamid", "0", "Payable");
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).contains("This staff member already exists."));

        // Opening balance entries are matched by ids = 'OB' followed by the staff id. A payable is
        // stored as a positive amount and a receivable as a negative one, so 500 stays 500.0 and
        // 200 becomes -200.0.
        assertEquals(Arrays.asList(Arrays.asList("Hamid", "Opening Balance (Payable)", 500.0), Arrays.asList("Imran", "Opening Balance (Receivable)", -200.0)),
                rows(model, "SELECT s.name, l.description, CAST(l.amount AS DOUBLE) FROM tbl_employee_ledger AS l JOIN tbl_staff AS s ON s.id = l.employee_id "
                        + "WHERE l.ids = CONCAT('OB', s.id) ORDER BY s.name"));
        TableView<StaffModel> table = field(detail, "tblStaff");
        // The list shows basic pay as a double, so the typed "30000" reads back as 30000.0.
        List<String> listed = fx(() -> table.getItems().stream().map(s -> s.getClmName() + " " + s.getBasicPay()).toList());
        assertEquals(Arrays.asList("Hamid 30000.0", "Imran 30000.0"), listed);

        // Only the first row is selected, yet the report must contain both staff members.
        fx(() -> table.getSelectionModel().select(0));
        click(detail, "btnReport");
        String report = viewerText();
        assertTrue(report, report.contains("Hamid") && report.contains("Imran") && report.contains("Clerk"));
    }

    @Test
    public void missingRequiredFieldsSaveNothing() throws Exception {
        click(detail, "btnAdd");
        Node form = form(detail);
        // Pressing Save on the empty form must raise an error alert and write no staff row.
        press(form, "Save");
        assertTrue(ALERTS.toString(), ALERTS.get(0).startsWith("error|"));
        assertEquals(0, rows(model, "SELECT * FROM tbl_staff").size());
    }
}
