package com.briverio.databaserunner.db.server;

import com.briverio.databaserunner.helper.Global;

/**
 * The online MariaDB server that data is synced to. Its host, port, user and password are read
 * from the system properties esales.server.host, esales.server.port, esales.server.user and
 * esales.server.password; without them it is this machine's MariaDB (localhost:3306, root, empty
 * password).
 */
public class ContractMaria {

    /**
     * The server itself, with no database chosen.
     */
    public static final String DB_URL = "jdbc:mariadb://"
            + System.getProperty("esales.server.host", "localhost") + ":"
            + System.getProperty("esales.server.port", "3306") + "/";
    /**
     * Like DB_URL, these are read once when the class loads, so properties set later are not seen.
     */
    public static final String DB_USER = System.getProperty("esales.server.user", "root");
    public static final String DB_PASSWORD = System.getProperty("esales.server.password", "");
    public static final String DRIVER = "org.mariadb.jdbc.Driver";
    /**
     * Each business has its own database on the server, named after this prefix.
     */
    public static final String DB_NAME = "dbesalesanalyst_";

    /**
     * The server database of the business this runner serves, e.g. "dbesalesanalyst_alisshop2".
     */
    public static String getDbName() {
        return getDbName(Global.BUSINESS_NAME);
    }

    /**
     * businessName is the business name already reduced to lowercase letters and digits.
     */
    public static String getDbName(String businessName) {
        // This only joins the two strings. The caller's reduction of the name is what keeps the
        // result usable in the JDBC URL and as the table_schema compared in queries.
        return DB_NAME + businessName;
    }
}
