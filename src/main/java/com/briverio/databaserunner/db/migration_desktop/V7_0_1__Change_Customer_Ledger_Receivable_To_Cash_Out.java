/*
 * Copies each customer ledger entry described as 'Receivable' into tbl_cash_register as a payment
 * out, then renames those ledger entries to 'Cash Out'. Cash register ids start at getIncId's
 * result and go up by one per copied entry. All inserts run in one batch before the rename.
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

public class V7_0_1__Change_Customer_Ledger_Receivable_To_Cash_Out extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        // This is the first free cash register id, and it is incremented for each row below.
        int cashId = getIncId(context, "tbl_cash_register");

        Statement stmt = context.getConnection().createStatement();

        // The WHERE on cl.description keeps only customers that have a 'Receivable' ledger row.
        // detail and ids are assembled in the query from the customer name and the ledger id.
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT cl.amount, cl.date, 'Customer Cash Out ['+ c.name +']' AS detail, 'CLC' + cl.id AS ids FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE cl.description = 'Receivable'");
        while (rs.next()) {
            String detail = rs.getString("detail");
            // quotes in customer names are doubled so the SQL literal stays intact
            String statement = "INSERT INTO tbl_cash_register (id, description, payment_out, date, ids) VALUES"
                    + "(" + cashId++ + "," + "'" + (detail == null ? null : detail.replace("'", "''")) + "'" + "," + rs.getObject("amount") + "," + "'" + rs.getString("date") + "'" + "," + "'" + rs.getString("ids") + "')";

            // The amount is inserted as returned by getObject, while the date and ids are quoted.
            stmt.addBatch(statement);
        }
        // The inserts must run before the rename below, because the query finds entries by the
        // 'Receivable' description.
        stmt.executeBatch();

        PreparedStatement ps = context.getConnection().prepareStatement("UPDATE tbl_customer_ledger SET description = 'Cash Out' WHERE description = 'Receivable'");
        ps.executeUpdate();
    }

    /**
     * Returns MAX(id) plus 1, so a maximum of 9 gives 10. It returns 1 for an empty table, a
     * maximum of 0, or a failed query.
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
