/*
 * Adds a discount_in_amt DOUBLE column to the invoice detail, invoice return detail and memorize
 * invoice detail tables. The three ALTERs are queued on one Statement and run as one batch.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_7__Create_Item_Wise_Discount_Option_In_Invoice extends BaseJavaMigration{

    /**
     * Held as a field, but it is assigned and used only inside migrate.
     */
    Statement stm = null;
    
    @Override
    public void migrate(Context context) throws Exception {
        stm = context.getConnection().createStatement(); 
        stm.addBatch("ALTER TABLE tbl_invoice_detail ADD discount_in_amt DOUBLE;");
        stm.addBatch("ALTER TABLE tbl_invoice_return_detail ADD discount_in_amt DOUBLE;");
        stm.addBatch("ALTER TABLE tbl_memorize_invoice_detail ADD discount_in_amt DOUBLE;");
        // Sends all three ALTERs together; none is executed before this call.
        stm.executeBatch();
    }
    
}
