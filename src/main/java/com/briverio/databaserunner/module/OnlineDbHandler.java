/*
 * Drives synchronization of a local database with an online server database reached through
 * ConnectionMaria, and registers business details in a separate store database. Toggling the sync
 * check item saves the choice locally, then either stops the worker thread and clears the local
 * sync log, or checks the server's business table and serial code, truncates server tables when
 * needed, and starts autoSyncData. autoSyncData runs a background Task that records the first-sync
 * status locally, migrates the server schema if it is absent, then calls syncData. When the task
 * ends, it starts again while the item stays selected. The business identity is loaded once into
 * the Global statics and read by the other checks.
 */
package com.briverio.databaserunner.module;

import com.briverio.databaserunner.db.desktop.DbConnection;
import com.briverio.databaserunner.db.desktop.SQL;
import com.briverio.databaserunner.db.server.ConnectionMaria;
import com.briverio.databaserunner.db.server.ContractMaria;
import com.briverio.databaserunner.db.server.SyncAllDataToServer;
import com.briverio.databaserunner.db.server.SyncDataToServer;
import com.briverio.databaserunner.db.server.estore.ConnectionEStore;
import com.briverio.databaserunner.helper.Global;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class OnlineDbHandler {

    /**
     * syncData reads this static flag to choose between migrating the server schema and uploading
     * data; no code in this class assigns it.
     */
    public static boolean isMigratedDatabase = false;
    /**
     * Holds the most recently started sync worker, which syncDataStateChanged interrupts when
     * syncing is turned off.
     */
    private Thread thread;
    private final MenuItem mnuBusinessName;
    private final CheckMenuItem mnuSyncData;
    /**
     * Limits the serial mismatch warning to one showing per enable: each enable resets it to true,
     * and the first alert sets it to false.
     */
    private boolean isShowAlert = true;

    /**
     * The first item displays the business name; the second is the sync toggle, whose selected
     * state keeps the sync loop going.
     */
    public OnlineDbHandler(MenuItem mnuBusinessName, CheckMenuItem mnuSyncData) {
        this.mnuBusinessName = mnuBusinessName;
        this.mnuSyncData = mnuSyncData;
    }

    /**
     * Handles a toggle of the sync check item and reads its selected state after the change.
     */
    public void syncDataStateChanged() {
        //============ upload into tbl_setting
        try {
            // The new toggle state is saved first in both branches; a failure is only logged, and
            // the rest still runs.
            PreparedStatement ps = DbConnection.prepareStatement("UPDATE tbl_setting SET desktop_auto_sync=?");
            ps.setBoolean(1, mnuSyncData.isSelected());
            ps.executeUpdate();
            // Closes the connection reached through the statement; the statement is not closed
            // separately.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        if (!mnuSyncData.isSelected()) {     // if mnuSyncData is unselected
            // The item stays disabled until the running task ends, when its success or failure
            // handler enables it again.
            mnuSyncData.setDisable(true);           // disabling mnuSyncData   
            if (thread != null) {
                // Interrupting only requests a stop; the task's completion handlers still run and,
                // because the item is now unselected, start no new round.
                thread.interrupt();                 // stoping thread
            }
            //============ delete all data from tbl_sync_log
            try {
                // Empties the local tbl_sync_log table when syncing is switched off.
                PreparedStatement ps = DbConnection.prepareStatement("DELETE FROM tbl_sync_log");
                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {                                // if mnuSyncData is selected
            // Loads the business identity into Global if it is not yet loaded; the result is
            // ignored, but checkOnlineBusiness needs a non-empty BUSINESS_NAME.
            getLocalBusinessInfo();
            // Re-arms the one-time serial mismatch warning for this enable.
            isShowAlert = true;
            // True only when the server schema already has a tbl_expire_project table; otherwise
            // sync starts directly with no truncation.
            if (checkOnlineBusiness()) { // if Business is already exist in another PC or server
                //============ check in datbase if database is synchronized with another PC
                try (Connection con = ConnectionMaria.getConnection()) {
                    ResultSet rs = ConnectionMaria.csExecuteQuery(con, "SELECT NULL FROM tbl_expire_project");
                    // A row in the server's tbl_expire_project means a business is registered
                    // there, so the local serial code must match before server data is wiped.
                    if (rs.next()) {
                        if (isOnlineSerialKeyMatches()) {
                            //============ truncate data in online datasource
                            try (Connection con1 = ConnectionMaria.getConnection()) {
                                Statement stmt = con1.createStatement();
                                // Builds one TRUNCATE command per base table in the configured
                                // schema and excludes tbl_migrations, so the migration record
                                // survives; for example, tables tbl_a and tbl_b yield two batched
                                // commands.
                                ResultSet rs1 = ConnectionMaria.csExecuteQuery(con1, "SELECT CONCAT('TRUNCATE TABLE ', table_name) AS truncateCommand "
                                        + "FROM information_schema.tables "
                                        + "WHERE table_schema = '" + ContractMaria.getDbName() + "' AND table_type = 'BASE TABLE'"
                                        + " AND table_name NOT IN ('tbl_migrations')");
                                while (rs1.next()) {
                                    stmt.addBatch(rs1.getString("truncateCommand"));
                                }
                                // Runs all truncations in one batch; a failure is logged, and sync
                                // still starts.
                                stmt.executeBatch();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Starts the upload loop against the emptied server tables.
                            autoSyncData();
                        } else {
                            // On a serial mismatch the item is unchecked and no sync runs;
                            // isOnlineSerialKeyMatches has already queued the warning.
                            mnuSyncData.setSelected(false);
                        }
                    } else {
                        //============ truncate data in online datasource
                        try (Connection con1 = ConnectionMaria.getConnection()) {
                            Statement stmt = con1.createStatement();
                            // An empty server business table needs no serial check: the server
                            // tables are wiped the same way, and sync starts.
                            ResultSet rs1 = ConnectionMaria.csExecuteQuery(con1, "SELECT CONCAT('TRUNCATE TABLE ', table_name) AS truncateCommand "
                                    + "FROM information_schema.tables "
                                    + "WHERE table_schema = '" + ContractMaria.getDbName() + "' AND table_type = 'BASE TABLE'"
                                    + " AND table_name NOT IN('tbl_migrations')");
                            while (rs1.next()) {
                                stmt.addBatch(rs1.getString("truncateCommand"));
                            }
                            stmt.executeBatch();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        autoSyncData();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // With no business table online, or no local business name, sync starts without
                // truncating anything.
                autoSyncData();
            }
        }
    }

    /**
     * Runs one sync round on a new daemon thread, and through its completion handlers starts the
     * next round while the check item stays selected, forming a loop with no pause in this class.
     */
    public void autoSyncData() {
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                // When the local tbl_expire_project has no row, the round does nothing; the task
                // still succeeds, and another round is started.
                if (getLocalBusinessInfo()) { // for setting Global.BUSINESS_NAME
                    //============ check online database migration status
                    try (Connection con1 = ConnectionMaria.getConnection()) {
                        // The presence of tbl_migrations in the server schema is treated as the
                        // server schema being migrated.
                        ResultSet rs1 = ConnectionMaria.csExecuteQuery(con1, "SELECT null FROM information_schema.tables WHERE table_schema = '" + ContractMaria.getDbName() + "' AND table_name = 'tbl_migrations'");
                        if (rs1.next()) {
                            //============ check in sync_log for data
                            try (Connection con2 = ConnectionMaria.getConnection()) {
                                // Any row in the server's tbl_sync_log marks the first full upload
                                // as done.
                                ResultSet rs2 = ConnectionMaria.csExecuteQuery(con2, "SELECT null FROM tbl_sync_log");
                                if (rs2.next()) {
                                    //============ update tbl_setting sync_first status
                                    try (Connection con = DbConnection.getConnection()) {
                                        // Matches a sync_first that is null or empty, so 'Done' is
                                        // written only then and an existing value is left as is.
                                        ResultSet rs3 = DbConnection.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE NULLIF(sync_first, '') IS NULL");
                                        if (rs3.next()) {
                                            PreparedStatement ps = DbConnection.prepareStatement("UPDATE tbl_setting SET sync_first = 'Done'");
                                            ps.executeUpdate();
                                            ps.getConnection().close();
                                        }
                                    }
                                } else { // if no data in sync_log
                                    // An empty server sync log resets sync_first, so syncData
                                    // uploads all data again.
                                    PreparedStatement ps = DbConnection.prepareStatement("UPDATE tbl_setting SET sync_first = null");
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                }
                            }
                        } else { // if database not migrated
                            //============ update tbl_setting sync_first status
                            PreparedStatement ps = DbConnection.prepareStatement("UPDATE tbl_setting SET sync_first = null");
                            // With no tbl_migrations on the server, the first-sync status is reset
                            // and the server schema is migrated before syncData runs.
                            ps.executeUpdate();
                            ps.getConnection().close();
                            //============ database migrating on server
                            new SQL().dbMigrateServer();
                        }
                    }
                    // Runs after every path above, including right after a fresh migration; SQL
                    // exceptions from the checks propagate out of call, skip this, and fail the
                    // task.
                    syncData();
                }
                return null;
            }
        };
        // Both handlers run on the JavaFX application thread; each re-enables the item and starts
        // the next round only if syncing is still selected.
        task.setOnSucceeded(event -> {
            mnuSyncData.setDisable(false);       // enabling mnuSyncData
            if (mnuSyncData.isSelected()) {
                autoSyncData();
            }
        });
        task.setOnFailed(event -> {
            mnuSyncData.setDisable(false);       // enabling mnuSyncData
            // Prints the failure and then retries at once while syncing is selected.
            task.getException().printStackTrace(System.err);
            if (mnuSyncData.isSelected()) {
                autoSyncData();
            }
        });
        // Replaces the previous reference, so only the latest thread can be interrupted.
        thread = new Thread(task);
        // Daemon, so a running sync does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Chooses the round's work: migrate the server schema while isMigratedDatabase is false;
     * otherwise upload changes after the first sync, or all data before it.
     */
    private void syncData() {
        //============ check in local database for data
        try (Connection con = DbConnection.getConnection()) {
            // A 'Done' value means the first full upload has already happened.
            ResultSet rs = DbConnection.csExecuteQuery(con, "SELECT sync_first FROM tbl_setting WHERE sync_first = 'Done'");
            if (rs.next()) {
                try (Connection con1 = ConnectionMaria.getConnection()) {
                    ResultSet rs1 = ConnectionMaria.csExecuteQuery(con1, "SELECT NULL FROM tbl_expire_project");
                    // With a business row on the server, the upload needs a matching serial code;
                    // on a mismatch this round does nothing.
                    if (rs1.next()) {
                        if (isOnlineSerialKeyMatches()) {
                            // check online database migration status
                            if (!isMigratedDatabase) {
                                //============ database Migrating on server
                                new SQL().dbMigrateServer();
                            } else {
                                //============ store data into database
                                new SyncDataToServer();
                            }
                        }
                    } else {
                        // check online database migration status
                        if (!isMigratedDatabase) {
                            //============ database migrating on server
                            new SQL().dbMigrateServer();
                        } else {
                            //============ store all data into database
                            new SyncAllDataToServer().migrate();
                        }
                    }
                }
            } else {
                // check online database migration status
                if (!isMigratedDatabase) {
                    //============ database migrating on server
                    new SQL().dbMigrateServer();
                } else {
                    //============ store all data into database
                    new SyncAllDataToServer().migrate();
                }
            }
        } catch (SQLException ex) {
            // Errors are logged, and the round ends normally, so the loop continues.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the business id and name from the local tbl_expire_project into Global once; later
     * calls return true at once while BUSINESS_NAME is non-empty. Returns false only when the
     * table has no row; an SQL error is logged and still yields true.
     */
    public boolean getLocalBusinessInfo() {
        if (Global.BUSINESS_NAME.isEmpty()) {
            try {
                try (Connection con = DbConnection.getConnection()) {
                    ResultSet rs = DbConnection.csExecuteQuery(con, "SELECT business_name_and_id, business_name FROM tbl_expire_project");

                    if (rs.next()) {
                        Global.BUSINESS_ID = rs.getString("business_name_and_id");
                        // Keeps only ASCII letters and digits, lower-cased; for example, "Bright
                        // Store #1" becomes "brightstore1". A name with no letters or digits
                        // leaves BUSINESS_NAME empty, so every call queries again.
                        Global.BUSINESS_NAME = rs.getString("business_name").replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
                        // The menu shows the raw name, not the cleaned one.
                        mnuBusinessName.setText(rs.getString("business_name"));
                    } else {
                        System.out.println("No data found");
                        return false;
                    }
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                return true;
            }
        }
        return true;
    }

    /**
     * Returns true only when a server tbl_expire_project row has the local serial code. Otherwise
     * it queues a warning dialog on the JavaFX thread, at most once until isShowAlert is reset,
     * and returns false. SQL errors are rethrown unchecked.
     */
    boolean isOnlineSerialKeyMatches() {
        try (Connection con1 = ConnectionMaria.getConnection()) {
            ResultSet rs2 = ConnectionMaria.csExecuteQuery(con1, "SELECT NULL FROM tbl_expire_project WHERE serial_code = '" + Global.SERIAL_CODE + "'");
            if (rs2.next()) {
                return true;
            } else {
                if (isShowAlert) {
                    Platform.runLater(() -> {
                        Alert alert = new Alert(Alert.AlertType.WARNING);
                        alert.setTitle("Sync data failed - Database Runner");
                        alert.setHeaderText(null);
                        alert.setContentText("Database can't be synchronized to online Datasource because you are trying to upload through a different PC.");
                        // The icon resource must exist, or requireNonNull throws inside the
                        // runLater callback.
                        Image iconImage = new Image(Objects.requireNonNull(getClass().getResourceAsStream("/res/icon/pos.png")));
                        Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
                        alertStage.getIcons().add(iconImage);
                        alert.showAndWait();
                    });
                    // Cleared right after queuing, before the dialog shows, so repeated sync
                    // rounds do not stack warnings.
                    isShowAlert = false;
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /**
     * Reports whether the server schema contains a tbl_expire_project table; returns false without
     * a loaded business name or on an SQL error.
     */
    private boolean checkOnlineBusiness() {
        if (Global.BUSINESS_NAME != null && !Global.BUSINESS_NAME.isEmpty()) {
            try {
                try (Connection con = ConnectionMaria.getConnection()) {
                    ResultSet rs = ConnectionMaria.csExecuteQuery(con, "SELECT * FROM information_schema.tables WHERE table_schema = '" + ContractMaria.getDbName() + "' AND table_name = 'tbl_expire_project'");
                    return rs.next();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return false;
    }

    /**
     * Registers the local business in the store database or fills in its missing details, and
     * otherwise copies dates and status from the store back into the local table. Every lookup
     * keys on the business name shown in the menu.
     */
    public void storeBusinessSetting() {
        String businessName = "", businessCategory = "", businessAddress = "", phone = "";
        // Defaults stay in place when no local row matches the menu text; businessName then stays
        // empty, and control skips to the final copy-back. An SQL error here ends the method.
        byte[] businessImage = new byte[0];
        java.sql.Date expiryDate = null, startingDate = null;
        String expirayStatus = null, description = "";
        try (PreparedStatement ps = DbConnection.prepareStatement("SELECT business_name, business_category, address, phone_no, buiz_image, sub_domain_expire_date, sub_domain_create_date, status, description FROM tbl_expire_project WHERE business_name = ?")) {
            ps.setString(1, mnuBusinessName.getText());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    businessName = rs.getString("business_name");
                    businessCategory = rs.getString("business_category");
                    businessAddress = rs.getString("address");
                    phone = rs.getString("phone_no");
                    businessImage = rs.getBytes("buiz_image");
                    expiryDate = rs.getDate("sub_domain_expire_date");
                    startingDate = rs.getDate("sub_domain_create_date");
                    expirayStatus = rs.getString("status");
                    description = rs.getString("description");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return;
        }
        // getString can return null, so both null and empty names skip the registration step.
        if (businessName != null && !businessName.isEmpty()) {
            try {
                try (Connection con = ConnectionEStore.getConnection()) {
                    // The LEFT JOIN keeps the business row even without a tbl_setting row, in
                    // which case show_business reads null.
                    PreparedStatement psInfo = con.prepareStatement("SELECT b.id, b.serial_code, b.starting_date, b.expiry_status, b.description, s.show_business FROM tbl_buiz_info AS b LEFT JOIN tbl_setting AS s ON s.buiz_id = b.id WHERE buiz_name = ?");
                    psInfo.setString(1, mnuBusinessName.getText());
                    ResultSet rs = psInfo.executeQuery();

                    if (rs.next()) {
                        // All four values null means the record was created without these details,
                        // and only then is it filled in; if any is set, control falls through to
                        // the copy-back below.
                        if (rs.getString("starting_date") == null && rs.getString("expiry_status") == null && rs.getString("description") == null && rs.getString("show_business") == null){
                            // Only a PC whose serial code matches the one stored may fill in the
                            // record.
                            if (rs.getString("serial_code").equals(Global.SERIAL_CODE)) {
                                try {
                                    try (Connection con1 = ConnectionEStore.getConnection();) {
                                        try (PreparedStatement ps1 = con1.prepareStatement("UPDATE tbl_buiz_info SET starting_date=?, expiry_status=?, description=? WHERE buiz_name = ?")) {
                                            ps1.setDate(1, startingDate);
                                            ps1.setString(2, expirayStatus);
                                            ps1.setString(3, description);
                                            ps1.setString(4, mnuBusinessName.getText());
                                            ps1.executeUpdate();
                                            // Reads id from the outer result set, which is still
                                            // positioned on the matched row.
                                            int id = rs.getInt("id");
                                            PreparedStatement ps = ConnectionEStore.prepareStatement("UPDATE tbl_setting SET show_business=? WHERE buiz_id = " + id);
                                            // Sets show_business to NO for this business's
                                            // settings row.
                                            ps.setObject(1,"NO");
                                            ps.executeUpdate();
                                            ps.getConnection().close();
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            } else {
                                Alert alert = new Alert(Alert.AlertType.ERROR);
                                alert.setTitle("Serial-Key Invalid - Database Runner");
                                alert.setHeaderText(null);
                                alert.setContentText("You have an issue with Serial-key for this PC. Please contact your service provider.");
                                Image iconImage = new Image(Objects.requireNonNull(getClass().getResourceAsStream("/res/icon/pos.png")));
                                Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
                                alertStage.getIcons().add(iconImage);
                                alert.show();
                            }
                            // Both the update path and the alert path return here, skipping the
                            // copy-back.
                            return;
                        }
                    } else {
                        // With no store record yet, one is inserted with the local details and
                        // this PC's serial code, followed by a settings row.
                        try (Connection con1 = ConnectionEStore.getConnection();) {
                            try (PreparedStatement ps1 = con1.prepareStatement("INSERT INTO tbl_buiz_info (buiz_name, category, address, phone_no, buiz_image, serial_code, expiry_date, starting_date, expiry_status, description) VALUES (?,?,?,?,?,?,?,?,?,?)")) {
                                ps1.setString(1, businessName);
                                ps1.setString(2, businessCategory);
                                ps1.setString(3, businessAddress);
                                ps1.setString(4, phone);
                                ps1.setBytes(5, businessImage);
                                ps1.setString(6, Global.SERIAL_CODE);
                                ps1.setDate(7, expiryDate);
                                ps1.setDate(8, startingDate);
                                ps1.setString(9, expirayStatus);
                                ps1.setString(10, description);
                                ps1.executeUpdate();
                                int id = 0;
                                // Fetches the new id by name; id stays 0 if no row is found, and
                                // that value is then written as buiz_id.
                                try (PreparedStatement psId = con1.prepareStatement("SELECT id FROM tbl_buiz_info WHERE buiz_name = ?")) {
                                    psId.setString(1, businessName);
                                    try (ResultSet rsId = psId.executeQuery()) {
                                        if (rsId.next()) {
                                            id = rsId.getInt("id");
                                        }
                                    }
                                }
                                // The new settings row sets show_business to NO and retail,
                                // wholesale and stock status to ON.
                                PreparedStatement ps = ConnectionEStore.prepareStatement("INSERT INTO tbl_setting (show_business, retail_status, wholesale_status, stock_status, buiz_id) VALUES (?,?,?,?,?)");
                                ps.setObject(1,"NO");
                                ps.setObject(2,"ON");
                                ps.setObject(3,"ON");
                                ps.setObject(4,"ON");
                                ps.setString(5,String.valueOf(id));
                                ps.executeUpdate();
                                ps.getConnection().close();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Returns after inserting, so the copy-back does not run in the same call.
                        return;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Reached when the local row was missing, the store record already had details, or the
        // registration step failed with an SQL error; copies the store's starting date, expiry
        // date and status into the local row when the serial codes match.
        try (Connection con = ConnectionEStore.getConnection()) {
            PreparedStatement psInfo = con.prepareStatement("SELECT serial_code, starting_date, expiry_date, expiry_status FROM tbl_buiz_info WHERE buiz_name = ?");
            psInfo.setString(1, businessName);
            ResultSet rs = psInfo.executeQuery();

            if (rs.next()) {
                if (rs.getString("serial_code").equals(Global.SERIAL_CODE)) {
                    PreparedStatement ps = DbConnection.prepareStatement("UPDATE tbl_expire_project SET sub_domain_create_date=?, sub_domain_expire_date=?, status=? WHERE business_name = ?");
                    // Dates are read and written as strings, leaving their conversion to the
                    // drivers.
                    ps.setString(1,rs.getString("starting_date"));
                    ps.setString(2,rs.getString("expiry_date"));
                    ps.setString(3,rs.getString("expiry_status"));
                    ps.setString(4, businessName);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {
                    // On a mismatch, a non-blocking error is shown, and local data is left
                    // unchanged.
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Serial-Key Invalid - Database Runner");
                    alert.setHeaderText(null);
                    alert.setContentText("You have an issue with Serial-key for this PC. Please contact your service provider.");
                    Image iconImage = new Image(Objects.requireNonNull(getClass().getResourceAsStream("/res/icon/pos.png")));
                    Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
                    alertStage.getIcons().add(iconImage);
                    alert.show();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
