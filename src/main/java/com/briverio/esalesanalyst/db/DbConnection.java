package com.briverio.esalesanalyst.db;

import com.briverio.databaserunner.db.DBInfo;
import com.briverio.databaserunner.db.desktop.DbContract;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.module.financial_closing.FinancialClosing;
import com.briverio.esalesanalyst.setting.Setting;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.pool.HikariPool;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The pool is kept in the Model, so every DbConnection of one Model shares it. On desktop it
 * connects to the Database Runner's HSQLDB server, or, for a Model in the financial-year view, to
 * the closed year's files that View Financial Closing extracted, with the runner's AES key; android
 * runs keep their own file database.
 */
public class DbConnection {

    private final Model model;

    public DbConnection(Model model) {
        this.model = model;
    }

    /**
     * The pool is created on first use and cached in the Model. Later calls return the same pool
     * until closeHikariPool clears it.
     */
    public HikariPool getHikariPool() {
        if (model.getHikariPool() == null) {
            HikariConfig config = new HikariConfig();
            config.setDriverClassName(DbContract.DRIVER);
            // The financial-year test must come before the plain desktop test, because both
            // require DESKTOP_RUN. Swapped, this branch would never be reached.
            if (Setting.DESKTOP_RUN() && model.getIsViewFinancialYear()) {
                config.setJdbcUrl("jdbc:hsqldb:file:" + new File(FinancialClosing.FINANCIAL_CLOSING_FOLDER).getAbsolutePath()
                        + "/" + DBInfo.DB_NAME + ";" + DBInfo.DB_ENCRY);
            } else if (Setting.DESKTOP_RUN()) {
                config.setJdbcUrl(DbContract.DB_URL);
            } else {
                // Non-desktop runs use a file database inside the platform folder eSales
                // Analyst/eSales Analyst Database.
                config.setJdbcUrl("jdbc:hsqldb:file:"
                        + new PlatformSpecific().getFile("eSales Analyst/eSales Analyst Database").getAbsolutePath()
                        + "/" + "eSales-Analyst");
            }
            config.setUsername(DbContract.DB_USER);
            config.setPassword(DbContract.DB_PASSWORD);
            // At most 8 connections are open at once. Once all 8 are borrowed, getConnection waits
            // for one to be returned.
            config.setMaximumPoolSize(8);
            config.setMinimumIdle(2);
            model.setHikariPool(new HikariPool(config));
        }
        return model.getHikariPool();
    }

    public Connection getConnection() throws SQLException {
        // Each call borrows one pooled connection, and closing it returns it to the pool.
        return getHikariPool().getConnection();
    }

    /**
     * The ResultSet stays readable while the caller keeps con open.
     */
    public ResultSet csExecuteQuery(Connection con, String query) throws SQLException {
        return con.createStatement().executeQuery(query);
    }

    /**
     * The caller must close ps.getConnection(), or the connection stays out of the pool.
     */
    public PreparedStatement prepareStatement(String query) throws SQLException {
        return getConnection().prepareStatement(query);
    }

    public void closeHikariPool() {
        if (model.getHikariPool() != null) {
            try {
                model.getHikariPool().shutdown();
            } catch (InterruptedException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The pool is cleared even when shutdown is interrupted, so the next getHikariPool
            // call builds a new one.
            model.setHikariPool(null);
        }
    }
}
