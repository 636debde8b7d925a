/*
 * Tests the handler behind the tray's Sync Data check item against a MariaDB server. The test
 * turns sync on and off the way the menu does, on the JavaFX thread. It then polls the desktop
 * HSQLDB and the server until the expected rows appear or disappear. Before each test, the server
 * database for the test business is dropped, the handler's static migration flag is reset, and
 * test customers (ids 100 and up) are removed. Together these give each test a first sync. After
 * each test, sync is turned off if the test left it on.
 */
package com.briverio.databaserunner.module;

import com.briverio.databaserunner.RunnerDatabase;
import com.briverio.databaserunner.db.desktop.DbConnection;
import com.briverio.databaserunner.db.server.ConnectionMaria;
import com.briverio.databaserunner.db.server.ContractMaria;
import com.briverio.databaserunner.helper.Global;
import com.briverio.databaserunner.helper.Security;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sync the tray's Sync Data item runs, against this machine's MariaDB.
 */
public class OnlineDbHandlerTest {

    private final MenuItem mnuBusinessName = new MenuItem();
    private final CheckMenuItem mnuSyncData = new CheckMenuItem("Sync Data");
    /**
     * The handler writes the business name into the first item and may clear or disable the second
     * one.
     */
    private final OnlineDbHandler handler = new OnlineDbHandler(mnuBusinessName, mnuSyncData);

