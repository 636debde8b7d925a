/*
 * Holds shared constants; two are read from the database once, when the interface initializes.
 */
package com.briverio.databaserunner.setting;

import com.briverio.databaserunner.db.DBHandeler;

public interface Setting {

    /**
     * Each lookup builds its own DBHandeler and runs only once, since interface fields are static
     * final.
     */
    public boolean CHECK_SECRET_CODE = new DBHandeler().isCheckSecretCode();
    public String SECRET_CODE = new DBHandeler().getSecretCode();
    public String SOFT_VERSION = "2022.04.14";
    public String ICON = "/res/icon/pos.png";
}
