/*
 * Tests the main window's Sync Data check item in Android emulation, between a MariaDB server
 * database and the phone's own database. The server database for BUSINESS is dropped, migrated and
 * seeded; the phone database is migrated; then the main window is opened twice on new stages, the
 * second time to check what the setting remembered. Rows arriving on the phone are polled through
 * phone and waitFor. The static flags App.ANDROID_EMULATE and Global.BUSINESS_NAME are set for the
 * run, and the finally block clears the emulation flag and unticks sync.
 */
package com.briverio.esalesanalyst.module.mdi;

import com.briverio.databaserunner.db.desktop.SQL;
import com.briverio.databaserunner.db.server.ConnectionMaria;
import com.briverio.databaserunner.db.server.ContractMaria;
import com.briverio.databaserunner.helper.Global;
import com.briverio.esalesanalyst.App;
import com.briverio.esalesanalyst.TestDatabase;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AndroidSyncDataTest {

    /**
     * Names the server database through ContractMaria.getDbName and the phone's login business;
     * the business id is this name plus "1".
     */
    private static final String BUSINESS = "androidsynctest";

    /**
     * The phone's main window as the login opens it, over a freshly migrated phone database and a
     * server database the runner migrated: Sync Data is on while the phone has no setting row and
     * pulls the server's logged rows (one of them a tbl_module row the phone's own migrations
     * made); unticked it pulls nothing more and the next start remembers that; ticked again it
     * pulls the rest.
     */
    @Test
    public void syncDataPullsServerChangesWhileTickedAndTheNextStartRemembersIt() throws Exception {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException started) {
            // The toolkit of an earlier test class in this JVM serves.
        }
        Platform.setImplicitExit(false);
        try (Connection con = DriverManager.getConnection(ContractMaria.DB_URL, ContractMaria.DB_USER, ContractMaria.DB_PASSWORD)) {
            // Dropping first means the run starts from an empty server database.
            con.createStatement().execute("DROP DATABASE IF EXISTS " + ContractMaria.getDbName(BUSINESS));
        }
        Global.BUSINESS_NAME = BUSINESS;
        ConnectionMaria.getConnection().close();
        new SQL().dbMigrateServer();
        // Server rows to be pulled. Module 20 already exists on the phone from its own migrations,
        // and customer 1 is logged before sync is unticked.
        server("INSERT INTO tbl_module (id, module_name) VALUES (20, 'Bank & Bank Statement')");
        server("INSERT INTO tbl_setting (id) VALUES (1)");
        server("INSERT INTO tbl_customer (id, name) VALUES (1, 'Before Untick')");

        // Cleared in finally, so later tests do not run in emulation.
        App.ANDROID_EMULATE = true;
        Model model = TestDatabase.emptyModel();
        CheckMenuItem syncData = null;
        try {
            // Builds the phone's tables before the session values are set the way the login sets
            // them.
            new com.briverio.esalesanalyst.db.SQL(model).dbMigrateAndroid();
            model.setLoginBusinessName(BUSINESS);
            model.setBusinessId(BUSINESS + "1");
            model.setLanguageName("English");
            model.setUserId("");
            model.setUserName("admin");

            syncData = openMdi(model);
            // With no setting row on the phone, Sync Data starts ticked.
            assertTrue(fx(syncData::isSelected));
            // waitFor polls, because the pull happens in the background.
            waitFor(() -> phone(model, "SELECT NULL FROM tbl_customer WHERE id = 1"));
            assertTrue(phone(model, "SELECT NULL FROM tbl_module WHERE id = 20 AND module_name = 'Bank & Bank Statement'"));

            CheckMenuItem ticked = syncData;
            fx(() -> ticked.setSelected(false));
            // Unticking writes android_auto_sync = FALSE straight away.
            assertTrue(phone(model, "SELECT NULL FROM tbl_setting WHERE android_auto_sync = FALSE"));
            // The sleeps let a pull already under way end before customer 2 is added, then leave 3
            // seconds in which no pull may bring it.
            Thread.sleep(1000);
            server("INSERT INTO tbl_customer (id, name) VALUES (2, 'After Untick')");
            Thread.sleep(3000);
            assertFalse(phone(model, "SELECT NULL FROM tbl_customer WHERE id = 2"));

            syncData = openMdi(model);
            // The second window reads the saved FALSE and opens unticked; ticking again pulls
            // customer 2 and saves TRUE.
            assertFalse(fx(syncData::isSelected));
            CheckMenuItem unticked = syncData;
            fx(() -> unticked.setSelected(true));
            waitFor(() -> phone(model, "SELECT NULL FROM tbl_customer WHERE id = 2"));
            assertTrue(phone(model, "SELECT NULL FROM tbl_setting WHERE android_auto_sync = TRUE"));
        } finally {
            // Unticks the last item so syncing stops once the test ends.
            if (syncData != null) {
                CheckMenuItem last = syncData;
                fx(() -> last.setSelected(false));
            }
            App.ANDROID_EMULATE = false;
        }
    }

    /**
     * Opens the main window on a new stage as the login does, once its deferred start has run, and
     * gives its Sync Data item.
     */
    private static CheckMenuItem openMdi(Model model) throws Exception {
        fx(() -> {
            // A new stage on each call, so the second open does not reuse the first window.
            model.setStage(new Stage());
            // As App starts androidEmulate: a phone-sized window.
            new PlatformSpecific().emulateOrientationChanged(model.getStage(), 355, 620);
            new View(model).createMdi(model.getStage());
        });
        // An empty job, so the main window's deferred start, queued while it was created, has run
        // before the menus are searched.
        fx(() -> null);
        return fx(() -> {
            // Takes the first CheckMenuItem found in any menu button, in tree order, as the Sync
            // Data item.
            for (MenuButton menu : find(model.getStageMdi().getScene().getRoot())) {
                for (MenuItem item : menu.getItems()) {
                    if (item instanceof CheckMenuItem) {
                        return (CheckMenuItem) item;
                    }
                }
            }
            throw new AssertionError("no Sync Data item");
        });
    }

    /**
     * Stops at a MenuButton without looking inside it, and otherwise descends depth-first through
     * the children.
     */
    private static List<MenuButton> find(Node node) {
        List<MenuButton> found = new ArrayList<>();
        if (node instanceof MenuButton) {
            found.add((MenuButton) node);
        } else if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                found.addAll(find(child));
            }
        }
        return found;
    }

    private static void server(String sql) throws Exception {
        try (Connection con = ConnectionMaria.getConnection()) {
            con.createStatement().executeUpdate(sql);
        }
    }

    /**
     * True when the query returns at least one row. Any exception counts as false, so waitFor
     * keeps polling instead of failing.
     */
    private static boolean phone(Model model, String sql) {
        try (Connection con = model.getHikariPool().getConnection()) {
            return con.createStatement().executeQuery(sql).next();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Wraps the Runnable as a Callable that returns null.
     */
    private static void fx(Runnable job) throws Exception {
        fx(() -> {
            job.run();
            return null;
        });
    }

    /**
     * Runs the job on the JavaFX thread, waits up to 60 seconds for its result, and passes on any
     * throw through get.
     */
    private static <T> T fx(Callable<T> job) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                done.complete(job.call());
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        return done.get(60, TimeUnit.SECONDS);
    }

    /**
     * Polls every 200 ms and fails with "timed out" once 60 seconds have passed.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }
}
