/*
 * Starts the whole application with the android emulation flag set, and checks that the splash
 * migrates a file database under a temporary home folder before the login appears. The test
 * changes static state, the App.ANDROID_EMULATE flag and the user.home property, and restores both
 * in finally. The JavaFX toolkit is started once, App.start runs on the FX thread, and the test
 * thread polls until the stage shows the expected root.
 */
package com.briverio.esalesanalyst.module.splash;

import com.briverio.databaserunner.db.desktop.DbContract;
import com.briverio.esalesanalyst.App;
import com.briverio.esalesanalyst.setting.Setting;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javafx.application.Platform;
import javafx.scene.control.ScrollPane;
import javafx.stage.Stage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SplashTest {

    /**
     * A desktop start is no android run; androidEmulate turns it into one, and App's start then
     * emulates a phone window and the splash migrates the program's own file database with the android migrations before the login opens.
     */
    @Test
    public void androidEmulationMigratesItsOwnDatabaseBeforeTheLogin() throws Exception {
        // Before the flag is set the run mode reads as desktop. After it is set, Setting reports
        // an android run, so the mode is worked out from the flag on each call.
        assertTrue(Setting.DESKTOP_RUN());
        assertFalse(Setting.ANDROID_RUN());
        String home = System.getProperty("user.home");
        // A temporary home keeps the database the splash creates out of the real user folder. The
        // old value is kept so finally can restore it.
        System.setProperty("user.home", Files.createTempDirectory("esales-home").toString());
        App.ANDROID_EMULATE = true;
        try {
            assertFalse(Setting.DESKTOP_RUN());
            assertTrue(Setting.ANDROID_RUN());
            try {
                // Platform.startup throws IllegalStateException when the toolkit is already
                // running in this JVM.
                Platform.startup(() -> { });
            } catch (IllegalStateException started) {
                // The toolkit of an earlier test class in this JVM serves.
            }
            // A one-element array lets the runLater lambda hand the stage back to the test thread,
            // since a lambda cannot assign a local variable.
            Stage[] stage = new Stage[1];
            Platform.runLater(() -> {
                Stage splash = new Stage();
                new App().start(splash);
                stage[0] = splash;
            });
            // Checks every 100 ms for up to 600 rounds, about one minute, until the stage exists
            // and its root has become a ScrollPane. The test treats that as the sign that the
            // login has replaced the splash.
            for (int i = 0; i < 600 && (stage[0] == null || !(stage[0].getScene().getRoot() instanceof ScrollPane)); i++) {
                Thread.sleep(100);
            }
            assertTrue(stage[0].getScene().getRoot() instanceof ScrollPane);
            // Opens the HSQLDB file database the splash migrated under the temporary home, using
            // the credentials from DbContract.
            try (Connection con = DriverManager.getConnection("jdbc:hsqldb:file:" + System.getProperty("user.home")
                    + "/Documents/eSales Analyst/eSales Analyst Database/eSales-Analyst", DbContract.DB_USER, DbContract.DB_PASSWORD)) {
                // No migration may be recorded as failed. "success" is quoted because HSQLDB turns
                // unquoted names to upper case, and this column name is lower case.
                ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM TBL_MIGRATIONS WHERE \"success\" = FALSE");
                rs.next();
                assertEquals(0, rs.getInt(1));
                // This query only proves the table exists with these columns; it throws if the
                // migrations did not create it.
                con.createStatement().executeQuery("SELECT user_id, agreement_version FROM tbl_license_agreement").close();
            }
            // The close is queued on the FX thread, and the test does not wait for it to finish.
            Platform.runLater(stage[0]::close);
        } finally {
            // Restores the flag and the home folder even when an assertion above fails.
            App.ANDROID_EMULATE = false;
            System.setProperty("user.home", home);
        }
    }
}
