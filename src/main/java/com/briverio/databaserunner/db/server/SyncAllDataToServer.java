/*
 * Runs a full upload over one desktop and one server connection. It first notes the highest
 * sync-log id. Then, for each desktop base table except the migration and sync-log tables, it
 * reads all rows and upserts them on the server in batches of 500, using the column list, query
 * and binding from SyncDataToServer. Only if every table succeeded does it stamp the server's
 * serial code and delete the log entries up to the noted id; a failing table is logged and the
 * loop moves on.
 */
package com.briverio.databaserunner.db.server;

import com.briverio.databaserunner.db.desktop.DbConnection;
import com.briverio.databaserunner.helper.Global;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The first sync: every row of every desktop table is written to the server's table of the same
 * name, and the server's project is marked with this machine's serial code.
 */
public class SyncAllDataToServer {

    public void migrate() {
        try (Connection con = DbConnection.getConnection(); Connection conMaria = ConnectionMaria.getConnection()) {
            // The changes logged so far are all in this upload.
            int lastLogId = 0;
            ResultSet rsLog = DbConnection.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_sync_log");
            // MAX(id) over an empty log still yields one row whose value is SQL NULL; getInt reads
            // that as 0, so the later delete removes nothing.
            if (rsLog.next()) {
                lastLogId = rsLog.getInt("id");
            }
            // HSQLDB stores unquoted names in uppercase, hence the uppercase literals here and the
            // toLowerCase() below to match the server's table names.
            ResultSet rs = DbConnection.csExecuteQuery(con, "SELECT table_name FROM information_schema.tables "
                    + "WHERE table_schema = 'PUBLIC' AND table_type = 'BASE TABLE' AND table_name NOT IN ('TBL_MIGRATIONS', 'TBL_SYNC_LOG')");
            boolean failed = false;
            while (rs.next()) {
                String tableName = rs.getString("table_name").toLowerCase();
                try {
                    ResultSet rows = con.createStatement().executeQuery("SELECT * FROM " + tableName);
                    List<String> names = SyncDataToServer.getColumns(conMaria, tableName, rows.getMetaData());
                    // An empty list means the server lacks the table or every one of its columns,
                    // so the table is skipped without counting as a failure.
                    if (names.isEmpty()) {
                        continue;
                    }
                    PreparedStatement ps = conMaria.prepareStatement(SyncDataToServer.getUpsertQry(tableName, names));
                    int count = 0;
                    while (rows.next()) {
                        SyncDataToServer.setValues(ps, rows, names);
                        ps.addBatch();
                        // A batch goes out every 500 rows; for example, 1,203 rows are sent as
                        // 500, 500 and, after the loop, 203.
                        if (++count % 500 == 0) {
                            ps.executeBatch();
                        }
                    }
                    ps.executeBatch();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, tableName, ex);
                    failed = true;
                }
            }
            // After any table failure the serial code and the log stay untouched, so the changes
            // logged earlier remain for SyncDataToServer.
            if (failed) {
                return;
            }
            PreparedStatement ps = conMaria.prepareStatement("UPDATE tbl_expire_project SET serial_code = ?");
            ps.setString(1, Global.SERIAL_CODE);
            ps.executeUpdate();
            PreparedStatement psLog = con.prepareStatement("DELETE FROM tbl_sync_log WHERE id <= ?");
            psLog.setInt(1, lastLogId);
            psLog.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
