/*
 * Changes the type of tbl_user_role.module_name to INT using a single ALTER COLUMN run as a batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_8__Create_Settings_And_Financial_Closing_User_Privilege extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        Statement stmt = context.getConnection().createStatement();

        // Only the column type changes. No rows are inserted or updated by this migration.
        stmt.addBatch("ALTER TABLE tbl_user_role " +
                "ALTER COLUMN module_name INT");

        stmt.executeBatch();
    }
}
