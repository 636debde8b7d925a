/*
 * Adds a discount_in_amt DOUBLE column to the invoice, invoice-return and memorized-invoice detail
 * tables. It also gives every user a hidden 'DiscountRs' column setting, width 70, on five invoice
 * grids. The ALTERs are queued first in the same batch, so they run before the inserts.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V9_0_2__Create_Item_Wise_Discount_Option_In_Invoice extends BaseJavaMigration {

    /**
     * Shared by migrate and saveUserSetting; it is set before the user loop so the inserts join
     * the ALTERs' batch.
     */
    Statement stm = null;

    @Override
    public void migrate(Context cntxt) throws Exception {
        stm = cntxt.getConnection().createStatement();

        stm.addBatch("ALTER TABLE tbl_invoice_detail ADD discount_in_amt DOUBLE;");
        stm.addBatch("ALTER TABLE tbl_invoice_return_detail ADD discount_in_amt DOUBLE;");
        stm.addBatch("ALTER TABLE tbl_memorize_invoice_detail ADD discount_in_amt DOUBLE;");

        ResultSet rs = cntxt.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");

        while (rs.next()) {
            saveUserSetting(rs.getString("id"));
        }
        // The batch holds 3 + 5 × users statements, for example 13 for two users; with no users
        // only the ALTERs run.
        stm.executeBatch();
    }

    /**
     * Queues five inserts for one user that differ only in table_name, with the id embedded as a
     * quoted string. If addBatch throws, the error is logged and the rest of that user's inserts
     * are skipped.
     */
    private void saveUserSetting(String userId) {
        try {
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'DiscountRs', 'چھوٹ',  false,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceMemorizedOverAll', 'DiscountRs', 'چھوٹ',  false,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoice', 'DiscountRs', 'چھوٹ',  false,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'DiscountRs', 'چھوٹ',  false,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoiceReturn', 'DiscountRs', 'چھوٹ',  false,  70.0, '" + userId + "')");
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
