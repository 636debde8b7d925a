/*
 * Fills blank show_discount and show_discount_receipt values in tbl_setting with 'Show When Used',
 * using two independent UPDATEs on one statement.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V7_0_7__Set_default_value_for_show_discount_and_show_discount_receipt_in_tblSetting
        extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        try (Statement stmt = context.getConnection().createStatement()) {

            // Set show_discount where it is unset
            stmt.executeUpdate(
                "UPDATE tbl_setting " +
                "SET show_discount = 'Show When Used' " +
                "WHERE show_discount IS NULL OR TRIM(show_discount) = ''"
            );

            // Set show_discount_receipt where it is unset
            stmt.executeUpdate(
                "UPDATE tbl_setting " +
                "SET show_discount_receipt = 'Show When Used' " +
                "WHERE show_discount_receipt IS NULL OR TRIM(show_discount_receipt) = ''"
            );
        }
    }
}
