/*
 * Converts order_no to int in six tables as Flyway version 4.0.4: tbl_order, tbl_order_detail and
 * four purchase tables. For each purchase table it first sets empty-string order numbers to NULL
 * and only then alters the column, so each UPDATE must stay directly before its own MODIFY. The
 * two order tables are altered directly, with no cleanup step.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_4__Change_Order_No_Column_Type extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        // MODIFY restates the column with just its type, so any earlier NOT NULL or DEFAULT
        // setting is not kept.
        PreparedStatement ps1 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_order MODIFY order_no int;"
        );
        ps1.executeUpdate();

        PreparedStatement ps2 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_order_detail MODIFY order_no int;"
        );
        ps2.executeUpdate();

        // An empty string has no integer value: MySQL rejects it in strict mode or stores 0
        // otherwise, so blanking it to NULL first means '' ends as NULL while '42' converts to 42.
        PreparedStatement ps31 = context.getConnection().prepareStatement(
                "UPDATE tbl_purchase SET order_no = NULL where order_no = '';"
        );
        ps31.executeUpdate();
        PreparedStatement ps3 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_purchase MODIFY order_no int;"
        );
        ps3.executeUpdate();

        PreparedStatement ps311 = context.getConnection().prepareStatement(
                "UPDATE tbl_purchase_detail SET order_no = NULL where order_no = '';"
        );
        ps311.executeUpdate();
        PreparedStatement ps4 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_purchase_detail MODIFY order_no int;"
        );
        ps4.executeUpdate();

        PreparedStatement ps312 = context.getConnection().prepareStatement(
                "UPDATE tbl_purchase_return SET order_no = NULL where order_no = '';"
        );
        ps312.executeUpdate();
        PreparedStatement ps5 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_purchase_return MODIFY order_no int;"
        );
        ps5.executeUpdate();

        PreparedStatement ps313 = context.getConnection().prepareStatement(
                "UPDATE tbl_purchase_return_detail SET order_no = NULL where order_no = '';"
        );
        ps313.executeUpdate();
        PreparedStatement ps6 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_purchase_return_detail MODIFY order_no int;"
        );
        ps6.executeUpdate();
    }
}
