package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * The comment price of the price list holds only digits since V9_0_10, so it becomes a DOUBLE;
 * an empty comment becomes NULL first, as it is no number.
 */
public class V10_0_1__Change_Comment_Price_Column_Data_Type extends BaseJavaMigration {

    Statement stmt = null;

    @Override
    public void migrate(Context context) throws Exception {
        stmt = context.getConnection().createStatement();
        stmt.addBatch("UPDATE tbl_price_list SET comment = NULL WHERE comment = ''");
        stmt.addBatch("ALTER TABLE tbl_price_list ALTER COLUMN comment DOUBLE");
        // Batch statements run in the order added, so the UPDATE precedes the ALTER. If either
        // fails, executeBatch throws and this migration fails.
        stmt.executeBatch();
    }
}
