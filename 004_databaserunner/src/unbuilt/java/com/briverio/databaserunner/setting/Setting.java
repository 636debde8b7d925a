/*
 * Holds shared constants: an icon path, a version string, and secret-code settings loaded from the
 * database.
 */
package com.briverio.databaserunner.setting;

import com.briverio.databaserunner.db.DBHandeler;

public interface Setting {

    String ICON = "/res/icon/pos.png";

    String SOFT_VERSION = "2021.10.31";
    /**
     * Interface fields are implicitly static final, so these database reads run once, on first
     * interface initialization.
     */
    boolean CHECK_SECRET_CODE = new DBHandeler().isCheckSecretCode();

    String SECRET_CODE = new DBHandeler().getSecretCode();

}
