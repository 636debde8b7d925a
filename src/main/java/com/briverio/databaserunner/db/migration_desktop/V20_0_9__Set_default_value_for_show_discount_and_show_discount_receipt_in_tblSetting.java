/*
 * Fills empty show_discount and show_discount_receipt values in tbl_setting with 'Show When Used'.
 * These are the columns that the V20_0_6 migration recreated with no default.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V20_0_9__Set_default_value_for_show_discount_and_show_discount_receipt_in_tblSetting extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        try (Statement stmt = context.getConnection().createStatement()) {

            // TRIM also catches values made only of blanks, so '  ' becomes 'Show When Used',
            // while any non-empty value is kept.
            stmt.executeUpdate(
                    "UPDATE tbl_setting " +
                            "SET show_discount = 'Show When Used' " +
                            "WHERE show_discount IS NULL OR TRIM(show_discount) = ''"
            );

            stmt.executeUpdate(
                    "UPDATE tbl_setting " +
                            "SET show_discount_receipt = 'Show When Used' " +
                            "WHERE show_discount_receipt IS NULL OR TRIM(show_discount_receipt) = ''"
            );
        }
    }
}
