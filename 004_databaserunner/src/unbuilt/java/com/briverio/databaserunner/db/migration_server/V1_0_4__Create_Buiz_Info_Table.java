/*
 * Creates tbl_buiz_info and seeds it with one row taken from the tbl_expire_project record whose
 * business_name_and_id equals Global.BUIZ_ID. The business name becomes full_name and, reduced to
 * lowercase letters and digits, buiz_name. The password comes from that business's tbl_user row
 * with id 1. Both lookups go through Connection.csExecuteQuery rather than the Flyway context
 * connection.
 */
package com.briverio.databaserunner.db.migration_server;

import com.briverio.databaserunner.db.desktop.Connection;
import com.briverio.databaserunner.helper.Global;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_4__Create_Buiz_Info_Table extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {

        // IF NOT EXISTS lets this statement succeed when the table is already present.
        PreparedStatement createTableStatement = context.getConnection().prepareStatement(" CREATE TABLE IF NOT EXISTS tbl_buiz_info (" +
                "     id                                      INTEGER AUTO_INCREMENT PRIMARY KEY," +
                "     full_name                               VarChar(100),"+
                "     buiz_name                               VarChar(100),"+
                "     password                                VarChar(100) )");
        createTableStatement.executeUpdate();

        ResultSet expire_project_rs = Connection.csExecuteQuery("SELECT * FROM tbl_expire_project WHERE business_name_and_id = '"+Global.BUIZ_ID+"'");
        // Only the first matching row is used; with no match the new table stays empty.
        if (expire_project_rs.next()){
            String full_name=expire_project_rs.getString("business_name");

            String password="";
            // If no user row matches, password stays the empty string.
            ResultSet user_rs= Connection.csExecuteQuery("SELECT * FROM tbl_user WHERE business_id = '"+expire_project_rs.getString("business_name_and_id")+"' and id = 1");
            if (user_rs.next()){
                password=user_rs.getString("password");
            }

            PreparedStatement insertStatement = context.getConnection().prepareStatement("INSERT INTO `tbl_buiz_info` (`full_name`, `buiz_name`, `password`) VALUES (?,?,?);");
            insertStatement.setString(1,full_name);
            // Every character outside ASCII letters and digits is dropped before lowercasing, so
            // "Blue Sky Store 2" becomes "blueskystore2"; a null business_name throws here.
            insertStatement.setString(2,full_name.replaceAll("[^a-zA-Z0-9]", "").toLowerCase());
            insertStatement.setString(3,password);

            insertStatement.executeUpdate();
        }



    }
}
