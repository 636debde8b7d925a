/*
 * Opens connections to the online store's server database through one HikariCP pool that is stored
 * in and read back from the shared Model, so every ConnectionEStore built on the same Model draws
 * from the same pool. getHikariPool creates the pool on first use; getConnection and
 * prepareStatement take connections from it, and csExecuteQuery runs on a connection the caller
 * got from it.
 */
package com.briverio.esalesanalyst.db.server.estore;

import com.briverio.databaserunner.db.server.ContractMaria;
import com.briverio.esalesanalyst.helper.Model;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.pool.HikariPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The online store's database on the server, the same one as the Database Runner's
 * ConnectionEStore. The pool is kept in the Model.
 */
public class ConnectionEStore {

    private final Model model;

    public ConnectionEStore(Model model) {
        this.model = model;
    }

    public HikariPool getHikariPool() {
        // The pool is built only when the Model holds none, and later calls return the stored one,
        // so the settings below apply once per Model.
        if (model.getEStoreServerHikariPool() == null) {
            HikariConfig config = new HikariConfig();
            config.setDriverClassName(ContractMaria.DRIVER);
            config.setJdbcUrl(ContractMaria.DB_URL + com.briverio.databaserunner.db.server.estore.ConnectionEStore.DB_NAME);
            config.setUsername(ContractMaria.DB_USER);
            config.setPassword(ContractMaria.DB_PASSWORD);
            // No more than 8 connections are open at once, and at least 1 is kept idle.
            config.setMaximumPoolSize(8);
            config.setMinimumIdle(1);
            model.setEStoreServerHikariPool(new HikariPool(config));
        }
        return model.getEStoreServerHikariPool();
    }

    public Connection getConnection() throws SQLException {
        return getHikariPool().getConnection();
    }

    /**
     * The ResultSet stays readable while the caller keeps con open.
     */
    public ResultSet csExecuteQuery(Connection con, String query) throws SQLException {
        return con.createStatement().executeQuery(query);
    }

    public PreparedStatement prepareStatement(String query) throws SQLException {
        // Each call borrows a fresh pooled connection, which can be reached through the returned
        // statement's getConnection().
        return getConnection().prepareStatement(query);
    }
}
