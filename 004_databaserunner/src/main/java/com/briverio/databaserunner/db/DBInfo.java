package com.briverio.databaserunner.db;

public interface DBInfo {

    /**
     * Calling this builds a DBHandler while the interface initializes, so the settings file is
     * read as soon as DBInfo is first used.
     */
    public static final String SERVER_ADDRESS = new DBHandler().getServerAddress();
    /**
     * DbContract uses the same port in its URL.
     */
    public static final int SERVER_PORT = 9001;
    public static final String DB_NAME = "eSales-Analyst";
    public static final String DB_PATH = "file:/C:/eSales Analyst Database/" + DB_NAME + ";";
    public static final String DB_ENCRY = "crypt_key=<CRYPT_KEY>;"
            + "crypt_type=AES;";
    public static final String DB_USER = "ms-esales";
    public static final String DB_PASSWORD = "<DB_PASSWORD>";
}
