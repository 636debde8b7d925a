package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Removes every space from col_name, so a name such as 'Total Bill' becomes 'TotalBill'.
 */
public class V13_0_8__Remove_Spaces_From_Columns_tblUsersSetting extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context context) throws Exception {
        stm = context.getConnection().createStatement();
        // The LIKE filter limits the update to names that contain a space. The UPDATE is passed
        // through executeUpdate, since it produces no result set.
        stm.executeUpdate("UPDATE tbl_user_setting SET col_name = REPLACE(col_name, ' ', '') WHERE col_name LIKE '% %'");
    }

}
