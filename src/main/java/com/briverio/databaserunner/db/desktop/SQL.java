/*
 * Provides next-id lookups and Flyway schema migrations. One lookup serves local desktop tables
 * and the other serves online store tables. dbMigrateDesktop migrates the local HSQLDB database
 * and lets Flyway errors propagate. dbMigrateServer migrates the server database and reports
 * success through a shared flag.
 */
package com.briverio.databaserunner.db.desktop;

import com.briverio.databaserunner.db.server.ConnectionMaria;
import com.briverio.databaserunner.db.server.estore.ConnectionEStore;
import com.briverio.databaserunner.module.OnlineDbHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;

public class SQL {

    /**
     * Returns MAX(id) + 1, or 1 when the table is empty. An empty table gives SQL NULL, which
     * getInt reads as 0. For example, a max of 41 gives 42. A query error also gives 1.
     */
    public int getIncId(String tName) {
        int incId = 1;
        String qry = "SELECT MAX(id) AS id FROM " + tName;
        try {
            ResultSet rs = DbConnection.csExecuteQuery(qry);
            if (rs.next()) {

                if (rs.getInt("id") != 0)
                    incId = rs.getInt("id") + 1;

            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    /**
     * The id of the last row of an online store table that matches statement (a condition in
     * SQL), or 1 when there is none.
     */
    public int getIncId(String tName, String statement) {
        int incId = 1;
        String qry = "SELECT MAX(id) AS id FROM " + tName + " WHERE " + statement;
        // Unlike the one-argument version, this returns the max itself without adding 1.
        // try-with-resources closes the connection.
        try (java.sql.Connection con = ConnectionEStore.getConnection()) {
            ResultSet rs = con.createStatement().executeQuery(qry);
            if (rs.next()) {
                if (rs.getInt("id") != 0)
                    incId = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    public void dbMigrateDesktop() {
        /**
         * If a version_rank column exists, drop it from the migrations table
         * before migrating.
         */
        try {

            // Matches a version_rank column in any table of the PUBLIC schema, not only in
            // tbl_migrations.
            ResultSet rs = DbConnection.csExecuteQuery("SELECT null FROM INFORMATION_SCHEMA.COLUMNS "
                    + "WHERE COLUMN_NAME IN ('version_rank') "
                    + "AND TABLE_SCHEMA = 'PUBLIC';"
            );

            if (rs.next()) {

                PreparedStatement ps = DbConnection.prepareStatement("ALTER TABLE PUBLIC.tbl_migrations "
                        + "DROP COLUMN \"version_rank\";"
                );

                ps.executeUpdate();
                // Closes the connection that the prepared statement used once the column is
                // dropped.
                ps.getConnection().close();

            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // baselineOnMigrate lets Flyway adopt a schema that already has tables but no history
        // table. Ignored migrations do not fail validation.
        Flyway flyway = Flyway.configure()
                .baselineOnMigrate(true)
                .dataSource(DbConnection.hp.getDataSource())
                .locations("com/briverio/databaserunner/db/migration_desktop")
                .sqlMigrationPrefix("V")
                .table("TBL_MIGRATIONS")
                .ignoreIgnoredMigrations(true)
                .load();
        flyway.migrate();

    }

    /**
     * Records the outcome in OnlineDbHandler.isMigratedDatabase instead of throwing.
     */
    public void dbMigrateServer() {
        Flyway flyway = Flyway.configure()
                .baselineOnMigrate(true)
                .dataSource(ConnectionMaria.hp.getDataSource())
                .locations("com/briverio/databaserunner/db/migration_server")
                .sqlMigrationPrefix("V")
                .table("tbl_migrations")
                .load();

        try {
            flyway.migrate();
            // The flag is set only after migrate returns. Any FlywayException clears it instead.
            OnlineDbHandler.isMigratedDatabase = true;
        } catch (FlywayException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            OnlineDbHandler.isMigratedDatabase = false;
        }
    }

}
