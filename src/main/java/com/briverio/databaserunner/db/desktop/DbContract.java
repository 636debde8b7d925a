/*
 * Client connection settings for reaching the HSQLDB server over the hsql protocol. The host is
 * read from the settings file by a new DBHandler when the interface initializes, and the port
 * comes from DBInfo.
 */
package com.briverio.databaserunner.db.desktop;

import com.briverio.databaserunner.db.DBHandler;
import com.briverio.databaserunner.db.DBInfo;

public interface DbContract {

    public static final String DB_URL = "jdbc:hsqldb:hsql://"
            + new DBHandler().getServerAddress()
            + ":" + DBInfo.SERVER_PORT + "/eSales-Analyst";
    public static final String DB_USER = "ms-esales";
    public static final String DB_PASSWORD = "<DB_PASSWORD>";
    public static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";
}
