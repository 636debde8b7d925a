/*
 * Registers a Backup module row with id 15 in tbl_module, then queues one tbl_user_role row for
 * every user other than id 1, with add and view both false. Last, it rewrites purchase prices in
 * tbl_invoice_detail from stock averages. migrate creates the shared Statement stm and seeds
 * lastUserRoleId from getIncId before looping over users, because saveUserSetting both appends to
 * stm's batch and uses up the counter. The queued role rows run as one batch after the loop. A row
 * that fails to queue is logged and left out rather than thrown.
 */
package com.briverio.databaserunner.db.migration_desktop;

import com.briverio.databaserunner.db.desktop.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V4_0_2__Create_Backup_Module_Permission extends BaseJavaMigration {

    /**
     * Shared batch statement; migrate must assign it before any saveUserSetting call, or addBatch
     * would be called on null.
     */
    Statement stm = null;
    /**
     * Next id to assign in tbl_user_role. saveUserSetting post-increments it, so with a starting
     * value of 41, three users get ids 41, 42 and 43.
     */
    int lastUserRoleId;

    @Override
    public void migrate(Context context) throws Exception {

        PreparedStatement ps = context.getConnection().prepareStatement(
                "INSERT INTO tbl_module (id, module_name) VALUES (15, 'Backup')");
        ps.executeUpdate();

        stm = context.getConnection().createStatement();
        lastUserRoleId = getIncId("tbl_user_role");
        // Row id 1 is excluded, so that user gets no role row for the new module.
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user WHERE ID != 1");
        while (rs.next()) {
            String userId = rs.getString("id");
            saveUserSetting(userId);
        }
        // Nothing reaches tbl_user_role until this point; with no qualifying users the batch is
        // empty.
        stm.executeBatch();

        // Inside the subquery the WHERE fixes product_id, so GROUP BY yields at most one row and
        // the subquery stays a single value. No stock match gives NULL, and COALESCE then keeps
        // the current pur_price.
        PreparedStatement ps2 = context.getConnection().prepareStatement(
                "UPDATE tbl_invoice_detail AS inv_detail SET pur_price = COALESCE((SELECT avg(pur_price) FROM tbl_stock WHERE product_id = inv_detail.product_id AND batch_no = inv_detail.batch_no GROUP BY product_id), inv_detail.pur_price)");
              ps2.executeUpdate();
    }

    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO tbl_user_role (id, user_id, module_name, add, view) "
                            + "VALUES (" + lastUserRoleId++ + ", " + userId + ", '15', false, false);");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns one more than the largest id in the named table, read through
     * Connection.csExecuteQuery. An empty table gives NULL, which getInt reads as 0, so the result
     * stays 1; a maximum of 40 gives 41. A query error is logged and also leaves 1.
     */
    public int getIncId(String tName) {
        int incId = 1;
        String qry = "SELECT MAX(id) AS id FROM " + tName;
        try {
            ResultSet rs = Connection.csExecuteQuery(qry);
            if (rs.next()) {
                if (rs.getInt("id") != 0) {
                    incId = rs.getInt("id") + 1;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }
}
