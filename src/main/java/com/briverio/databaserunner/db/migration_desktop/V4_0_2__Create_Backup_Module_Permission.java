/*
 * Adds a Backup module with id 15, grants every user except id 1 a tbl_user_role row for it, and
 * rewrites invoice detail purchase prices from stock. A shared statement collects one role insert
 * per user, with ids counted up from getIncId's result, and the batch runs once after the loop.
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

public class V4_0_2__Create_Backup_Module_Permission extends BaseJavaMigration {

    /**
     * A shared batch that saveUserSetting adds to. It is filled only after migrate assigns it, and
     * executed once at the end.
     */
    Statement stm = null;
    /**
     * Holds the next free tbl_user_role id. Each queued insert uses it and then increments it, so
     * three users starting at 42 get 42, 43 and 44.
     */
    int lastUserRoleId;

    @Override
    public void migrate(Context context) throws Exception {
        PreparedStatement ps = context.getConnection().prepareStatement("INSERT INTO tbl_module (id, module_name) VALUES (15, 'Backup')");
        ps.executeUpdate();

        stm = context.getConnection().createStatement();

        lastUserRoleId = getIncId(context, "tbl_user_role");
        // Excludes user id 1, so that user gets no Backup role row from this migration.
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user WHERE ID != 1");
        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }

        stm.executeBatch();

        // Each invoice detail row takes the average stock price for its product and batch, or keeps
        // its own when the stock has no match.
        PreparedStatement ps2 = context.getConnection().prepareStatement("UPDATE tbl_invoice_detail AS inv_detail SET pur_price = COALESCE((SELECT avg(pur_price) FROM tbl_stock WHERE product_id = inv_detail.product_id AND batch_no = inv_detail.batch_no GROUP BY product_id), inv_detail.pur_price)");
        ps2.executeUpdate();
    }

    /**
     * Only queues the insert, with add and view false, so nothing reaches the database until
     * executeBatch. userId is placed unquoted in the SQL, and module_name '15' matches the module
     * inserted above.
     */
    private void saveUserSetting(String userId) {
        try {

            stm.addBatch("INSERT INTO tbl_user_role (id, user_id, module_name, add, view) VALUES (" + lastUserRoleId++ + ", " + userId + ", '15', false, false);");

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns MAX(id) plus 1, so a maximum of 41 gives 42. It returns 1 when the table is empty,
     * since getInt reads a NULL maximum as 0, and also when the maximum is 0 or the query fails.
     */
    public int getIncId(Context context, String tName) {
        int incId = 1;
        String qry = "SELECT MAX(id) AS id FROM " + tName;
        try {
            ResultSet rs = context.getConnection().createStatement().executeQuery(qry);
            if (rs.next() && rs.getInt("id") != 0) {
                incId = rs.getInt("id");
                incId++;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

}
