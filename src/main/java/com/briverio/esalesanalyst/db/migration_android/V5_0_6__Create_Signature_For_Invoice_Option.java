/*
 * Adds a signature BLOB column to tbl_expire_project with an explicit DEFAULT NULL, so existing
 * rows hold no signature.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V5_0_6__Create_Signature_For_Invoice_Option extends BaseJavaMigration{

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_expire_project ADD signature BLOB DEFAULT NULL;");
        ps.executeUpdate();
    }

}
