package com.briverio.databaserunner.db.migration_desktop;

import com.briverio.esalesanalyst.TestDatabase;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;

import java.sql.Connection;
import java.sql.ResultSet;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.MigrationInfoService;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Checks the desktop migrations on a fresh database and on one that starts out older.
 */
public class DesktopMigrationTest {

    private static Model model;

    /**
     * One fresh database migrated by the program's dbMigrateDesktop; the migrations after the
     * holes (V7_0_9, V9_0_8, V11_0_4, V13_0_6, V16_0_3, V17_0_2 ...) read what the hole
     * migrations made.
     */
    @BeforeClass
    public static void migrate() throws Exception {
        model = TestDatabase.desktopModel();
    }

    @Test
    public void freshDatabaseMigratesToTheLastVersion() {
        // Uses the program's migration locations and history table. The name is upper case because
        // HSQLDB stores unquoted names in upper case.
        MigrationInfoService info = Flyway.configure()
                .dataSource(model.getHikariPool().getDataSource())
                .locations("com/briverio/databaserunner/db/migration_desktop")
                .table("TBL_MIGRATIONS")
                .load().info();
        MigrationInfo[] all = info.all();
        // Nothing may be pending, every migration must be applied and none failed, and the current
        // version must be the last one listed.
        assertEquals(0, info.pending().length);
        for (MigrationInfo migration : all) {
            // The message names the version and state of the migration that broke the rule.
            assertTrue(migration.getVersion() + " " + migration.getState(), migration.getState().isApplied() && !migration.getState().isFailed());
        }
        assertEquals(all[all.length - 1].getVersion(), info.current().getVersion());
    }

    /**
     * Statements of the screens that read and write the columns and tables the hole migrations
     * made compile on the fresh schema.
     */
    @Test
    public void screenStatementsFindTheColumnsTheHolesMade() throws Exception {
        try (Connection con = model.getHikariPool().getConnection()) {
            for (String sql : new String[]{
                // InvoiceInsert: inv_description (V7_0_5), fbr_invoice_no (V10_0_7)
                "SELECT total, paid, charges, discount, discount_in_per, inv_receipt_note,date, inv_time, payable, tax, inv_description, fbr_invoice_no FROM tbl_invoice WHERE id=?",
                // Setting, CategoryInsert: buiz_image, image (V7_0_3), signature (V10_0_5)
                "UPDATE tbl_expire_project SET buiz_image=? WHERE business_name_and_id = ?",
                "INSERT INTO tbl_category(category_name, flat_discount_per, description, image) VALUES (?,?,?,?)",
                "SELECT signature FROM tbl_expire_project WHERE business_name_and_id = ?",
                // CustomerInsert: credit_limit (V7_0_4), reg_status (V10_0_2)
                "INSERT INTO tbl_customer(name, email, phone, cnic, address,  description, date_created,area, discount, credit_limit, reg_status, province, license, expiry) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                // OrderInsert, PurchaseInsert: order_type, max_quantity, avail_qty (V7_0_6), adv_payment (V8_0_7)
                "INSERT INTO tbl_order( date, order_no, supplier_id, adv_payment, payment_method, bank_name, slip_no, description, order_type)VALUES ( ?,?,?,?,?,?,?,?,?)",
                "INSERT INTO tbl_order_detail( order_no, pur_price, qty, product_id, max_quantity, avail_qty, uom, packing)VALUES ( ?,?,?,?,?,?,?,?)",
                "INSERT INTO tbl_purchase( date, order_no, supplier_id, discount_in_amt, discount_in_per, payable, paid, payment_method, bank_name, slip_no, description, invoice_no, tax, adv_payment)VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                // AssignProductInsert (V8_0_4), PurchaseItemReturnInsert (V8_0_5)
                "UPDATE tbl_supplier_product SET supplier_id=?, product_id=? WHERE id=?",
                "INSERT INTO tbl_purchase_item_return_detail( order_no, product_id, purchase_id, batch_no, pur_price, rec_qty, amount, expiry_date, uom, packing, sales_tax, wht_tax)VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?)",
                // Setting: uom_status, billing_default_uom, qty_status (V10_0_3, V10_0_6, V10_0_9)
                "UPDATE tbl_setting SET uom_status=?, billing_default_uom=? WHERE id=?",
                "UPDATE tbl_setting SET qty_status = ? WHERE id = ?",
                // StaffInsert (V10_0_8), MedicalTestParametersInsert (V18_0_8)
                "INSERT INTO tbl_staff (name, designation, contact, cnic, address, date_of_joining, salary, salary_type, basic_pay) VALUES (?,?,?,?,?,?,?,?,?)",
                "UPDATE tbl_medical_test_detail SET remarks=? WHERE medical_test_id=? AND test_id=?"
            }) {
                // Preparing compiles the statement against the schema without running it. An
                // unknown table or column throws SQLException here.
                con.prepareStatement(sql).close();
            }
        }
    }

    /**
     * An older database's invoice detail row whose product and batch have no stock row keeps its
     * purchase price through the price backfills (V3_0_7, V4_0_1, V4_0_2).
     */
    @Test
    public void invoiceDetailWithoutStockKeepsItsPurchasePrice() throws Exception {
        // A separate empty database migrated only up to 3.0.6 stands for an older install, from
        // before the price backfills.
        Model old = TestDatabase.emptyModel();
        Flyway.configure().dataSource(old.getHikariPool().getDataSource())
                .locations("com/briverio/databaserunner/db/migration_desktop")
                .table("TBL_MIGRATIONS").target("3.0.6").load().migrate();
        try (Connection con = old.getHikariPool().getConnection()) {
            // Product 7, batch B1, has no stock row. Its pur_price of 120 must survive the later
            // migrations.
            con.createStatement().executeUpdate("INSERT INTO tbl_invoice_detail (p_key, id, product_id, batch_no, qty, price, pur_price) VALUES (1, 1, 7, 'B1', 2, 150, 120)");
        }
        // The program's own migration runs the remaining versions, from 3.0.7 on.
        new SQL(old).dbMigrateDesktop();
        try (Connection con = old.getHikariPool().getConnection()) {
            ResultSet rs = con.createStatement().executeQuery("SELECT pur_price FROM tbl_invoice_detail WHERE product_id = 7");
            assertTrue(rs.next());
            // A delta of 0.0 demands exactly 120; any backfilled value fails.
            assertEquals(120.0, rs.getDouble(1), 0.0);
        }
    }
}
