/*
 * Changes tbl_price_list.comment to a double column; existing values in it must convert to a
 * number, or the statement fails.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_2__Change_Comment_Price_Column_Data_Type extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement ps2 = context.getConnection().prepareStatement("ALTER TABLE tbl_price_list ALTER COLUMN comment double");
        ps2.execute();

    }

}
