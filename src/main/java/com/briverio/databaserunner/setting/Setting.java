/*
 * Application-wide constants; the secret-code pair is loaded from the database once, at interface
 * initialization.
 */
package com.briverio.databaserunner.setting;

import com.briverio.databaserunner.db.DBHandler;

public interface Setting {
    /**
     * Each lookup creates a separate DBHandler.
     */
    public static final boolean CHECK_SECRET_CODE = new DBHandler().isCheckSecretCode();
    public static final String SECRET_CODE = new DBHandler().getSecretCode();

    public static final String SOFT_VERSION = "2025.12.03";
    public static final String ICON = "/res/icon/pos.png";
    
}
