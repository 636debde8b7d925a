/*
 * Drives the settings screen through its own controls on the JavaFX thread, then checks what was
 * written to tbl_setting and tbl_user and what a reopened screen shows. Each test gets its own
 * model from model() and builds Setting inside fx, because JavaFX controls must be created and
 * used on the application thread. Controls are private fields reached by name through field, so
 * renaming one in Setting breaks these tests. The first test also checks that a saved decimal
 * point reaches the static Login.DECIMAL_POINT and the rounding done by Formatter.
 */
package com.briverio.esalesanalyst.module.setting;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.execute;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.field;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.fx;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.model;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.login.Login;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextInputControl;

import org.junit.Test;

public class SettingTest {

    /**
     * Casts the named field to TextInputControl, so it throws ClassCastException if that control
     * is not a text input; callers wrap it in fx because it changes a live control.
     */
    private static void type(Object screen, String fieldName, String text) {
        ((TextInputControl) field(screen, fieldName)).setText(text);
    }

    /**
     * fire() runs the button's action handler at once, just as a user click would.
     */
    private static void click(Object screen, String button) {
        ((ButtonBase) field(screen, button)).fire();
    }

    @Test
    public void savedSettingsAreReadBackByANewSettingsScreenAndTheFormatter() throws Exception {
        Model model = model();
        Setting setting = fx(() -> new Setting(model));
        fx(() -> {
            ((ComboBox<String>) field(setting, "cbxDecimalPoint")).setValue("3");
            click(setting, "btnSaveDecimalPoint");
            type(setting, "txtTax", "17");
            click(setting, "btnSaveTax");
            type(setting, "txtInvoiceNote", "No return after 7 days");
            ((CheckBox) field(setting, "chkSetAsDefault")).setSelected(true);
            click(setting, "btnSaveInvoiceNote");
        });
        // All three saves land in one settings row. The tax typed as "17" is stored as a number
        // and reads back as 17.0, and the ticked checkbox is stored as true in inv_note_status.
        assertEquals("[[3, 17.0, No return after 7 days, true]]",
                rows(model, "SELECT decimal_point, gst_rate, inv_note, inv_note_status FROM tbl_setting").toString());

        // A second screen on the same model must fill every control from the stored row, not from
        // the first screen's controls.
        Setting reopened = fx(() -> new Setting(model));
        assertEquals("3", ((ComboBox<String>) field(reopened, "cbxDecimalPoint")).getValue());
        // The tax field shows "17", not "17.0", so the screen drops the trailing .0 when it shows
        // the stored rate.
        assertEquals("17", ((TextInputControl) field(reopened, "txtTax")).getText());
        assertEquals("No return after 7 days", ((TextInputControl) field(reopened, "txtInvoiceNote")).getText());
        assertTrue(((CheckBox) field(reopened, "chkSetAsDefault")).isSelected());
        // Saving the decimal point also sets the static Login.DECIMAL_POINT, and that value stays
        // in place for later tests in the same JVM.
        assertEquals(3, Login.DECIMAL_POINT);
        // Worked example: 2.3456 rounded to three places gives 2.346, because the fourth digit is
        // 6.
        assertEquals("2.346", new Formatter().getAmtVal(2.3456).toPlainString());
    }

    @Test
    public void taxAboveHundredAndEmptyFieldsAreRefused() throws Exception {
        Model model = model();
        Setting setting = fx(() -> new Setting(model));
        // Keeps the row's string form so the end of the test can show that none of the refused
        // actions changed it.
        String before = rows(model, "SELECT gst_rate, inv_note FROM tbl_setting").toString();
        // Typing 101 is refused as it is typed, and the field ends up empty rather than keeping
        // the value.
        fx(() -> type(setting, "txtTax", "101"));
        assertEquals("", ((TextInputControl) field(setting, "txtTax")).getText());
        fx(() -> {
            // Saving the emptied tax field and then saving an empty invoice note must each be
            // refused.
            click(setting, "btnSaveTax");
            type(setting, "txtInvoiceNote", "");
            click(setting, "btnSaveInvoiceNote");
        });
        assertEquals(before, rows(model, "SELECT gst_rate, inv_note FROM tbl_setting").toString());
        // Exactly three alerts with the error| prefix are expected, coming from the refused input
        // and the two refused saves.
        assertEquals(3, ALERTS.stream().filter(a -> a.startsWith("error|")).count());
    }

    @Test
    public void passwordChangesOnlyWithTheCurrentPasswordAndAMatchingConfirmation() throws Exception {
        Model model = model();
        // Adds a user whose stored password is the plain text 'old'; setUserId then makes the
        // screen change this user's password.
        execute(model, "INSERT INTO tbl_user (name, password, role, business_id, full_name) VALUES ('cashier', 'old', '', '1', 'Cash Ier')");
        model.setUserId(rows(model, "SELECT id FROM tbl_user WHERE name = 'cashier'").get(0).get(0).toString());
        Setting setting = fx(() -> new Setting(model));
        fx(() -> {
            // The first attempt gives a wrong current password. The second gives the right one but
            // a confirmation that does not match. Both must leave 'old' in place.
            type(setting, "txtCurrentPassword", "wrong");
            type(setting, "txtNewPassword", "new");
            type(setting, "txtConfirmPassword", "new");
            click(setting, "btnSavePassword");
            // txtNewPassword is not retyped here, so it still holds "new" from the first attempt.
            type(setting, "txtCurrentPassword", "old");
            type(setting, "txtConfirmPassword", "neu");
            click(setting, "btnSavePassword");
        });
        assertEquals("old", rows(model, "SELECT password FROM tbl_user WHERE name = 'cashier'").get(0).get(0));
        fx(() -> {
            // Only the confirmation is retyped. The test relies on the current and new fields
            // still holding "old" and "new", so this third save meets both conditions.
            type(setting, "txtConfirmPassword", "new");
            click(setting, "btnSavePassword");
        });
        assertEquals("new", rows(model, "SELECT password FROM tbl_user WHERE name = 'cashier'").get(0).get(0));
    }

    @Test
    public void invoiceReportSettingsAreSavedWhileTheSettingsTableHasNoRow() throws Exception {
        Model model = model();
        // With the settings table emptied, the save has to insert a row rather than only update
        // one; the check expects exactly one row.
        execute(model, "DELETE FROM tbl_setting");
        Setting setting = fx(() -> new Setting(model));
        fx(() -> {
            ((ComboBox<String>) field(setting, "cbxReportSetting")).getSelectionModel().select(0);
            ((ComboBox<String>) field(setting, "cbxA4InvoicePaperSize")).getSelectionModel().select(0);
            ((ComboBox<String>) field(setting, "memorizedInvoiceHeader")).getSelectionModel().select(0);
            // The font size typed as "9" is stored as a number and reads back as 9.0.
            type(setting, "txtTableContentFontSize", "9");
            click(setting, "btnSaveReportSetting");
        });
        assertEquals("[[9.0]]", rows(model, "SELECT reports_font_size FROM tbl_setting").toString());
    }
}
