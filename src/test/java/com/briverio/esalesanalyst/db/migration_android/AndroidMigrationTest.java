/*
 * Builds one empty HSQLDB database through TestDatabase.emptyModel and runs the program's Android
 * migration chain on it once for the whole class, then checks the result two ways. The first test
 * reads a Flyway info service over the same pool, script location and TBL_MIGRATIONS history
 * table. It demands that nothing is pending, that every listed migration is applied and not
 * failed, and that the current version is the last one listed. The second prepares statements
 * taken from the screens against the migrated schema, so a table, column or procedure a migration
 * did not create surfaces as an SQLException. Both tests rely on the static model set up in
 * migrate.
 */
package com.briverio.esalesanalyst.db.migration_android;

import com.briverio.esalesanalyst.TestDatabase;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;

import java.sql.Connection;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.MigrationInfoService;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AndroidMigrationTest {

    /**
     * Shared by both tests; set once in migrate and not closed here, so its pool stays open for
     * the whole class.
     */
    private static Model model;

    /**
     * One fresh database migrated by the program's dbMigrateAndroid; the migrations after the
     * holes (V4_0_8, V4_0_9, V5_0_1, V5_0_8, V7_0_3, V9_0_4 ...) read what the hole migrations made.
     */
    @BeforeClass
    public static void migrate() throws Exception {
        // emptyModel also points the Database Runner's static pool at this database, so migrations
        // that read through that pool see the same file.
        model = TestDatabase.emptyModel();
        new SQL(model).dbMigrateAndroid();
    }

    @Test
    public void freshDatabaseMigratesToTheLastVersion() {
        // Flyway is only asked for info, not to migrate: it compares the scripts found under this
        // location with the rows of TBL_MIGRATIONS. If the location or table differed from the
        // ones the migration run wrote, the scripts would show as pending and the test would fail.
        MigrationInfoService info = Flyway.configure()
                .dataSource(model.getHikariPool().getDataSource())
                .locations("com/briverio/esalesanalyst/db/migration_android")
                .table("TBL_MIGRATIONS")
                .load().info();
        MigrationInfo[] all = info.all();
        // No script may be left unapplied; the loop then rejects any entry whose state is not
        // applied or is failed, naming its version and state in the failure message.
        assertEquals(0, info.pending().length);
        for (MigrationInfo migration : all) {
            assertTrue(migration.getVersion() + " " + migration.getState(), migration.getState().isApplied() && !migration.getState().isFailed());
        }
        // Flyway lists all() in version order, so its last element is the highest version known;
        // current() equals it only when the newest script has run.
        assertEquals(all[all.length - 1].getVersion(), info.current().getVersion());
    }

    /**
     * Statements of the screens that read and write the columns and tables the hole migrations
     * made compile on the fresh schema.
     */
    @Test
    public void screenStatementsFindTheColumnsTheHolesMade() throws Exception {
        // One connection is borrowed for all statements and returned to the pool by
        // try-with-resources.
        try (Connection con = model.getHikariPool().getConnection()) {
            // Statements are only prepared, never executed, so no rows change; HSQLDB resolves
            // tables, columns and the called procedure at prepare time, and any name the migrated
            // schema lacks fails the test with that SQLException.
            for (String sql : new String[]{
                // TableSettingsManager (V2_0_5), UserInsert (V2_0_8), InvoiceInsert (V2_0_6, V2_0_9)
                "INSERT INTO tbl_user_setting (table_name, col_name, default_order, col_order, width, visible, user_id) VALUES (?, ?, ?, ?, ?, ?, ?)",
                "INSERT INTO tbl_user_role (user_id, module_name, add_row, edit, view_row, delete_row, report) VALUES (?,?,?,?,?,?,?)",
                "SELECT discount, reg_status FROM tbl_customer WHERE name = ?",
                "SELECT null FROM tbl_setting WHERE expiry_status = 'ON'",
                // Setting (V1_0_10, V3_0_2, V9_0_5)
                "UPDATE tbl_setting SET search_criteria = ? WHERE id = ?",
                "UPDATE tbl_setting SET search_method = ? WHERE id = ?",
                "UPDATE tbl_setting SET qty_status = ? WHERE id = ?",
                // InvoiceInsert (V3_0_6, V4_0_2), FinancialClosing, OrderInsert, PurchaseInsert (V3_0_7, V4_0_2)
                "SELECT total, paid, charges, discount, discount_in_per, inv_receipt_note,date, inv_time, payable, tax, inv_description, fbr_invoice_no FROM tbl_invoice WHERE id=?",
                "INSERT INTO tbl_stock(date, batch_no, quantity, expiry_date, expiry_status, stock_type, product_id, description, ids, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                "SELECT order_no, product_id, pur_price, qty, max_quantity, avail_qty, uom, packing FROM tbl_order_detail AS od WHERE order_no NOT IN (SELECT order_no FROM tbl_purchase_detail AS p WHERE p.order_no = od.order_no AND p.product_id = od.product_id)",
                "INSERT INTO tbl_order( date, order_no, supplier_id, adv_payment, payment_method, bank_name, slip_no, description, order_type)VALUES ( ?,?,?,?,?,?,?,?,?)",
                "INSERT INTO tbl_purchase( date, order_no, supplier_id, discount_in_amt, discount_in_per, payable, paid, payment_method, bank_name, slip_no, description, invoice_no, tax, adv_payment)VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                // AssignProductInsert (V3_0_10), PurchaseItemReturnInsert (V4_0_1)
                "UPDATE tbl_supplier_product SET supplier_id=?, product_id=? WHERE id=?",
                "INSERT INTO tbl_purchase_item_return_detail( order_no, product_id, purchase_id, batch_no, pur_price, rec_qty, amount, expiry_date, uom, packing, sales_tax, wht_tax)VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?)",
                // StaffInsert, MedicalTestParametersInsert, ProductInsert (V9_0_5)
                "INSERT INTO tbl_staff (name, designation, contact, cnic, address, date_of_joining, salary, salary_type, basic_pay) VALUES (?,?,?,?,?,?,?,?,?)",
                "UPDATE tbl_medical_test_detail SET remarks=? WHERE medical_test_id=? AND test_id=?",
                "CALL update_price_after_edit_opeing_stock_in(1)"
            }) {
                // Closing each statement right away keeps the single connection from piling up
                // open statements; a failed prepare throws before close and ends the test.
                con.prepareStatement(sql).close();
            }
        }
    }
}
