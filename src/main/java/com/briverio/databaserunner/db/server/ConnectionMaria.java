package com.briverio.databaserunner.db.server;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.pool.HikariPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One static pool to the business's database on the online server, opened on first use. The
 * database is created on the server when it is not there yet.
 */
public class ConnectionMaria {

    /**
     * Stays null until the first getConnection(); closeHikariPool() sets it back to null.
     */
    public static HikariPool hp;

    /**
     * The pool's database name is taken once, here, from Global.BUSINESS_NAME. A later change
     * reaches the pool only after closeHikariPool().
     */
    private static void open() {
        HikariConfig config = new HikariConfig();
        config.setDriverClassName(ContractMaria.DRIVER);
        // createDatabaseIfNotExist makes the server create the business's database on the first
        // connect.
        config.setJdbcUrl(ContractMaria.DB_URL + ContractMaria.getDbName() + "?createDatabaseIfNotExist=true");
        config.setUsername(ContractMaria.DB_USER);
        config.setPassword(ContractMaria.DB_PASSWORD);
        config.setMaximumPoolSize(8);
        config.setMinimumIdle(2);
        hp = new HikariPool(config);
    }

    /**
     * Synchronized so that two first callers cannot both open a pool.
     */
    public static synchronized Connection getConnection() throws SQLException {
        if (hp == null) {
            open();
        }
        return hp.getConnection();
    }

    /**
     * The ResultSet stays readable while the caller keeps con open.
     */
    public static ResultSet csExecuteQuery(Connection con, String query) throws SQLException {
        return con.createStatement().executeQuery(query);
    }

    /**
     * Shares the lock with getConnection, so a pool is never shut down while another is being
     * opened.
     */
    public static synchronized void closeHikariPool() throws InterruptedException {
        if (hp != null) {
            hp.shutdown();
            hp = null;
        }
    }
}
