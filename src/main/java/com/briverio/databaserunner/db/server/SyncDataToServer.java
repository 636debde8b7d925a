/*
 * Runs one sync pass from its constructor. It reads every tbl_sync_log entry in id order; for each
 * pending entry it either deletes the row on the server by id or re-reads the desktop row and
 * upserts it there. getColumns, getUpsertQry and setValues build and fill the upsert, and
 * SyncAllDataToServer reuses them. At the end, log entries up to the last handled id are deleted.
 * A failing entry stops the pass, so it and every later entry stay for the next run.
 */
package com.briverio.databaserunner.db.server;

import com.briverio.databaserunner.db.desktop.DbConnection;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One pass of the changes the desktop triggers logged in tbl_sync_log as pending: each inserted
 * or updated row is written to the server, each deleted row is deleted there, and the log
 * entries of the pass are then removed.
 */
public class SyncDataToServer {

    /**
     * Creating an instance performs the whole pass synchronously; errors are logged, never thrown.
     */
    public SyncDataToServer() {
        syncData();
    }

    private void syncData() {
        try (Connection con = DbConnection.getConnection(); Connection conMaria = ConnectionMaria.getConnection()) {
            int lastLogId = 0;
            ResultSet rs = DbConnection.csExecuteQuery(con, "SELECT id, effected_table_name, effected_row_id, operation, status FROM tbl_sync_log ORDER BY id");
            while (rs.next()) {
                // lastLogId also moves past entries that are not pending, so those are deleted at
                // the end together with the handled ones.
                lastLogId = rs.getInt("id");
                if (!"pending".equals(rs.getString("status"))) {
                    continue;
                }
                String tableName = rs.getString("effected_table_name");
                try {
                    if ("delete".equals(rs.getString("operation"))) {
                        // The table name is quoted with backticks for the server, and the row is
                        // matched only by its id column.
                        PreparedStatement ps = conMaria.prepareStatement("DELETE FROM `" + tableName + "` WHERE id = ?");
                        ps.setInt(1, rs.getInt("effected_row_id"));
                        ps.executeUpdate();
                    } else {
                        // The row is read as it is now, so the server receives the current values,
                        // not those at the time the change was logged.
                        PreparedStatement psRow = con.prepareStatement("SELECT * FROM " + tableName + " WHERE id = ?");
                        psRow.setInt(1, rs.getInt("effected_row_id"));
                        ResultSet rows = psRow.executeQuery();
                        // Columns are looked up per entry, so only the columns both sides have are
                        // written.
                        List<String> columns = getColumns(conMaria, tableName, rows.getMetaData());
                        PreparedStatement ps = conMaria.prepareStatement(getUpsertQry(tableName, columns));
                        // A row deleted since is skipped; its delete entry comes later in the log.
                        while (rows.next()) {
                            setValues(ps, rows, columns);
                            ps.executeUpdate();
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, tableName, ex);
                    // Stepping back one keeps the failing entry and all after it; for example,
                    // entries 4 to 9 with 7 failing delete only 4 to 6.
                    lastLogId = rs.getInt("id") - 1;
                    break;
                }
            }
            // With lastLogId 0, as for an empty log, nothing is deleted.
            PreparedStatement ps = con.prepareStatement("DELETE FROM tbl_sync_log WHERE id <= ?");
            ps.setInt(1, lastLogId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The desktop table's columns (lowercase) that the server's table of that name also has.
     */
    static List<String> getColumns(Connection conMaria, String tableName, ResultSetMetaData desktopColumns) throws SQLException {
        List<String> serverColumns = new ArrayList<>();
        // Server names are lowercased to compare with the lowercased desktop names, and the schema
        // is this business's own server database.
        PreparedStatement ps = conMaria.prepareStatement("SELECT LOWER(column_name) AS column_name FROM information_schema.columns WHERE table_schema = ? AND table_name = ?");
        ps.setString(1, ContractMaria.getDbName());
        ps.setString(2, tableName);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            serverColumns.add(rs.getString("column_name"));
        }
        List<String> columns = new ArrayList<>();
        // The result keeps the desktop column order, which getUpsertQry and setValues both rely on
        // to line the placeholders up with the values.
        for (int i = 1; i <= desktopColumns.getColumnCount(); i++) {
            String column = desktopColumns.getColumnName(i).toLowerCase();
            if (serverColumns.contains(column)) {
                columns.add(column);
            }
        }
        return columns;
    }

    /**
     * Inserts a row, or updates the server's row with the same key.
     */
    static String getUpsertQry(String tableName, List<String> columns) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        StringBuilder updates = new StringBuilder();
        for (String column : columns) {
            if (names.length() > 0) {
                names.append(", ");
                values.append(", ");
                updates.append(", ");
            }
            names.append('`').append(column).append('`');
            values.append('?');
            updates.append('`').append(column).append("` = VALUES(`").append(column).append("`)");
        }
        // For columns [id, name] this yields INSERT INTO `t` (`id`, `name`) VALUES (?, ?) ON
        // DUPLICATE KEY UPDATE `id` = VALUES(`id`), `name` = VALUES(`name`). SyncAllDataToServer
        // skips empty lists before calling this.
        return "INSERT INTO `" + tableName + "` (" + names + ") VALUES (" + values + ") ON DUPLICATE KEY UPDATE " + updates;
    }

    static void setValues(PreparedStatement ps, ResultSet row, List<String> columns) throws SQLException {
        for (int i = 0; i < columns.size(); i++) {
            Object value = row.getObject(columns.get(i));
            // Blob and Clob values are read again as byte[] and String, which setObject passes on
            // as plain binary and text values.
            if (value instanceof Blob) {
                value = row.getBytes(columns.get(i));
            } else if (value instanceof Clob) {
                value = row.getString(columns.get(i));
            }
            // JDBC parameters are 1-based while the list is 0-based, hence i + 1.
            ps.setObject(i + 1, value);
        }
    }
}
