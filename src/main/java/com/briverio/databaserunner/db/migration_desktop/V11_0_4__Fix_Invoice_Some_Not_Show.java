/*
 * Flyway migration that replaces NULL inv_description values in tbl_invoice with the empty string,
 * so afterwards every existing invoice row holds a non-null description.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_4__Fix_Invoice_Some_Not_Show extends BaseJavaMigration {

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("UPDATE tbl_invoice SET inv_description = '' WHERE inv_description is null");
        ps.executeUpdate();
    }
}
