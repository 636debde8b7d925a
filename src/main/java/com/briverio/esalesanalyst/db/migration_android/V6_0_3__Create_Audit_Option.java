/*
 * Creates two tables in turn: tbl_audit holds a date, an audit_id and a description, and
 * tbl_audit_detail holds rows with an audit_id, a product, packing and unit values, and two stock
 * figures, one from the system and one counted physically.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V6_0_3__Create_Audit_Option extends BaseJavaMigration{
    
    public void migrate(Context context) throws Exception{
        // The header table is created first. No foreign key links audit_id between the two tables,
        // so the schema does not require this order, and a detail row can point at any audit_id.
        PreparedStatement ps2 = context.getConnection().prepareStatement("CREATE TABLE tbl_audit ("
                + "      id                                      INTEGER PRIMARY KEY,"
                + "      date                                    DATE,"
                + "      audit_id                                int,"
                + "      description                             VARCHAR(100)); ");
        ps2.executeUpdate();
        
        PreparedStatement ps3 = context.getConnection().prepareStatement("CREATE TABLE tbl_audit_detail ("
                + "      id                                      INTEGER PRIMARY KEY,"
                + "      audit_id                                int,"
                + "      product_id                              int,"
                + "      packing                                 int,"
                + "      uom                                     int,"
                + "      stock_in_system                         double,"
                + "      physical_stock                          double ); ");
        ps3.executeUpdate();
    }
}
