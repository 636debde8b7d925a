/*
 * Adds reg_status, a VARCHAR(20) column, to tbl_customer with a single prepared ALTER TABLE;
 * existing customers have it unset.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_3__Create_Reg_Status_Column_In_Customer extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_customer ADD reg_status VARCHAR(20)");
        ps1.execute();
    }

}