    @BeforeClass
    public static void startServerAndBusiness() throws Exception {
        RunnerDatabase.start();
        // Platform.startup throws IllegalStateException once the toolkit is running, so a toolkit
        // started elsewhere in the same JVM is accepted.
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // another test started the toolkit
        }
        // The sync compares this machine's serial code with the one stored in the server's
        // business row.
        Global.SERIAL_CODE = new Security().getSerialCode();
        try (Connection con = DbConnection.getConnection()) {
            // The business row is added only when the desktop has none, so reruns keep the
            // existing row.
            if (!DbConnection.csExecuteQuery(con, "SELECT NULL FROM tbl_expire_project").next()) {
                desktop("INSERT INTO tbl_expire_project (id, business_name, business_name_and_id) VALUES (1, 'Runner Test Shop', 'runnertestshop1')");
            }
        }
    }

    @Before
    public void freshServer() throws Exception {
        try (Connection con = DriverManager.getConnection(ContractMaria.DB_URL, ContractMaria.DB_USER, ContractMaria.DB_PASSWORD)) {
            con.createStatement().execute("DROP DATABASE IF EXISTS " + ContractMaria.getDbName("runnertestshop"));
        }
        // The pool is closed so later server connections are opened again after the database was
        // dropped.
        ConnectionMaria.closeHikariPool();
        // Cleared so the next sync on this handler treats the server as not yet migrated.
        OnlineDbHandler.isMigratedDatabase = false;
        Global.BUSINESS_NAME = "";
        desktop("DELETE FROM tbl_customer WHERE id >= 100");
    }

    @After
    public void syncOffAfterTest() throws Exception {
        if (mnuSyncData.isSelected()) {
            syncOff();
        }
    }

    private void syncOff() throws Exception {
        onFx(() -> {
            mnuSyncData.setSelected(false);
            handler.syncDataStateChanged();
        });
        // The handler disables the item while it works. Waiting until it is enabled again keeps
        // the next step from overlapping the shutdown.
        waitFor(() -> !mnuSyncData.isDisable());
    }

    @Test
    public void syncOnUploadsTheDesktopThenEachLaterChangeAndOffStops() throws Exception {
        desktop("INSERT INTO tbl_customer (id, name) VALUES (101, 'Before Sync')");
        syncOn();
        // On the first sync, rows that existed before sync was turned on are uploaded, along with
        // the business row carrying this machine's serial code.
        waitFor(() -> server("SELECT NULL FROM tbl_customer WHERE id = 101")
                && server("SELECT NULL FROM tbl_expire_project WHERE serial_code = '" + Global.SERIAL_CODE + "'"));
        assertEquals("Runner Test Shop", mnuBusinessName.getText());

        desktop("INSERT INTO tbl_customer (id, name) VALUES (102, 'After Sync')");
        waitFor(() -> server("SELECT NULL FROM tbl_customer WHERE id = 102"));
        desktop("UPDATE tbl_customer SET name = 'Renamed' WHERE id = 102");
        desktop("DELETE FROM tbl_customer WHERE id = 101");
        waitFor(() -> server("SELECT NULL FROM tbl_customer WHERE id = 102 AND name = 'Renamed'")
                && !server("SELECT NULL FROM tbl_customer WHERE id = 101"));

        syncOff();
        assertTrue(desktopHas("SELECT NULL FROM tbl_setting WHERE desktop_auto_sync = false"));
        desktop("INSERT INTO tbl_customer (id, name) VALUES (103, 'Sync Off')");
        // A pending log entry is added by hand, to show that even a logged change is not sent once
        // sync is off.
        desktop("INSERT INTO tbl_sync_log (update_time, effected_table_name, effected_row_id, operation, status) "
                + "VALUES (CURRENT_TIMESTAMP, 'tbl_customer', 103, 'insert', 'pending')");
        // The test proves that a row is absent, so it waits a fixed time instead of polling.
        Thread.sleep(3000);
        assertFalse(server("SELECT NULL FROM tbl_customer WHERE id = 103"));
    }

    @Test
    public void laterSyncSendsOnlyLoggedChangesUntilTheServerLosesItsLog() throws Exception {
        desktop("INSERT INTO tbl_customer (id, name) VALUES (111, 'First Sync')");
        syncOn();
        waitFor(() -> server("SELECT NULL FROM tbl_customer WHERE id = 111"));
        // Once sync_first is Done, later syncs send only the rows named in the sync log.
        waitFor(() -> desktopHas("SELECT NULL FROM tbl_setting WHERE sync_first = 'Done'"));

        serverUpdate("DELETE FROM tbl_customer WHERE id = 111");
        desktop("INSERT INTO tbl_customer (id, name) VALUES (112, 'Later Sync')");
        waitFor(() -> server("SELECT NULL FROM tbl_customer WHERE id = 112"));
        // Row 111 was deleted only on the server and has no new log entry, so it is not sent
        // again.
        assertFalse(server("SELECT NULL FROM tbl_customer WHERE id = 111"));

        serverUpdate("TRUNCATE TABLE tbl_sync_log");
        // With the server's log emptied, the whole desktop is uploaded again, and row 111 comes
        // back.
        waitFor(() -> server("SELECT NULL FROM tbl_customer WHERE id = 111"));
    }

    @Test
    public void anotherMachinesServerDataIsNeitherClearedNorSyncedTo() throws Exception {
        desktop("INSERT INTO tbl_customer (id, name) VALUES (121, 'Synced')");
        syncOn();
        waitFor(() -> server("SELECT NULL FROM tbl_customer WHERE id = 121"));
        syncOff();
        // The server's business row now belongs to another machine's serial code.
        serverUpdate("UPDATE tbl_expire_project SET serial_code = 'ANOTHERMACHINE00'");

        desktop("INSERT INTO tbl_customer (id, name) VALUES (122, 'Not Synced')");
        syncOn();
        // syncOn returns only after the FX call has run, so the item is already unchecked when the
        // sync is refused.
        assertFalse(mnuSyncData.isSelected());
        Thread.sleep(3000);
        assertTrue(server("SELECT NULL FROM tbl_customer WHERE id = 121"));
        assertFalse(server("SELECT NULL FROM tbl_customer WHERE id = 122"));
    }

    private void syncOn() throws Exception {
        onFx(() -> {
            mnuSyncData.setSelected(true);
            handler.syncDataStateChanged();
        });
    }

    private static void desktop(String sql) throws Exception {
        // The update's connection is closed after the update runs.
        PreparedStatement ps = DbConnection.prepareStatement(sql);
        ps.executeUpdate();
        ps.getConnection().close();
    }

    /**
     * Any error counts as false, so waitFor keeps polling instead of failing on a passing error.
     */
    private static boolean desktopHas(String sql) {
        try (Connection con = DbConnection.getConnection()) {
            return DbConnection.csExecuteQuery(con, sql).next();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns false while the server database is missing or unreachable, for example just after it
     * was dropped.
     */
    private static boolean server(String sql) {
        try (Connection con = ConnectionMaria.getConnection()) {
            return ConnectionMaria.csExecuteQuery(con, sql).next();
        } catch (Exception ex) {
            return false;
        }
    }

    private static void serverUpdate(String sql) throws Exception {
        try (Connection con = ConnectionMaria.getConnection()) {
            con.createStatement().executeUpdate(sql);
        }
    }

    private static void onFx(Runnable runnable) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The runnable runs on the FX thread. The finally block counts the latch down even if the
        // runnable throws, so the wait ends in either case.
        Platform.runLater(() -> {
            try {
                runnable.run();
            } finally {
                done.countDown();
            }
        });
        // The test fails if the FX thread has not run the task within 60 seconds.
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is polled every 200 ms, for at most 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }
}
