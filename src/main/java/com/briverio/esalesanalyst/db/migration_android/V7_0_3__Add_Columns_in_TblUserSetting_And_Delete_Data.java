/*
 * Adds nullable integer columns col_order and default_order to tbl_user_setting in one batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_3__Add_Columns_in_TblUserSetting_And_Delete_Data extends BaseJavaMigration {

    @Override
    public void migrate(Context context) {
        try {
            Statement stmt = context.getConnection().createStatement();
            stmt.addBatch("ALTER TABLE tbl_user_setting ADD col_order INT");
            stmt.addBatch("ALTER TABLE tbl_user_setting ADD default_order INT");
            stmt.executeBatch();
        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            throw new RuntimeException(e);
        }
    }
}
