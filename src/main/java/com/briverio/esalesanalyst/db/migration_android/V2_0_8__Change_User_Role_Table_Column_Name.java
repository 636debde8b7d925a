package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Renames the add, delete and view privileges of tbl_user_role to add_row, delete_row and
 * view_row, the names the screens read.
 */
public class V2_0_8__Change_User_Role_Table_Column_Name extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        // Renaming keeps the stored privilege values. Queries on tbl_user_role that still use add,
        // delete or view fail once this runs.
        stmt.addBatch("ALTER TABLE tbl_user_role ALTER COLUMN add RENAME TO add_row");
        stmt.addBatch("ALTER TABLE tbl_user_role ALTER COLUMN delete RENAME TO delete_row");
        stmt.addBatch("ALTER TABLE tbl_user_role ALTER COLUMN view RENAME TO view_row");
        stmt.executeBatch();
    }
}
