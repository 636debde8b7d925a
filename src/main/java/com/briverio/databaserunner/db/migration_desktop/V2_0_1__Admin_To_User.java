/*
 * Moves the login held in tbl_expire_project into tbl_user as an Administrator with id 1, shifting
 * the existing users up to make room, then drops the copied columns. Order matters: the ids shift
 * before the insert so that id 1 is free, and the copy runs before the drop while sub_user_name
 * and password still exist.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_1__Admin_To_User extends BaseJavaMigration{
    
    @Override
    public void migrate(Context cntxt) throws Exception {
        // Both tables shift by one together so role rows keep pointing at their users: user 1
        // becomes 2, and a role with user_id 1 also becomes 2.
        PreparedStatement ps = cntxt.getConnection().prepareStatement("UPDATE tbl_user SET id = id+1;");
        ps.executeUpdate();
        
        PreparedStatement ps3 = cntxt.getConnection().prepareStatement("UPDATE tbl_user_role SET user_id = user_id+1;");
        ps3.executeUpdate();
        
        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT * FROM tbl_expire_project");
        // Only the first row is read; if tbl_expire_project is empty no administrator is added,
        // but the columns are still dropped below.
        if(rs.next()) {
            PreparedStatement ps1 = cntxt.getConnection().prepareStatement("INSERT INTO tbl_user (id, name, password, role, business_id) VALUES (?,?,?,?,?)");
            ps1.setInt(1, 1);
            ps1.setString(2, rs.getString("sub_user_name"));
            ps1.setString(3, rs.getString("password"));
            ps1.setString(4, "Administrator");
            ps1.setString(5, rs.getString("business_name_and_id"));
            ps1.executeUpdate();
        }
        
        PreparedStatement ps1 = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_expire_project DROP COLUMN sub_user_name;");
        ps1.executeUpdate();
        
        PreparedStatement ps2 = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_expire_project DROP COLUMN password;");
        ps2.executeUpdate();
    }
    
}
