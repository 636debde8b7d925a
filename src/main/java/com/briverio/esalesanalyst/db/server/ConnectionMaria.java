package com.briverio.esalesanalyst.db.server;

import com.briverio.databaserunner.db.server.ContractMaria;
import com.briverio.esalesanalyst.helper.Model;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.pool.HikariPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The online server's database of the business signed in (the Model's login business name). The
 * pool is kept in the Model; server address and user are the Database Runner's ContractMaria.
 */
public class ConnectionMaria {

    private final Model model;

    public ConnectionMaria(Model model) {
        this.model = model;
    }

    public HikariPool getHikariPool() {
        // The pool lives in the Model, so every ConnectionMaria sharing a Model shares one pool.
        // It is built for the business signed in at first use, and a later change of login
        // business name does not rebuild it.
        if (model.getServerHikariPool() == null) {
            HikariConfig config = new HikariConfig();
            config.setDriverClassName(ContractMaria.DRIVER);
            config.setJdbcUrl(ContractMaria.DB_URL + ContractMaria.getDbName(model.getLoginBusinessName()));
            config.setUsername(ContractMaria.DB_USER);
            config.setPassword(ContractMaria.DB_PASSWORD);
            // At most 4 connections are open at once; a further getConnection waits for one to be
            // returned.
            config.setMaximumPoolSize(4);
            config.setMinimumIdle(1);
            model.setServerHikariPool(new HikariPool(config));
        }
        return model.getServerHikariPool();
    }

    public Connection getConnection() throws SQLException {
        // The caller closes the connection to hand it back to the pool.
        return getHikariPool().getConnection();
    }

    /**
     * A connection to the server with no database chosen (to look databases up); the caller
     * closes it.
     */
    public Connection getRootConnection() throws SQLException {
        return DriverManager.getConnection(ContractMaria.DB_URL, ContractMaria.DB_USER, ContractMaria.DB_PASSWORD);
    }

    /**
     * The ResultSet stays readable while the caller keeps con open.
     */
    public ResultSet csExecuteQuery(Connection con, String query) throws SQLException {
        // The Statement is not closed here; closing con releases it.
        return con.createStatement().executeQuery(query);
    }
}
