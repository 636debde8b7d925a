/*
 * Removes the col_name_urdu column from tbl_user_setting in a one-statement batch, which also
 * discards any data held in that column.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V10_0_2__Delete_Col_Name_Urdu_From_TblUserSetting extends BaseJavaMigration {

    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception {

        stmt = context.getConnection().createStatement();

        stmt.addBatch("ALTER TABLE tbl_user_setting DROP COLUMN col_name_urdu");

        stmt.executeBatch();
    }
}
