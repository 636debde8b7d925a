/*
 * Flyway Java migration that adds an integer pct_code column to tbl_product, then queues one
 * tbl_user_setting row per tbl_user row for a hidden PCTCode column, 70 wide, on tblProduct. All
 * the inserts run together as a single batch at the end of migrate.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_1__Create_PCT_Code_Column_In_Product extends BaseJavaMigration {

    /**
     * Created in migrate before the user loop and filled by saveUserSetting, so saveUserSetting
     * must not run before it is set.
     */
    Statement stm = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        PreparedStatement ps = cntxt.getConnection().prepareStatement("ALTER TABLE tbl_product ADD pct_code integer;");
        ps.executeUpdate();

        stm = cntxt.getConnection().createStatement();

        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");

        while (rs.next()) {
            saveUserSetting(rs.getString("id"));

        }
        // Nothing is inserted until this call; with no users the batch stays empty.
        stm.executeBatch();
    }

    private void saveUserSetting(String userId) {
        try {
            // The user id is spliced into the SQL as a quoted literal. A SQLException while
            // queuing is logged, that user is skipped, and the loop continues.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'PCTCode', '?? ?? ?? ???',  false,  70.0, '" + userId + "')");

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
