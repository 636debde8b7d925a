package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_4_1__Add_Missing_Primary_Key extends BaseJavaMigration
{
    private Statement stmt;

    @Override
    public void migrate(Context context) throws Exception
    {
        stmt = context.getConnection().createStatement();

        // Each ALTER needs the table to have no primary key yet and unique, non-NULL id values;
        // otherwise executeBatch throws and the migration fails.
        stmt.addBatch("ALTER TABLE tbl_user_role ADD CONSTRAINT tbl_user_role_pk PRIMARY KEY (id)");
        stmt.addBatch("ALTER TABLE tbl_module ADD CONSTRAINT tbl_module_pk PRIMARY KEY (id)");
        stmt.addBatch("ALTER TABLE tbl_user ADD CONSTRAINT tbl_user_pk PRIMARY KEY (id)");
        stmt.addBatch("ALTER TABLE tbl_invoice_detail ADD CONSTRAINT tbl_invoice_detail_pk PRIMARY KEY (id)");
        stmt.addBatch("ALTER TABLE tbl_invoice_return ADD CONSTRAINT tbl_invoice_return_pk PRIMARY KEY (id)");
        stmt.addBatch("ALTER TABLE tbl_invoice_return_detail ADD CONSTRAINT tbl_invoice_return_detail_pk PRIMARY KEY (id)");
        stmt.addBatch("ALTER TABLE tbl_memorize_invoice_detail ADD CONSTRAINT tbl_memorize_invoice_detail_pk PRIMARY KEY (id)");

        stmt.executeBatch();

    }

}
