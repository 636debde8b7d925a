/*
 * Drives the login window on a fresh desktop database. Controls are found by walking the node tree
 * and matching prompt text, button labels and style classes. startToolkit starts JavaFX once for
 * the class and puts a proxy in place of the alert service, which records each alert in ALERTS.
 * Every test builds its own database through newDatabase, then works through fx, which runs a job
 * on the JavaFX thread and blocks the test until the job ends. The expiry test catches System.exit
 * so the JVM survives the refusal.
 */
package com.briverio.esalesanalyst.module.login;

import com.briverio.esalesanalyst.App;
import com.briverio.esalesanalyst.TestDatabase;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.register.NewBusinessInsert;
import com.gluonhq.attach.util.Services;
import com.gluonhq.attach.util.impl.ServiceFactory;
import com.gluonhq.charm.down.plugins.AlertDialogService;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The login as the program opens it (View.createLogin) on a fresh desktop database: a business is
 * registered through the login's own link and form, then the login's checks run on it.
 */
public class LoginTest {

    /** Every alert shown, as "title|text". */
    private static final List<String> ALERTS = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startToolkit() {
        Platform.startup(() -> { });
        // Keeps the toolkit alive after the last window closes, as when the main window is closed
        // at the end of registerThenLogIn.
        Platform.setImplicitExit(false);
        // Any call with at least two arguments is recorded as first|second. Methods that return
        // boolean get false, so a yes/no question is answered no; other methods get null.
        AlertDialogService alerts = (AlertDialogService) Proxy.newProxyInstance(LoginTest.class.getClassLoader(),
                new Class<?>[]{AlertDialogService.class}, (proxy, method, args) -> {
                    if (args != null && args.length > 1) {
                        ALERTS.add(args[0] + "|" + args[1]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // From here on, a request for the alert service gets the recording proxy.
        Services.registerServiceFactory(new ServiceFactory<AlertDialogService>() {
            @Override
            public Class<AlertDialogService> getServiceType() {
                return AlertDialogService.class;
            }

            @Override
            public Optional<AlertDialogService> getInstance() {
                return Optional.of(alerts);
            }
        });
    }

    @Test
    public void registerThenLogIn() throws Exception {
        Model model = newDatabase();
        fx(() -> new View(model).createLogin());
        Parent login = model.getStage().getScene().getRoot();

        // The trial link opens the registration form; saving it empty must raise the empty-field
        // error and write no business row.
        fx(() -> hyperlink(login).fire());
        StackPane form = registerForm(login);
        fx(() -> button(form, new Trans(model).trans("save")).fire());
        assertTrue(ALERTS.toString(), ALERTS.get(0).startsWith(new Trans(model).trans("a_error_empty") + "|"));
        assertEquals(0, count(model, "SELECT COUNT(*) FROM tbl_expire_project"));

        // After registration, the trial link and the business name field are hidden.
        register(model, login, form);
        assertFalse(hyperlink(login).isVisible());
        assertFalse(field(login, "Business Name").isVisible());
        // A new business gets a 15-day trial: its expiry is today plus 15 days and its status is
        // UnExpire.
        assertEquals(1, count(model, "SELECT COUNT(*) FROM tbl_expire_project WHERE sub_domain_expire_date = '"
                + LocalDate.now().plusDays(15) + "' AND status = 'UnExpire'"));
        // NTN and province, as FBR Digital Invoicing reads them, are saved and shown again.
        assertEquals(1, count(model, "SELECT COUNT(*) FROM tbl_expire_project WHERE business_reg = '1234567-8' AND province = 'Punjab'"));
        assertBusinessShown(model, "Punjab");

        ALERTS.clear();
        // A wrong password raises exactly one alert, with the translated error title.
        logIn(login, "admin", "wrong");
        assertEquals(List.of(new Trans(model).trans("a_title_error") + "|Invalid business name or incorrect password"), ALERTS);

        // Started with lang=ur: the main window opens in Urdu.
        App.LANG_NAME = "ur";
        // The finally block resets LANG_NAME, so the language forced here does not carry into
        // later tests.
        try {
            logIn(login, "admin", "secret");
            // First login of this user: the licence agreement opens; agreeing logs in again.
            fx(() -> button(login, "Agree").fire());
            // Lets the login queued by Agree finish before the main window is checked.
            fx(() -> { });
        } finally {
            App.LANG_NAME = null;
        }
        assertTrue(model.getStageMdi().isShowing());
        assertEquals("", model.getUserId());
        assertEquals("Urdu", model.getLanguageName());
        // After login, the status column holds today's date.
        assertEquals(1, count(model, "SELECT COUNT(*) FROM tbl_expire_project WHERE status = '" + LocalDate.now() + "'"));
        // With the model now in Urdu, the province reads back as the Urdu translation of punjab.
        assertBusinessShown(model, new Trans(model).trans("punjab"));
        // Closed on the JavaFX thread so the toolkit is left with no open main window.
        fx(() -> model.getStageMdi().close());
    }

    @Test
    public void expiredBusinessIsRefused() throws Exception {
        Model model = newDatabase();
        fx(() -> new View(model).createLogin());
        Parent login = model.getStage().getScene().getRoot();
        fx(() -> hyperlink(login).fire());
        register(model, login, registerForm(login));
        try (Connection con = model.getHikariPool().getConnection()) {
            // Expiry set to yesterday, so the next login meets an expired business.
            con.createStatement().executeUpdate("UPDATE tbl_expire_project SET sub_domain_expire_date = '" + LocalDate.now().minusDays(1) + "'");
        }
        List<Integer> exits = new CopyOnWriteArrayList<>();
        // Permits everything but turns System.exit into a SecurityException and records the
        // status, so the test can go on and check what happened.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ALERTS.clear();
            logIn(login, "admin", "secret");
            fx(() -> button(login, "Agree").fire());
            fx(() -> { });
        } finally {
            // Restored in finally even when the login fails, so later code can exit normally.
            System.setSecurityManager(null);
        }
        // Exactly one exit, with status 0; the business is marked Expire and no main window was
        // made.
        assertEquals(List.of(0), exits);
        assertTrue(ALERTS.toString(), ALERTS.get(0).contains("Please Contact your service provider"));
        assertEquals(1, count(model, "SELECT COUNT(*) FROM tbl_expire_project WHERE status = 'Expire'"));
        assertEquals(null, model.getStageMdi());
    }

    /**
     * Clears ALERTS so each test reads its alerts from index 0.
     */
    private static Model newDatabase() throws Exception {
        Model model = TestDatabase.desktopModel();
        model.setLanguageName("English");
        ALERTS.clear();
        return model;
    }

    /**
     * Fields are picked by their position in tree order: 0 is the business name, 6 the NTN, 7 the
     * user name and 9 the password. The first ComboBox is the province. A change to the form's
     * layout shifts these indexes.
     */
    private static void register(Model model, Parent login, StackPane form) throws Exception {
        List<TextField> fields = find(form, TextField.class);
        fx(() -> {
            fields.get(0).setText("Ali's Shop");
            fields.get(6).setText("1234567-8");
            find(form, ComboBox.class).get(0).setValue(new Trans(model).trans("punjab"));
            fields.get(7).setText("admin");
            fields.get(9).setText("secret");
            button(form, new Trans(model).trans("save")).fire();
        });
        // A successful save takes the form out of the login's tree.
        assertFalse(find(login, StackPane.class).contains(form));
    }

    /**
     * The one-slot array lets the lambda hand out the form it builds. getBusinessDetail loads the
     * saved business into that form, whose fields are then read.
     */
    private static void assertBusinessShown(Model model, String province) throws Exception {
        NewBusinessInsert[] form = new NewBusinessInsert[1];
        fx(() -> (form[0] = new NewBusinessInsert(model)).getBusinessDetail());
        assertEquals("1234567-8", field(form[0].getView(), new Trans(model).trans("cnic_or_ntn")).getText());
        assertEquals(province, find(form[0].getView(), ComboBox.class).get(0).getValue());
    }

    private static void logIn(Parent login, String user, String password) throws Exception {
        fx(() -> {
            field(login, "User Name").setText(user);
            find(login, PasswordField.class).get(0).setText(password);
            button(login, "Login").fire();
        });
    }

    /**
     * The registration form is the StackPane carrying the form-root style class; orElseThrow fails
     * the test if it is not there.
     */
    private static StackPane registerForm(Parent login) {
        return find(login, StackPane.class).stream().filter(s -> s.getStyleClass().contains("form-root")).findFirst().orElseThrow();
    }

    /**
     * The trial link is matched by the start of its text.
     */
    private static javafx.scene.control.Hyperlink hyperlink(Parent login) {
        return find(login, javafx.scene.control.Hyperlink.class).stream()
                .filter(h -> h.getText().startsWith("Want 15 days trial")).findFirst().orElseThrow();
    }

    /**
     * Matched by prompt text; a missing field throws, which fails the test.
     */
    private static TextField field(Parent root, String prompt) {
        return find(root, TextField.class).stream().filter(t -> prompt.equals(t.getPromptText())).findFirst().orElseThrow();
    }

    /**
     * ButtonBase extends Labeled, so the cast always holds; the first button whose text equals the
     * given text wins.
     */
    private static ButtonBase button(Parent root, String text) {
        return find(root, ButtonBase.class).stream().filter(b -> text.equals(((Labeled) b).getText())).findFirst().orElseThrow();
    }

    /**
     * Depth-first and in tree order, with the node itself ahead of its descendants. A ScrollPane
     * is entered through getContent, because its content is not among its children until its skin
     * exists.
     */
    private static <T> List<T> find(Node node, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        if (node instanceof ScrollPane && ((ScrollPane) node).getContent() != null) {
            found.addAll(find(((ScrollPane) node).getContent(), type));
        } else if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /**
     * Reads column 1 of the first row; the query has to return a row, as COUNT(*) always does.
     */
    private static int count(Model model, String sql) throws Exception {
        try (Connection con = model.getHikariPool().getConnection()) {
            ResultSet rs = con.createStatement().executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Queues the job on the JavaFX thread and waits up to 60 seconds. A throw inside the job is
     * handed to done, so get throws and the test fails; a job that takes too long ends in a
     * TimeoutException.
     */
    private static void fx(Runnable job) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                job.run();
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        done.get(60, TimeUnit.SECONDS);
    }
}
