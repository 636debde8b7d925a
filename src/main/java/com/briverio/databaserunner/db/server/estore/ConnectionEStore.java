/*
 * Hands out connections from one static pool to a fixed store database on the server that
 * ContractMaria names. The pool is built on the first getConnection(), which is synchronized so
 * two first callers cannot both build it.
 */
package com.briverio.databaserunner.db.server.estore;

import com.briverio.databaserunner.db.server.ContractMaria;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.pool.HikariPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * One static pool to the online store's database, shared by every business, on the same server
 * as ContractMaria.
 */
public class ConnectionEStore {

    public static final String DB_NAME = "esalesanalyst_estore";
    /**
     * Null until the first getConnection(); nothing in this class resets it.
     */
    public static HikariPool hp;

    public static synchronized Connection getConnection() throws SQLException {
        if (hp == null) {
            HikariConfig config = new HikariConfig();
            config.setDriverClassName(ContractMaria.DRIVER);
            config.setJdbcUrl(ContractMaria.DB_URL + DB_NAME);
            config.setUsername(ContractMaria.DB_USER);
            config.setPassword(ContractMaria.DB_PASSWORD);
            config.setMaximumPoolSize(4);
            config.setMinimumIdle(1);
            hp = new HikariPool(config);
        }
        return hp.getConnection();
    }

    /**
     * The connection behind the statement is borrowed from the pool and stays borrowed until the
     * caller closes it through getConnection() on the statement.
     */
    public static PreparedStatement prepareStatement(String query) throws SQLException {
        return getConnection().prepareStatement(query);
    }
}
