/*
 * Checks backup and restore end to end on a model from AdminTestKit. One test writes a marker
 * user, makes a local archive with BackupDetail, checks the tbl_backup row and the screen's table,
 * then restores the archive through Navbar.restoreBackup into an empty folder named by
 * esales.db.folder and reads the marker back over a direct HSQLDB connection. Another restores a
 * file that is not an archive and expects no alert. The last starts an online backup against the
 * local socket from onlineSite and expects one error, no archive left in the temp folder and no
 * tbl_backup row.
 */
package com.briverio.esalesanalyst.module.backup;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.execute;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.field;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.fx;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.model;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.onlineSite;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.databaserunner.db.desktop.DbContract;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.mdi.Navbar;
import com.jfoenix.controls.JFXButton;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.control.TableView;

import org.junit.Test;

public class BackupTest {

    @Test
    public void backupArchiveIsListedAndRestoresIntoAnEmptyDatabaseFolder() throws Exception {
        Model model = model();
        // A user with a distinct full name marks the data, so the restored copy can be told apart
        // from a freshly made schema.
        execute(model, "INSERT INTO tbl_user (name, password, role, business_id, full_name) VALUES ('cashier', 'pw', '', '1', 'Kept In Backup')");
        File folder = Files.createTempDirectory("esales-backup").toFile();

        fx(() -> new BackupDetail(model).createBackup(folder));
        // Archives are recognised by the eSales-Analyst- prefix and .tar.gz suffix; exactly one
        // must have been made.
        File[] archives = folder.listFiles((dir, name) -> name.startsWith("eSales-Analyst-") && name.endsWith(".tar.gz"));
        assertEquals(1, archives.length);
        // The row must record Offline with the archive's file name; rows returns nested lists,
        // compared here by their string form.
        assertEquals("[[Offline, " + archives[0].getName() + "]]", rows(model, "SELECT status, file_name FROM tbl_backup").toString());
        // A new BackupDetail loads tbl_backup into its table, which must show the one row.
        BackupDetail listed = fx(() -> new BackupDetail(model));
        assertEquals(1, ((TableView<?>) field(listed, "tblBackup")).getItems().size());

        File emptied = Files.createTempDirectory("esales-restored").toFile();
        // The restore target is taken from this property; the folder starts empty.
        System.setProperty("esales.db.folder", emptied.getPath());
        Navbar.restoreBackup(model, archives[0]);
        // ifexists=true makes HSQLDB refuse to create a new database, so a successful connection
        // shows the restore wrote one into the folder.
        try (Connection con = DriverManager.getConnection("jdbc:hsqldb:file:" + emptied.getPath() + "/eSales-Analyst;ifexists=true",
                DbContract.DB_USER, DbContract.DB_PASSWORD)) {
            ResultSet rs = con.createStatement().executeQuery("SELECT full_name FROM tbl_user WHERE name = 'cashier'");
            assertTrue(rs.next());
            assertEquals("Kept In Backup", rs.getString(1));
            // SHUTDOWN closes the file database and releases its lock before the test ends.
            con.createStatement().execute("SHUTDOWN");
        }
    }

    @Test
    public void aFileThatIsNoBackupIsNotReportedRestored() throws Exception {
        Model model = model();
        // The name fits the backup pattern but the content is plain text.
        File notABackup = new File(Files.createTempDirectory("esales-backup").toFile(), "eSales-Analyst-1.tar.gz");
        Files.writeString(notABackup.toPath(), "not an archive");
        System.setProperty("esales.db.folder", Files.createTempDirectory("esales-restored").toString());
        ALERTS.clear();
        Navbar.restoreBackup(model, notABackup);
        // An empty fx call waits for anything restoreBackup queued on the FX thread, so a late
        // alert is seen before ALERTS is checked.
        fx(() -> { });
        assertTrue(ALERTS.toString(), ALERTS.isEmpty());
    }

    @Test
    public void onlineBackupGoesUpToTheGoogleSignInAndRecordsNothingWithoutIt() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        // onlineSite counts the connection checks it receives in checks; esales.online.url is
        // cleared and the socket closed in finally.
        ServerSocket site = onlineSite(checks);
        try {
            Model model = model();
            BackupDetail backup = fx(() -> new BackupDetail(model));
            fx(() -> ((JFXButton) field(backup, "btnBackupOnline")).fire());
            File temp = new File(System.getProperty("java.io.tmpdir"));
            // Waits up to 30 seconds, 100 ms at a time, until an alert has arrived and no
            // eSales-Analyst- file is left in the temp folder.
            for (int i = 0; i < 300 && (ALERTS.isEmpty() || temp.list((dir, name) -> name.startsWith("eSales-Analyst-")).length > 0); i++) {
                Thread.sleep(100);
            }
            fx(() -> { });
            // The connection check reached this machine, so the error is the Drive sign-in's; the
            // archive made for the upload is gone again.
            assertTrue(checks.get() > 0);
            // Exactly one alert, of the error kind, is expected, and no tbl_backup row may be
            // written.
            assertTrue(ALERTS.toString(), ALERTS.size() == 1 && ALERTS.get(0).startsWith("error|"));
            assertEquals(0, temp.list((dir, name) -> name.startsWith("eSales-Analyst-")).length);
            assertTrue(rows(model, "SELECT id FROM tbl_backup").isEmpty());
        } finally {
            System.clearProperty("esales.online.url");
            site.close();
        }
    }
}
