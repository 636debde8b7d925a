package com.briverio.databaserunner;

import com.briverio.databaserunner.db.DBHandler;
import com.briverio.databaserunner.db.desktop.SQL;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * The runner's HSQLDB server on port 9001 over a temporary folder with a fresh key, started and
 * migrated once per test JVM the way App starts it.
 */
public final class RunnerDatabase {

    /**
     * Guarded by the synchronized start, so every test class in the JVM shares one server.
     */
    private static boolean started;

    private RunnerDatabase() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // A throwaway in-memory HSQLDB generates a fresh AES key with CRYPT_KEY. The key and the
        // folder are set as properties before the server starts and migrates.
        try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:cryptkey", "SA", "")) {
            ResultSet rs = con.createStatement().executeQuery("CALL CRYPT_KEY('AES', null)");
            rs.next();
            System.setProperty("esales.db.cryptKey", rs.getString(1));
        }
        System.setProperty("esales.db.folder", Files.createTempDirectory("esales-runner").toString());
        // DBHandler writes its error log under logs/ in the working directory.
        new File("logs").mkdirs();
        new DBHandler().databaseServer();
        new SQL().dbMigrateDesktop();
        // Set only after migration succeeds, so a failed start is tried again by the next caller.
        started = true;
    }
}
