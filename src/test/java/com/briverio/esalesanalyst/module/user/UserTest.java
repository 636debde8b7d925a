/*
 * Covers creating, editing and deleting users, and how their saved rights reach the navigation
 * bar. Users are typed into UserInsert and saved with its Save button, then read back from
 * tbl_user and tbl_user_role, where a saved user gets 20 right rows. UserDetails edits and deletes
 * through forms found by searching its view for texts and buttons. navbarFor builds a Navbar for a
 * given user id to show which menus that user's rights disable. The Model comes from AdminTestKit,
 * so alerts are recorded and texts are English.
 */
package com.briverio.esalesanalyst.module.user;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.execute;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.field;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.find;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.fx;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.model;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.mdi.Navbar;
import com.briverio.esalesanalyst.module.user.insert.UserInsert;
import com.briverio.esalesanalyst.module.user.insert.UserInsertModel;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXHamburger;
import com.jfoenix.transitions.hamburger.HamburgerSlideCloseTransition;

import java.util.List;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.junit.Test;

public class UserTest {

    private static void fill(UserInsert insert, String name, String password, String fullName) {
        insert.txtUserName.setText(name);
        insert.txtPassword.setText(password);
        insert.txtFullName.setText(fullName);
        // Every user here gets the same role text, which the first test reads back.
        insert.txtRole.setText("Cashier");
    }

    private static UserInsertModel row(UserInsert insert, String title) {
        TableView<UserInsertModel> table = field(insert, "tblUser");
        // Picks the rights row by its title label; get() throws if no row has that title.
        return table.getItems().stream().filter(r -> r.getLblTitle().getText().equals(title)).findFirst().get();
    }

    private static Navbar navbarFor(Model model, String userId) throws Exception {
        // The Navbar's enabled menus follow the Model's current user id, so the id is set before
        // it is built. The panes and hamburger transition are fresh, empty nodes it needs only to
        // be constructed.
        model.setUserId(userId);
        return fx(() -> new Navbar(model, new StackPane(), new StackPane(), new VBox(),
                new HamburgerSlideCloseTransition(new JFXHamburger()), new ScrollPane()));
    }

    @Test
    public void savedUserKeepsRightsAndLosesTheSettingsMenuWithoutTheViewRight() throws Exception {
        Model model = model();
        UserInsert insert = fx(() -> new UserInsert(model));
        fx(() -> fill(insert, "cashier", "secret", "Cash Ier"));
        // Clears only the view right of the settings row before the first save.
        fx(() -> row(insert, "Settings and Financial Closing").getCbxView().setSelected(false));
        fx(() -> ((JFXButton) field(insert, "btnSave")).fire());
        // The manager is saved from the same form, and its enabled settings button at the end
        // shows that the cleared right did not carry over to this save.
        fx(() -> fill(insert, "manager", "secret", "Man Ager"));
        fx(() -> ((JFXButton) field(insert, "btnSave")).fire());

        List<List<Object>> users = rows(model, "SELECT id, role, full_name FROM tbl_user WHERE name IN ('cashier', 'manager') ORDER BY id");
        assertEquals(2, users.size());
        assertEquals("Cashier", users.get(0).get(1));
        assertEquals("Cash Ier", users.get(0).get(2));
        String cashier = users.get(0).get(0).toString();
        String manager = users.get(1).get(0).toString();
        // A saved user has 20 right rows.
        assertEquals(20, rows(model, "SELECT id FROM tbl_user_role WHERE user_id = ?", cashier).size());
        // The cleared right is stored as false under module_name '18', the row this test
        // unchecked.
        assertEquals(false, rows(model, "SELECT view_row FROM tbl_user_role WHERE user_id = ? AND module_name = '18'", cashier).get(0).get(0));

        // The cashier, lacking that view right, gets a disabled settings button, and the manager
        // gets an enabled one.
        assertTrue(navbarFor(model, cashier).btnGeneralSettings.isDisable());
        assertFalse(navbarFor(model, manager).btnGeneralSettings.isDisable());
    }

    @Test
    public void emptyFieldsOrATakenNameSaveNothing() throws Exception {
        Model model = model();
        UserInsert insert = fx(() -> new UserInsert(model));
        // The password is empty, so this save must raise an error alert.
        fx(() -> fill(insert, "clerk", "", "Cl Erk"));
        fx(() -> ((JFXButton) field(insert, "btnSave")).fire());
        assertTrue(ALERTS.get(0), ALERTS.get(0).startsWith("error|"));

        // 'clerk' now exists, so the next save must be refused even with every field filled.
        execute(model, "INSERT INTO tbl_user (name, password, role, business_id, full_name) VALUES ('clerk', 'x', '', '1', 'Old')");
        fx(() -> fill(insert, "clerk", "secret", "Cl Erk"));
        fx(() -> ((JFXButton) field(insert, "btnSave")).fire());
        assertEquals(1, rows(model, "SELECT id FROM tbl_user WHERE name = 'clerk'").size());
        // Neither refused save wrote right rows for any user.
        assertTrue(rows(model, "SELECT id FROM tbl_user_role").isEmpty());
        assertEquals(2, ALERTS.stream().filter(a -> a.startsWith("error|")).count());
    }

