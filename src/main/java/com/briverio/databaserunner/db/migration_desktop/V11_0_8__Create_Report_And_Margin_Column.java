/*
 * For each tbl_user row, queues three tbl_user_setting rows, all 70 wide: a hidden Margin column
 * on tblNewPurchase and visible Report columns on tblPurchaseReturn and tblPurchaseItemReturn.
 * migrate creates the shared stm before the user loop, saveUserSetting adds to its batch, and a
 * single executeBatch inserts everything.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V11_0_8__Create_Report_And_Margin_Column extends BaseJavaMigration {
    Statement stm = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stm = cntxt.getConnection().createStatement();

        // Reads users through a second statement, so the batch on stm stays separate from this
        // query.
        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");

        while (rs.next()) {
            saveUserSetting(rs.getString("id"));

        }
        stm.executeBatch();
    }

    /**
     * Queues three inserts per user, so n users give 3n rows. If a SQLException occurs while
     * queuing, it is logged, the rest of that user's inserts are skipped, and the loop goes on.
     */
    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'Margin', '?????',  false,  70.0, '" + userId + "')");

            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'Report', '?????',  true,  70.0, '" + userId + "')");
            
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'Report', '?????',  true,  70.0, '" + userId + "')");
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
