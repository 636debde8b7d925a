/*
 * Opens the main MDI window on a seeded desktop database as the administrator, then fires each
 * button of its left-hand navigation pane on the JavaFX thread, one after the other. A recording
 * proxy answers AlertDialogService calls, and a root-logger handler watches for SEVERE records.
 * Both add to one failures list, tagged with the caption held in current. An exception from a
 * fire, or an alert or severe log while the entries open, fails the test, and the assertion
 * message lists every failure.
 */
package com.briverio.esalesanalyst.module.mdi;

import com.briverio.esalesanalyst.TestDatabase;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.view.View;

import com.gluonhq.attach.util.Services;
import com.gluonhq.attach.util.impl.ServiceFactory;
import com.gluonhq.charm.down.plugins.AlertDialogService;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MdiTest {

    /**
     * The main window as the login opens it for the administrator: every Navbar entry opens its
     * screen without an exception or a logged error. Restore and the financial closings open
     * dialogs of their own (file chooser, confirmations) and are left out.
     */
    @Test
    public void everyNavbarEntryOpensItsScreen() throws Exception {
        // Platform.startup throws IllegalStateException when the toolkit is already running in
        // this JVM.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException started) {
            // The toolkit of an earlier test class in this JVM serves.
        }
        // Keeps the toolkit alive after the MDI stage is closed, so later fx calls in this JVM
        // still run.
        Platform.setImplicitExit(false);
        Model model = TestDatabase.desktopModel();
        try (Connection con = model.getHikariPool().getConnection()) {
            // The business row's dates come from LocalDate.now(), so the row is current on any
            // run. Its business_name_and_id matches the business id set on the model below and the
            // user's business_id.
            con.createStatement().executeUpdate("INSERT INTO tbl_expire_project (id, business_name, business_name_and_id, "
                    + "sub_domain_create_date, sub_domain_expire_date, status) VALUES (1, 'Test Shop', 'testshop1', '"
                    + LocalDate.now() + "', '" + LocalDate.now().plusDays(15) + "', '" + LocalDate.now() + "')");
            con.createStatement().executeUpdate("INSERT INTO tbl_user (id, name, password, role, business_id, full_name) "
                    + "VALUES (1, 'admin', 'secret', 'Administrator', 'testshop1', 'Admin')");
        }
        model.setBusinessId("testshop1");
        model.setBusinessName("testshop");
        model.setLanguageName("English");
        model.setUserId("");
        model.setUserName("admin");
        model.setFullName("Admin");
        // The stage is created and the MDI is built on the JavaFX thread, and fx blocks until that
        // is done, so the window exists for the lookup below.
        fx(() -> {
            Stage login = new Stage();
            model.setStage(login);
            new View(model).createMdi(login);
        });
        List<Button> entries = new ArrayList<>();
        // Takes the first BorderPane under the MDI root and collects every Button in its left
        // region, in depth-first order, including the contents of ScrollPanes.
        fx(() -> entries.addAll(find(((BorderPane) find(model.getStageMdi().getScene().getRoot(), BorderPane.class).get(0)).getLeft(), Button.class)));

        List<String> failures = new CopyOnWriteArrayList<>();
        // A one-element array, so the lambdas below, which need effectively final captures, can
        // see the caption of the entry being opened.
        String[] current = {""};
        AlertDialogService alerts = (AlertDialogService) Proxy.newProxyInstance(MdiTest.class.getClassLoader(),
                new Class<?>[]{AlertDialogService.class}, (proxy, method, args) -> {
                    // Only calls with two or more arguments are recorded, as "caption: alert
                    // first|second".
                    if (args != null && args.length > 1) {
                        failures.add(current[0] + ": alert " + args[0] + "|" + args[1]);
                    }
                    // Boolean methods answer false, so confirmations are declined; every other
                    // method returns null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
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
        Handler errors = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Records SEVERE and above from any logger whose records reach the root logger,
                // using the attached throwable if there is one and the message otherwise.
                if (record.getLevel().intValue() >= Level.SEVERE.intValue()) {
                    failures.add(current[0] + ": " + (record.getThrown() != null ? record.getThrown() : record.getMessage()));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Installed after the window is built, so only errors raised while the entries open are
        // counted.
        Logger.getLogger("").addHandler(errors);
        try {
            for (Button entry : entries) {
                current[0] = entry.getText();
                if (List.of("Restore", "Financial Closing", "View Financial Closing").contains(entry.getText())) {
                    continue;
                }
                try {
                    // The empty job queues behind anything the handler posted with runLater, so it
                    // waits for that work. A failure arrives as an ExecutionException and its
                    // cause is recorded; a 60-second timeout records a null cause.
                    fx(entry::fire);
                    fx(() -> { });
                } catch (Exception ex) {
                    failures.add(entry.getText() + ": " + ex.getCause());
                }
            }
        } finally {
            // Removed even when an entry fails, because the handler would otherwise stay on the
            // root logger for the rest of the JVM.
            Logger.getLogger("").removeHandler(errors);
            fx(() -> model.getStageMdi().close());
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    /**
     * Pre-order search: the node itself first, then its descendants. A ScrollPane is searched
     * through getContent instead of its children, which belong to the pane's skin.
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
     * Runs job on the JavaFX thread and blocks the caller for up to 60 seconds, rethrowing any
     * failure wrapped in ExecutionException. Called on the JavaFX thread itself, it would wait for
     * a job queued behind it and time out.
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