    @Test
    public void editedUserIsUpdatedAndDeletedUserGoesWithItsRightsAndARemark() throws Exception {
        Model model = model();
        // User 1 is the business's own login, made when the business is registered; the list leaves it out.
        execute(model, "INSERT INTO tbl_user (name, password, role, business_id, full_name) VALUES ('admin', 'pw', '', '1', 'Owner')");
        UserInsert insert = fx(() -> new UserInsert(model));
        fx(() -> fill(insert, "cashier", "secret", "Cash Ier"));
        fx(() -> ((JFXButton) field(insert, "btnSave")).fire());
        String id = rows(model, "SELECT id FROM tbl_user WHERE name = 'cashier'").get(0).get(0).toString();

        // The details list leaves user 1 out, so row 0 is the cashier.
        UserDetails details = fx(() -> new UserDetails(model));
        TableView<UserModel> table = field(details, "tblUser");
        fx(() -> table.getSelectionModel().select(0));
        fx(() -> ((JFXButton) field(details, "btnEdit")).fire());
        fx(() -> {
            // The full-name box is found by its current text and the form is saved through its
            // "Save" button, both of which rely on the English texts.
            find(details.view, TextInputControl.class, t -> "Cash Ier".equals(t.getText())).setText("Cashier Two");
            find(details.view, ButtonBase.class, b -> "Save".equals(b.getText())).fire();
        });
        assertEquals("Cashier Two", rows(model, "SELECT full_name FROM tbl_user WHERE id = ?", id).get(0).get(0));
        // The update keeps exactly 20 right rows, so saving again adds no duplicates.
        assertEquals(20, rows(model, "SELECT id FROM tbl_user_role WHERE user_id = ?", id).size());

        fx(() -> table.getSelectionModel().select(0));
        fx(() -> ((JFXButton) field(details, "btnDelete")).fire());
        fx(() -> {
            // The delete asks for a remark in a box whose prompt starts with "Remarks", and that
            // remark goes into tbl_delete_history with "User" as its source.
            find(details.view, TextInputControl.class, t -> t.getPromptText() != null && t.getPromptText().startsWith("Remarks")).setText("left the shop");
            find(details.view, ButtonBase.class, b -> "Save".equals(b.getText())).fire();
        });
        assertTrue(rows(model, "SELECT id FROM tbl_user WHERE id = ?", id).isEmpty());
        assertTrue(rows(model, "SELECT id FROM tbl_user_role WHERE user_id = ?", id).isEmpty());
        assertEquals("[[left the shop, User]]", rows(model, "SELECT delete_reason, delete_from FROM tbl_delete_history").toString());
        // The cashier was the only listed user, so the table is empty after the delete.
        assertTrue(table.getItems().isEmpty());
    }

    @Test
    public void editedUserKeepsTheEditRightOfInvoiceReturns() throws Exception {
        Model model = model();
        execute(model, "INSERT INTO tbl_user (name, password, role, business_id, full_name) VALUES ('admin', 'pw', '', '1', 'Owner')");
        UserInsert insert = fx(() -> new UserInsert(model));
        fx(() -> fill(insert, "cashier", "secret", "Cash Ier"));
        fx(() -> ((JFXButton) field(insert, "btnSave")).fire());
        String id = rows(model, "SELECT id FROM tbl_user WHERE name = 'cashier'").get(0).get(0).toString();
        // A new user is saved with the edit right of module_name '3' set.
        assertEquals(true, rows(model, "SELECT edit FROM tbl_user_role WHERE user_id = ? AND module_name = '3'", id).get(0).get(0));

        UserDetails details = fx(() -> new UserDetails(model));
        TableView<UserModel> table = field(details, "tblUser");
        fx(() -> table.getSelectionModel().select(0));
        fx(() -> ((JFXButton) field(details, "btnEdit")).fire());
        // Saving the edit form unchanged must leave that right set.
        fx(() -> find(details.view, ButtonBase.class, b -> "Save".equals(b.getText())).fire());
        assertEquals(true, rows(model, "SELECT edit FROM tbl_user_role WHERE user_id = ? AND module_name = '3'", id).get(0).get(0));
    }
}
