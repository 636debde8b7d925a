/*
 * Holds one static HikariCP pool to the desktop database described by DbContract. The first
 * getConnection() call builds the pool and closeHikariPool() tears it down. open() loads the JDBC
 * driver and sets up at most 8 connections with statement-cache properties. If the pool cannot
 * start, open() logs the error and, on the JavaFX thread, shows a dialog and ends the process. The
 * query helpers and prepareStatement all borrow their connections through getConnection().
 */
package com.briverio.databaserunner.db.desktop;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.pool.HikariPool;
import com.zaxxer.hikari.pool.PoolInitializationException;

import java.awt.Image;
import java.awt.Toolkit;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DbConnection {

    /**
     * Null until open() succeeds and again after closeHikariPool(); getConnection() checks it to
     * decide whether to build the pool.
     */
    public static HikariPool hp;

    private static void open() throws ClassNotFoundException {
        Class.forName(DbContract.DRIVER);
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(DbContract.DB_URL);
        config.setUsername(DbContract.DB_USER);
        config.setPassword(DbContract.DB_PASSWORD);
        // At most 8 connections in total, of which the pool tries to keep 6 idle.
        config.setMaximumPoolSize(8);
        config.setMinimumIdle(6);
        // These three properties are handed to the driver's data source as given: cache up to 250
        // prepared statements per connection, each of up to 2048 characters of SQL.
        config.addDataSourceProperty("cachePrepStmts", "true");
        config.addDataSourceProperty("prepStmtCacheSize", "250");
        config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        try {
            hp = new HikariPool(config);
        } catch (PoolInitializationException e) {
            Logger.getLogger(DbConnection.class.getName()).log(Level.SEVERE, null, e);
            // The dialog is queued for the JavaFX application thread, so open() returns right away
            // with hp still null.
            Platform.runLater(() -> {
                JFrame frame = new JFrame("eSales Analyst - Database Runner");
                frame.setUndecorated(true);
                // The undecorated frame only serves as the dialog's owner and carries the icon; it
                // is disposed just before the process exits.
                frame.setVisible(true);
                //Center the window
                frame.setLocationRelativeTo(null);
                Image icon = Toolkit.getDefaultToolkit().getImage(com.briverio.databaserunner.db.desktop.DbConnection.class.getResource("/res/icon/pos.png"));
                frame.setIconImage(icon);
                ImageIcon imageIcon = new ImageIcon(com.briverio.databaserunner.db.desktop.DbConnection.class.getResource("/res/icon/pos.png"));
                JOptionPane.showMessageDialog(frame,
                        "Database connection can't be made successfully just now, Software have to be closed, please try it latter.",
                        "eSales Analyst - Database Runner",
                        JOptionPane.INFORMATION_MESSAGE,
                        imageIcon
                );
                frame.dispose();
                System.exit(0);
            });
        }
    }

    public static java.sql.Connection getConnection() {

        try {
            // Only the first call, or the first call after closeHikariPool(), builds the pool.
            if (hp == null)
                DbConnection.open();

            return hp.getConnection();
        } catch (SQLException | ClassNotFoundException ex) {
            Logger.getLogger(DbConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached when the driver class is missing or borrowing a connection fails; the error is
        // only logged, so the caller receives null.
        return null;
    }

    public static ResultSet csExecuteQuery(String query) throws SQLException {
        Statement stmt = DbConnection.getConnection().createStatement();
        ResultSet rs = stmt.executeQuery(query);
        stmt.getConnection().close();
        return rs;
    }

    /**
     * The ResultSet stays readable while the caller keeps con open.
     */
    public static ResultSet csExecuteQuery(java.sql.Connection con, String query) throws SQLException {
        return con.createStatement().executeQuery(query);
    }

    /**
     * The statement's connection is borrowed from the pool and not closed here, so the caller owns
     * it through getConnection() on the statement.
     */
    public static PreparedStatement prepareStatement(String query) throws SQLException {
        return DbConnection.getConnection().prepareStatement(query);
    }

    public static void closeHikariPool() {

        // Does nothing when no pool exists; resetting hp afterwards lets a later getConnection()
        // build a fresh pool.
        if (hp != null) {
            try {
                hp.shutdown();
            } catch (InterruptedException ex) {
                Logger.getLogger(DbConnection.class.getName()).log(Level.SEVERE, null, ex);
            }
            hp = null;
        }
    }

}
