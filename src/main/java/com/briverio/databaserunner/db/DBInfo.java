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
    /**
     * The folder of the database files is the system property esales.db.folder, else
     * C:/eSales Analyst Database.
     */
    public static final String DB_PATH = "file:" + System.getProperty("esales.db.folder", "/C:/eSales Analyst Database")
            + "/" + DB_NAME + ";";
    /**
     * The AES key of the database files is the system property esales.db.cryptKey, a hex key
     * (HSQLDB's CALL CRYPT_KEY('AES', null) makes one).
     */
    public static final String DB_ENCRY = "crypt_key=" + System.getProperty("esales.db.cryptKey") + ";"
            + "crypt_type=AES;";
    public static final String DB_USER = "ms-esales";
    public static final String DB_PASSWORD = "<DB_PASSWORD>";
}
