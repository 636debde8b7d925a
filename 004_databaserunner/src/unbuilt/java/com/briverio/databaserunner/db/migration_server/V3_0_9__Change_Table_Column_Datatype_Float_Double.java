/*
 * Sets thirty-five money and amount columns across twelve tables to DOUBLE as Flyway version
 * 3.0.9, with one MODIFY statement per column executed in sequence on the migration's connection.
 * The statements do not depend on each other, so their order only decides where a failure leaves
 * the schema: on MySQL each ALTER commits on its own, and every column before the failing one has
 * already changed.
 */
package com.briverio.databaserunner.db.migration_server;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9__Change_Table_Column_Datatype_Float_Double extends BaseJavaMigration {

    /**
     * Flyway calls this once with a Context whose connection points at the schema being migrated;
     * every statement below is prepared on that same connection.
     */
    @Override
    public void migrate(Context context) throws Exception {
        // MODIFY restates the whole column definition, so a NOT NULL or DEFAULT the column had is
        // dropped unless written here; only the type is given.
        PreparedStatement ps = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_bank_statement MODIFY payment_in DOUBLE;"
        );
        // Each executeUpdate finishes before the next statement is prepared, so a failure stops
        // the method and leaves all later columns unchanged.
        ps.executeUpdate();

        PreparedStatement ps1 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_bank_statement MODIFY payment_out DOUBLE;"
        );
        ps1.executeUpdate();

        // Rerunning after a failure gets past columns already converted, because a MODIFY to the
        // type a column already has succeeds without change.
        PreparedStatement ps2 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_cash_register MODIFY payment_in DOUBLE;"
        );
        ps2.executeUpdate();

        PreparedStatement ps3 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_cash_register MODIFY payment_out DOUBLE;"
        );
        ps3.executeUpdate();

        // DOUBLE holds about 15 to 17 significant decimal digits in binary form, so an amount such
        // as 0.10 is stored as the nearest double, not exactly one tenth.
        PreparedStatement ps4 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_customer_ledger MODIFY amount DOUBLE;"
        );
        ps4.executeUpdate();

        PreparedStatement ps5 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_expense MODIFY amount DOUBLE;"
        );
        ps5.executeUpdate();

        // tbl_invoice, tbl_invoice_return and tbl_memorize_invoice each get the same seven columns
        // in the same order, paid through payable; the three blocks are kept in step, so a column
        // added to one belongs in the other two.
        PreparedStatement ps6 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice MODIFY paid DOUBLE;"
        );
        ps6.executeUpdate();

        PreparedStatement ps7 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice MODIFY balance DOUBLE;"
        );
        ps7.executeUpdate();

        PreparedStatement ps8 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice MODIFY total DOUBLE;"
        );
        ps8.executeUpdate();

        PreparedStatement ps9 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice MODIFY charges DOUBLE;"
        );
        ps9.executeUpdate();


        PreparedStatement ps10 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice MODIFY discount DOUBLE;"
        );
        ps10.executeUpdate();

        PreparedStatement ps11 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice MODIFY discount_in_per DOUBLE;"
        );
        ps11.executeUpdate();

        PreparedStatement ps12 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice MODIFY payable DOUBLE;"
        );
        ps12.executeUpdate();

        // Price and amt of the invoice detail table; the return and memorized detail tables below
        // get the same pair.
        PreparedStatement ps13 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_detail MODIFY price DOUBLE;"
        );
        ps13.executeUpdate();

        PreparedStatement ps14 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_detail MODIFY amt DOUBLE;"
        );
        ps14.executeUpdate();

        // Invoice return block, with the same seven columns as tbl_invoice above.
        PreparedStatement ps15 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return MODIFY paid DOUBLE;"
        );
        ps15.executeUpdate();

        PreparedStatement ps16 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return MODIFY balance DOUBLE;"
        );
        ps16.executeUpdate();

        PreparedStatement ps17 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return MODIFY total DOUBLE;"
        );
        ps17.executeUpdate();

        PreparedStatement ps18 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return MODIFY charges DOUBLE;"
        );
        ps18.executeUpdate();

        PreparedStatement ps19 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return MODIFY discount DOUBLE;"
        );
        ps19.executeUpdate();

        PreparedStatement ps20 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return MODIFY discount_in_per DOUBLE;"
        );
        ps20.executeUpdate();

        PreparedStatement ps21 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return MODIFY payable DOUBLE;"
        );
        ps21.executeUpdate();

        PreparedStatement ps22 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return_detail MODIFY price DOUBLE;"
        );
        ps22.executeUpdate();

        PreparedStatement ps23 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_invoice_return_detail MODIFY amt DOUBLE;"
        );
        ps23.executeUpdate();

        // Memorized invoice block, with the same seven columns again, followed by price and amt of
        // its detail table.
        PreparedStatement ps24 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice MODIFY paid DOUBLE;"
        );
        ps24.executeUpdate();

        PreparedStatement ps25 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice MODIFY balance DOUBLE;"
        );
        ps25.executeUpdate();

        PreparedStatement ps26 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice MODIFY total DOUBLE;"
        );
        ps26.executeUpdate();

        PreparedStatement ps27 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice MODIFY charges DOUBLE;"
        );
        ps27.executeUpdate();

        PreparedStatement ps28 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice MODIFY discount DOUBLE;"
        );
        ps28.executeUpdate();

        PreparedStatement ps29 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice MODIFY discount_in_per DOUBLE;"
        );
        ps29.executeUpdate();

        PreparedStatement ps30 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice MODIFY payable DOUBLE;"
        );
        ps30.executeUpdate();

        PreparedStatement ps31 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice_detail MODIFY price DOUBLE;"
        );
        ps31.executeUpdate();

        PreparedStatement ps32 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_memorize_invoice_detail MODIFY amt DOUBLE;"
        );
        ps32.executeUpdate();

        // Revenue and supplier ledger amounts close the list; the customer ledger and expense
        // amounts were changed before the invoice blocks.
        PreparedStatement ps33 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_revenue MODIFY amount DOUBLE;"
        );
        ps33.executeUpdate();

        // Final statement; once migrate returns without error, Flyway records version 3.0.9 as
        // applied.
        PreparedStatement ps34 = context.getConnection().prepareStatement(
                "ALTER TABLE tbl_supplier_ledger MODIFY amount DOUBLE;"
        );
        ps34.executeUpdate();
    }
}
