/*
 * Adds col_order and default_order INT columns to tbl_user_setting. It then empties the table and
 * restarts its id sequence, all in one batch.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.SQLException;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V14_0_2__Add_Columns_in_TblUserSetting_And_Delete_Data extends BaseJavaMigration {

    @Override
    public void migrate(Context context) {
        try {
            Statement stmt = context.getConnection().createStatement();
            stmt.addBatch("ALTER TABLE tbl_user_setting ADD col_order INT");
            stmt.addBatch("ALTER TABLE tbl_user_setting ADD default_order INT");
            // Removes every existing settings row, including those seeded per user by earlier
            // migrations.
            stmt.addBatch("TRUNCATE TABLE tbl_user_setting");
            // Makes the next generated id 0.
            stmt.addBatch("ALTER TABLE tbl_user_setting ALTER COLUMN id RESTART WITH 0");
            stmt.executeBatch();
        } catch (SQLException e) {
            // Wraps the error as unchecked because this migrate declares no checked exceptions;
            // the migration still fails.
            throw new RuntimeException(e);
        }
    }
}
