/*
 * Adds a discount_in_amt DOUBLE column to tbl_item_wise_return_detail through a one-statement
 * batch, matching the column V4_0_7 gave the other detail tables.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_8__Create_Item_Wise_Discount_Option_In_Item_Wise_Return extends BaseJavaMigration{

    /**
     * Used only within migrate, where it is created and used for the batch.
     */
    Statement stm = null;
    
    @Override
    public void migrate(Context context) throws Exception {
        stm = context.getConnection().createStatement(); 
        stm.addBatch("ALTER TABLE tbl_item_wise_return_detail ADD discount_in_amt DOUBLE;");
        stm.executeBatch();
    }
    
}
