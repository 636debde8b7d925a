/*
 * Tests the database runner against a live HSQLDB server and its backup routine. The server is
 * started and migrated once, through RunnerDatabase, before any test runs. The first test checks
 * that no migration failed, that exactly one settings row exists, and that the database files are
 * in the folder set through the system property. The backup tests check that an archive is written
 * and that at most fifteen archives stay in the folder.
 */
package com.briverio.databaserunner;

import com.briverio.databaserunner.db.DBInfo;
import com.briverio.databaserunner.db.desktop.DbConnection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        RunnerDatabase.start();
    }

    @Test
    public void serverAnswersOnItsPortWithTheDesktopSchemaMigratedIntoTheSetFolder() throws Exception {
        try (Connection con = DbConnection.getConnection()) {
            // The column name is quoted so it is matched in lower case, not turned to upper case.
            ResultSet rs = DbConnection.csExecuteQuery(con, "SELECT COUNT(*) AS failed FROM tbl_migrations WHERE \"success\" = false");
            rs.next();
            assertEquals(0, rs.getInt("failed"));
            rs = DbConnection.csExecuteQuery(con, "SELECT COUNT(*) AS settings FROM tbl_setting");
            rs.next();
            assertEquals(1, rs.getInt("settings"));
        }
        // RunnerDatabase.start sets this property to a new temporary folder.
        String folder = System.getProperty("esales.db.folder");
        assertTrue(new File(folder, DBInfo.DB_NAME + ".script").exists());
    }

    @Test
    public void backupWritesAnArchiveIntoTheFolderAndKeepsAtMostFifteen() throws Exception {
        File folder = Files.createTempDirectory("esales-backup").toFile();
        // Fifteen files that are already there, plus the new archive, would make sixteen. The
        // count of fifteen below therefore shows that one file was removed.
        for (int i = 0; i < 15; i++) {
            new File(folder, "old-" + i + ".tar.gz").createNewFile();
        }
        App.backup(folder);
        File[] files = folder.listFiles();
        assertEquals(15, files.length);
        File archive = null;
        for (File file : files) {
            if (file.getName().startsWith("eSales-Analyst-")) {
                archive = file;
            }
        }
        assertTrue(archive != null && archive.length() > 0);
    }

    @Test
    public void backupDeletesTheOldestArchiveWhenFifteenAreKept() throws Exception {
        File folder = Files.createTempDirectory("esales-backup").toFile();
        for (int i = 0; i < 15; i++) {
            new File(folder, "eSales-Analyst-" + i + ".tar.gz").createNewFile();
        }
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Each file is dated i hours back: files[0] is the newest, and files[14], at 14 ×
            // 3600000 ms, is fourteen hours old and is the one backup must delete.
            files[i].setLastModified(System.currentTimeMillis() - i * 3600000L);
        }
        App.backup(folder);
        assertTrue(files[0].exists());
        assertFalse(files[14].exists());
    }
}
