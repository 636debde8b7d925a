/*
 * Adds discount_in_amt to tbl_item_wise_return_detail and gives every user a hidden 'DiscountRs'
 * setting, width 70, on the two item-wise return grids. Everything runs in one batch with the
 * ALTER queued first.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V9_0_3__Create_Item_Wise_Discount_Option_In_Sale_Item_Return extends BaseJavaMigration {

    Statement stm = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stm = cntxt.getConnection().createStatement();

        stm.addBatch("ALTER TABLE tbl_item_wise_return_detail ADD discount_in_amt DOUBLE;");

        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");

        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        // The batch holds 1 + 2 × users statements, for example 5 for two users.
        stm.executeBatch();
    }

    /**
     * Queues the two inserts for one user on the shared stm. An addBatch failure is logged and
     * skips the rest of that user's rows.
     */
    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'DiscountRs', 'چھوٹ',  false,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllItemWiseReturn', 'DiscountRs', 'چھوٹ',  false,  70.0, '" + userId + "')");
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
