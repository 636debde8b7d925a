/*
 * Flyway migration 1.0.5. It adds a serial_code text column of up to 50 characters to
 * tbl_buiz_info with a single prepared DDL statement.
 */
package com.briverio.esalesanalyst.db.server.estore_migration;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_5__Store_Serial_Code_On_Server extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_buiz_info "
                + "ADD serial_code VARCHAR(50);");
        // Runs the ALTER statement. For DDL, executeUpdate has no rows to count, so its return
        // value is not used.
        ps1.executeUpdate();
    }

}
