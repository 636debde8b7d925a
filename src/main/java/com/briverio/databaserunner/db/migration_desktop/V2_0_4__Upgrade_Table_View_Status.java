/*
 * Flyway Java migration that rebuilds the per-user column settings table super.tbl_user_setting
 * from scratch. migrate deletes every existing row first, then reads each id from tbl_user and
 * hands it to saveUserSetting. saveUserSetting queues 334 fixed INSERT statements for that id onto
 * the shared Statement field stm. A single executeBatch at the end sends everything queued for all
 * users. stm must be created before the first saveUserSetting call, and the DELETE runs at once
 * rather than being batched, so it always comes before the inserts.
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

/**
 * Extending BaseJavaMigration lets Flyway find this class and read its version and description
 * from the class name, here version 2.0.4 with the underscores of Upgrade_Table_View_Status read
 * as spaces. The name must keep the V<version>__<description> shape, because renaming it changes
 * the version Flyway records in its history and decides whether the migration runs again.
 */
public class V2_0_4__Upgrade_Table_View_Status extends BaseJavaMigration {

    /**
     * Shared between migrate and saveUserSetting: migrate assigns it before any user row is read,
     * and every addBatch call in saveUserSetting appends to it, so one batch collects the rows of
     * all users until executeBatch. It starts null, so a call to saveUserSetting before migrate
     * assigns it would throw a NullPointerException, which the SQLException handler there does not
     * catch.
     */
    Statement stm = null;

    /**
     * Runs on the connection Flyway supplies through context, and Flyway runs a Java migration
     * inside a transaction by default. An exception from the DELETE, the user query or
     * executeBatch leaves this method and fails the migration, and on a database that rolls back
     * such work the DELETE is undone with it. Worked size: with three rows in tbl_user the batch
     * holds 3 × 334 = 1002 inserts when executeBatch runs.
     */
    public void migrate(Context context) throws Exception {
        // Clears the settings of every user, not only those about to be re-seeded. After the
        // migration each listed user owns exactly the 334 default rows, and any earlier widths or
        // visibility choices are gone. A prepared statement is used even though it has no
        // parameters; it behaves like a plain update here.
        PreparedStatement ps1 = context.getConnection().prepareStatement("DELETE FROM super.tbl_user_setting;");
        // Runs immediately rather than through the batch, so the table is already empty before any
        // insert is queued and the DELETE cannot remove rows added by this migration. The count of
        // deleted rows is ignored, and an already empty table simply deletes nothing.
        ps1.executeUpdate();
        // A plain Statement fits because each INSERT arrives as a complete SQL string with the
        // user id already inlined. addBatch(String) on it only stores the text; nothing reaches
        // the database until executeBatch.
        stm = context.getConnection().createStatement();

        // A second, separate Statement holds the open ResultSet, which leaves stm free to collect
        // inserts while the rows are still being read. The table name has no schema prefix, so it
        // resolves through the connection's default schema, unlike the explicitly qualified
        // super.tbl_user_setting. Every column is fetched, but only id is read.
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        // One pass per row of tbl_user, in whatever order the database returns them. The order
        // does not matter, because each user's 334 rows differ only in user_id. With an empty
        // tbl_user nothing is queued, and the settings table stays empty after the DELETE.
        while (rs.next()) {
            // getString turns the id into text whatever its column type. A numeric id 7, for
            // example, becomes "7" and is written as the literal '7', which the database converts
            // to the user_id column type on insert. If the same id appears twice in tbl_user, the
            // full set of 334 rows is queued twice for that user_id.
            saveUserSetting(rs.getString("id"));
        }
        // Sends every queued INSERT for all users in one batch, and the array of update counts it
        // returns is not inspected. A failing statement shows up here as an SQLException that
        // leaves migrate and reaches Flyway. addBatch failures are different: saveUserSetting logs
        // them and carries on.
        stm.executeBatch();
    }

    /**
     * Queues the default column layout for one user: 334 INSERTs in 47 table_name groups. Each row
     * gives a col_name, its col_name_urdu label, a visible flag and a width, with userId as the
     * last value. Nothing runs here; the rows only reach the database when migrate calls
     * executeBatch. 14 rows per user are hidden and 320 visible. For the n-th user read, counting
     * from 0, the first row of this call lands at batch position 334n + 1, e.g. 335 for the second
     * user.
     */
    private void saveUserSetting(String userId) {
        // the id is embedded in SQL literals, so single quotes are doubled
        if (userId != null) {
            // Example: an id a'b becomes a''b, so the literal 'a''b' is read by SQL as the three
            // characters a'b instead of ending the string after a. Only single quotes change;
            // every other character passes through as is.
            userId = userId.replace("'", "''");
        }
        // One try spans all 334 addBatch calls. If one of them throws, the rest of this user's
        // rows are not queued, the catch below logs the error, and control returns to migrate.
        // migrate then moves on to the next user and later executes whatever was queued. None of
        // the fixed literals contains a single quote, so userId is the only value that needs the
        // escaping above.
        try {
            // Group tblInvoice, batch positions 1–9 of each user's 334: nine rows. Only the '#'
            // row is hidden here (visible false, width 73.0). Bill#, Date, CustomerName, Area,
            // TotalBill, Print, Report and Return follow, all visible, with widths from 73.0 up to
            // 281.0 for CustomerName. tblInvoiceReturn later repeats the first eight of these rows
            // unchanged.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoice', '#', '#',  false,  73.0, '" + userId + "')");
            // The Urdu labels are ordinary Java string literals inside the SQL text. The source
            // must be compiled with an encoding that keeps them intact, such as UTF-8, or the
            // stored col_name_urdu values change. '#' is the one col_name whose label is the same
            // text in both columns.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoice', 'Bill#', 'بل#',  true,  73.0, '" + userId + "')");
            // visible is written as the SQL keywords true and false, and width as a decimal
            // literal such as 110.0. The target database must accept both forms for those column
            // types. The same column order (table_name, col_name, col_name_urdu, visible, width,
            // user_id) holds for every statement in this method.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoice', 'Date', 'تاریخ',  true,  110.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoice', 'CustomerName', 'خریدار کا نام',  true,  281.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoice', 'Area', 'علاقہ',  true,  216.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoice', 'TotalBill', 'مکمل بل',  true,  116.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoice', 'Print', 'چھاپیں',  true,  83.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoice', 'Report', 'رپورٹ',  true,  81.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoice', 'Return', 'واہسی',  true,  81.0, '" + userId + "')");
            // Group tblOverAllInvoice, positions 10–14: five rows, all visible, namely '#',
            // Product, Qty, Price and Total with widths 67.0, 285.0, 127.0, 137.0 and 147.0.
            // tblOverAllInvoiceReturn and tblInvoiceMemorizedOverAll repeat the same five col_name
            // values and widths, so a change made here leaves those groups as they are.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllInvoice', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllInvoice', 'Product', 'مصنوعات',  true,  285.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllInvoice', 'Qty', 'مقدار',  true,  127.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllInvoice', 'Price', 'رقم',  true,  137.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllInvoice', 'Total', 'کل قیمت',  true,  147.0, '" + userId + "')");
            // Group tblNewInvoice, positions 15–25: eleven rows. Purch/Item is the only hidden
            // one, and '#' is visible at 60.0. The widths run 60.0, 233.0, 87.0, 122.0, 70.0,
            // 141.0, 93.0, 188.92578125, 113.0, 125.0 and 71.0, in the order the rows are queued.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', '#', '#',  true,  60.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', 'ProductName', 'شے کا نام',  true,  233.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', 'BatchNo', 'بیچ نمبر',  true,  87.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', 'AvailQty', 'دستیاب مقدار',  true,  122.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', 'Qty', 'مقدار',  true,  70.0, '" + userId + "')");
            // The single hidden row of tblNewInvoice. tblMemorizeInvoice has no Purch/Item row at
            // all, which explains its ten rows against eleven here while its other widths match.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', 'Purch/Item', 'فروخت / آئٹم',  false,  141.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', 'SalePrice', 'قیمت',  true,  93.0, '" + userId + "')");
            // The fractional width is stored with all its digits as written in the SQL text. The
            // same value appears for Tax(%) in tblNewInvoiceReturn and for PurPrice/Item in
            // tblNewOrder, while tblMemorizeInvoice uses 80.0 for its Tax(%).
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', 'Tax(%)', 'ٹیکس',  true,  188.92578125, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', 'Total', 'کل قیمت',  true,  113.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', 'Comment', 'تبصرہ',  true,  125.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoice', 'Action', 'عمل',  true,  71.0, '" + userId + "')");
            // Group tblInvoiceReturn, positions 26–33: eight rows, the first eight of tblInvoice
            // with identical col_name values, labels, widths and the same hidden '#' row. No
            // Return row follows Report, which explains the one-row difference from tblInvoice.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceReturn', '#', '#',  false,  73.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceReturn', 'Bill#', 'بل#',  true,  73.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceReturn', 'Date', 'تاریخ',  true,  110.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceReturn', 'CustomerName', 'خریدار کا نام',  true,  281.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceReturn', 'Area', 'علاقہ',  true,  216.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceReturn', 'TotalBill', 'مکمل بل',  true,  116.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceReturn', 'Print', 'چھاپیں',  true,  83.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceReturn', 'Report', 'رپورٹ',  true,  81.0, '" + userId + "')");
            // Group tblOverAllInvoiceReturn, positions 34–38: five visible rows that copy
            // tblOverAllInvoice exactly, from '#' at 67.0 to Total at 147.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllInvoiceReturn', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllInvoiceReturn', 'Product', 'مصنوعات',  true,  285.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllInvoiceReturn', 'Qty', 'مقدار',  true,  127.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllInvoiceReturn', 'Price', 'رقم',  true,  137.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllInvoiceReturn', 'Total', 'کل قیمت',  true,  147.0, '" + userId + "')");
            // Group tblNewInvoiceReturn, positions 39–48: ten rows, all visible. InvQty (122.0)
            // and RetQty (70.0) sit where AvailQty and Qty sit in tblNewInvoice, and there is no
            // Purch/Item row. The remaining widths match tblNewInvoice, including Tax(%) at
            // 188.92578125.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoiceReturn', '#', '#',  true,  60.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoiceReturn', 'ProductName', 'شے کا نام',  true,  233.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoiceReturn', 'BatchNo', 'بیچ نمبر',  true,  87.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoiceReturn', 'InvQty', 'بل کی مقدار',  true,  122.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoiceReturn', 'RetQty', 'واپسی کی مقدار',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoiceReturn', 'SalePrice', 'قیمت',  true,  93.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoiceReturn', 'Tax(%)', 'ٹیکس',  true,  188.92578125, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoiceReturn', 'Total', 'کل قیمت',  true,  113.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoiceReturn', 'Comment', 'تبصرہ',  true,  125.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewInvoiceReturn', 'Action', 'عمل',  true,  71.0, '" + userId + "')");
            // Group tblMemorizeInvoiceDetail, positions 49–60: twelve rows, the largest invoice
            // group. '#' is hidden at 73.0. Area and TotalBill are both 216.0, and CustomerName is
            // 203.0 here against 281.0 in tblInvoice. Invoice# and InvoiceType share 116.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', '#', '#',  false,  73.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'M.ID', 'ایم آئی ڈی',  true,  73.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'Date', 'تاریخ',  true,  110.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'Invoice#', 'بل نمبر',  true,  116.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'InvoiceType', 'بل کی قسم',  true,  116.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'SalesMan', 'سیلزمین',  true,  83.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'InvOn', 'ادائیگی کا طریقہ',  true,  81.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'CustomerName', 'خریدار کا نام',  true,  203.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'Area', 'علاقہ',  true,  216.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'TotalBill', 'کل بل',  true,  216.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'Print', 'چھاپیں',  true,  83.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoiceDetail', 'Report', 'رپورٹ',  true,  81.0, '" + userId + "')");
            // Group tblInvoiceMemorizedOverAll, positions 61–65: five visible rows with the same
            // col_name values and widths as tblOverAllInvoice (67.0, 285.0, 127.0, 137.0, 147.0).
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceMemorizedOverAll', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceMemorizedOverAll', 'Product', 'مصنوعات',  true,  285.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceMemorizedOverAll', 'Qty', 'مقدار',  true,  127.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceMemorizedOverAll', 'Price', 'رقم',  true,  137.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblInvoiceMemorizedOverAll', 'Total', 'کل قیمت',  true,  147.0, '" + userId + "')");
            // Group tblMemorizeInvoice, positions 66–75: ten visible rows that follow
            // tblNewInvoice minus Purch/Item. Every width matches that group except Tax(%), which
            // is 80.0 here instead of 188.92578125.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoice', '#', '#',  true,  60.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoice', 'ProductName', 'شے کا نام',  true,  233.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoice', 'BatchNo', 'بیچ نمبر',  true,  87.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoice', 'AvailQty', 'بل کی مقدار',  true,  122.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoice', 'Qty', 'واپسی کی مقدار',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoice', 'SalePrice', 'قیمت',  true,  93.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoice', 'Tax(%)', 'ٹیکس',  true,  80.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoice', 'Total', 'کل قیمت',  true,  113.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoice', 'Comment', 'تبصرہ',  true,  125.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblMemorizeInvoice', 'Action', 'عمل',  true,  71.0, '" + userId + "')");
            // Group tblOrder, positions 76–84: nine rows with '#' hidden at 73.0. OrderNo, Date,
            // T.OrderQty and BankName all use 101.0, and PaymentMethod is the widest at 142.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOrder', '#', '#',  false,  73.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOrder', 'OrderNo', 'آرڈر نمبر',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOrder', 'Date', 'تاریخ',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOrder', 'SupplierName', 'فروخت کار',  true,  134.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOrder', 'T.OrderQty', 'کل آرڈر مقدار',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOrder', 'AdvancePayment', 'اڈوانس دی گئی رقم',  true,  133.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOrder', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  142.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOrder', 'BankName', 'بینک کا نام',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOrder', 'Description', 'تفصیل',  true,  104.0, '" + userId + "')");
            // Group tblOverAllOrder, positions 85–90: six visible rows ('#', Barcode, ProductName,
            // UOM, PurPrice/Item, Qty). Barcode is 163.0 here, wider than in any other group that
            // has it.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllOrder', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllOrder', 'Barcode', 'بارکوڈ',  true,  163.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllOrder', 'ProductName', 'شے کا نام',  true,  208.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllOrder', 'UOM', 'یونٹ',  true,  117.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllOrder', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  146.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllOrder', 'Qty', 'مقدار',  true,  143.0, '" + userId + "')");
            // Group tblNewOrder, positions 91–97: seven visible rows. Two widths carry fractional
            // parts, UOM at 55.138671875 and PurPrice/Item at 188.92578125, and both are written
            // out in full in the SQL text.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewOrder', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewOrder', 'Barcode', 'بارکوڈ',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewOrder', 'Product', 'مصنوعات کا نام',  true,  285.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewOrder', 'UOM', 'یونٹ',  true,  55.138671875, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewOrder', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  188.92578125, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewOrder', 'Qty', 'مقدار',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewOrder', 'Action', 'عمل',  true,  112.0, '" + userId + "')");
            // Group tblPurchase, positions 98–111: fourteen rows, more than any other group, all
            // visible. '#' and P.ID are both 67.0, and SlipNo and Return share 105.0.
            // tblPurchaseReturn repeats the first thirteen with two differences.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'P.ID', 'پی آئی ڈی',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'Date', 'تاریخ',  true,  98.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'SupplierName', 'فروخت کار',  true,  127.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'OrderNo', 'آرڈر نمبر',  true,  103.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  102.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'Discount', 'چھوٹ / کمیشن',  true,  118.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'PaidAmount', 'قابل ادائیگی رقم',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'Balance', 'کل رقم',  true,  111.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'Description', 'تفصیل',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  126.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'BankName', 'بینک کا نام',  true,  112.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'SlipNo', 'رسید نمبر',  true,  105.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchase', 'Return', 'واہسی',  true,  105.0, '" + userId + "')");
            // Group tblOverAllPurchase, positions 112–120: nine visible rows with widths 67.0,
            // 107.0, 202.0, 104.0, 105.0, 121.0, 92.0, 83.0 and 120.0. tblOverAllPurchaseReturn
            // repeats them unchanged.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchase', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchase', 'Barcode', 'بارکوڈ',  true,  107.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchase', 'ProductName', 'شے کا نام',  true,  202.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchase', 'BatchNo', 'بیچ نمبر',  true,  104.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchase', 'UOM', 'یونٹ',  true,  105.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchase', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  121.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  92.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchase', 'Amount', 'قیمت',  true,  83.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchase', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, '" + userId + "')");
            // Group tblNewPurchase, positions 121–131: eleven visible rows. '#' and Barcode are
            // 67.0, Product is 285.0, and every row from PurPrice/Item through Action is 147.0.
            // BkdQty and RecQty are the two quantity rows.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'Barcode', 'بارکوڈ',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'Product', 'مصنوعات',  true,  285.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'BatchNo', 'بیچ نمبر',  true,  127.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'UOM', 'یونٹ',  true,  137.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'BkdQty', 'بک کی ہوئی مقدار',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'Amount', 'قیمت',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchase', 'Action', 'عمل',  true,  147.0, '" + userId + "')");
            // Group tblPurchaseReturn, positions 132–144: thirteen rows that match the first
            // thirteen of tblPurchase with two exceptions. The '#' row is hidden here, and
            // SupplierName is 218.0 rather than 127.0. There is no Return row after SlipNo.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', '#', '#',  false,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'P.ID', 'پی آئی ڈی',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'Date', 'تاریخ',  true,  98.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'SupplierName', 'فروخت کار',  true,  218.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'OrderNo', 'آرڈر نمبر',  true,  103.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'RecQty', 'وصول شدہ مقدار',  true,  102.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'Discount', 'چھوٹ / کمیشن',  true,  118.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'PaidAmount', 'قابل ادائیگی رقم',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'Balance', 'کل رقم',  true,  111.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'Description', 'تفصیل',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  126.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'BankName', 'بینک کا نام',  true,  112.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPurchaseReturn', 'SlipNo', 'رسید نمبر',  true,  105.0, '" + userId + "')");
            // Group tblOverAllPurchaseReturn, positions 145–153: nine visible rows that copy
            // tblOverAllPurchase exactly, ending with ExpiryDate at 120.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchaseReturn', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchaseReturn', 'Barcode', 'بارکوڈ',  true,  107.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchaseReturn', 'ProductName', 'شے کا نام',  true,  202.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchaseReturn', 'BatchNo', 'بیچ نمبر',  true,  104.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchaseReturn', 'UOM', 'یونٹ',  true,  105.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchaseReturn', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  121.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchaseReturn', 'RecQty', 'وصول شدہ مقدار',  true,  92.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchaseReturn', 'Amount', 'قیمت',  true,  83.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOverAllPurchaseReturn', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, '" + userId + "')");
            // Group tblNewPurchaseReturn, positions 154–164: eleven visible rows with the same
            // widths as tblNewPurchase. PurchaseQty and RetQty replace BkdQty and RecQty, and all
            // rows from PurPrice/Item on are 147.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', 'Barcode', 'بارکوڈ',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', 'Product', 'مصنوعات',  true,  285.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', 'BatchNo', 'بیچ نمبر',  true,  127.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', 'UOM', 'یونٹ',  true,  137.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', 'PurchaseQty', 'خریداری کی مقدار',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', 'RetQty', 'واپسی مقدار',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', 'Amount', 'قیمت',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblNewPurchaseReturn', 'Action', 'عمل',  true,  147.0, '" + userId + "')");
            // Group tblProduct, positions 165–174: ten rows. UOM is hidden at 61.0, so unlike the
            // groups that hide '#', the hidden row here sits in the middle of the list. '#' is
            // visible at 67.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblProduct', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblProduct', 'Barcode', 'بارکوڈ',  true,  89.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblProduct', 'ProductName', 'شے کا نام',  true,  226.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblProduct', 'CompanyName', 'کمپنی کا نام',  true,  202.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblProduct', 'Description', 'تفصیل',  true,  203.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblProduct', 'Model', 'ماڈل',  true,  86.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblProduct', 'UOM', 'یونٹ',  false,  61.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblProduct', 'Color', 'رنگ',  true,  92.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblProduct', 'Size', 'سائز',  true,  92.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblProduct', 'Weight', 'وزن',  true,  84.0, '" + userId + "')");
            // Group tblPrice, positions 175–183: nine visible rows. Barcode and BatchNo are both
            // 142.0, and the three price rows (PurchasePrice, SalesPrice, WholesalePrice) are
            // 121.0, 119.0 and 133.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPrice', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPrice', 'Date', 'تاریخ',  true,  89.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPrice', 'Barcode', 'بارکوڈ',  true,  142.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPrice', 'ProductName', 'شے کا نام',  true,  128.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPrice', 'BatchNo', 'بیچ نمبر',  true,  142.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPrice', 'PurchasePrice', 'قیمت خرید',  true,  121.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPrice', 'SalesPrice', 'فروخت کی قیمت',  true,  119.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPrice', 'WholesalePrice', 'تھوک قیمت',  true,  133.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblPrice', 'Comment', 'تبصرہ',  true,  136.0, '" + userId + "')");
            // Group tblUnit, positions 184–186: three visible rows at 78.0, 282.0 and 509.0.
            // tblUserDetail later reuses exactly these three widths for its ID, UserName and
            // RoleDescription rows.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUnit', '#', '#',  true,  78.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUnit', 'UnitName', 'یونٹ کا نام',  true,  282.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUnit', 'Description', 'تفصیل',  true,  509.0, '" + userId + "')");
            // Group tblCategories, positions 187–189: three visible rows, '#' at 62.0,
            // CategoryName at 152.0 and Description at 215.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCategories', '#', '#',  true,  62.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCategories', 'CategoryName', 'قسم کا نام',  true,  152.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCategories', 'Description', 'تفصیل',  true,  215.0, '" + userId + "')");
            // Group tblSubCategories, positions 190–192: three visible rows, '#' at 70.0,
            // SubCategoryName at 238.0 and Description at 315.0, the same three-row pattern as
            // tblCategories with wider columns.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSubCategories', '#', '#',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSubCategories', 'SubCategoryName', 'ذیلی قسم کا نام',  true,  238.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSubCategories', 'Description', 'تفصیل',  true,  315.0, '" + userId + "')");
            // Group tblStock, positions 193–200: eight visible rows. UOM has the fractional width
            // 48.06640625, written in full, and AvailQty at 123.0 is one wider than AvailQty in
            // tblNewInvoice.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStock', '#', '#',  true,  66.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStock', 'Barcode', 'بارکوڈ',  true,  184.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStock', 'ProductName', 'شے کا نام',  true,  169.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStock', 'Company', 'کمپنی',  true,  198.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStock', 'CategoryName', 'قسم کا نام',  true,  170.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStock', 'SubCategories', 'ذیلی قسمیں',  true,  143.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStock', 'UOM', 'یونٹ',  true,  48.06640625, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStock', 'AvailQty', 'دستیاب مقدار',  true,  123.0, '" + userId + "')");
            // Group tblStockDetail, positions 201–209: nine visible rows. Date and ExpiryDate
            // share 94.0, PurchasePrice and TotalPurPrice share 115.0, and BatchNo is the widest
            // at 218.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStockDetail', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStockDetail', 'Date', 'تاریخ',  true,  94.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStockDetail', 'BatchNo', 'بیچ نمبر',  true,  218.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStockDetail', 'PurchasePrice', 'قیمت خرید',  true,  115.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStockDetail', 'Quantity', 'مقدار',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStockDetail', 'TotalPurPrice', 'کل خریداری کی قیمت',  true,  115.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStockDetail', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  94.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStockDetail', 'StockType', 'مال کی قسم',  true,  111.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStockDetail', 'Description', 'تفصیل',  true,  110.0, '" + userId + "')");
            // Group tblCustomer, positions 210–218: nine rows. CNIC (100.0) and Email (130.0) are
            // hidden, and tblSupplier is the only other group with two hidden rows. Name is the
            // widest at 217.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCustomer', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCustomer', 'Date', 'تاریخ',  true,  103.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCustomer', 'Name', 'نام',  true,  217.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCustomer', 'PhoneNo', 'فون نمبر',  true,  122.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCustomer', 'CNIC', 'شناختی کارڈ نمبر',  false,  100.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCustomer', 'Address', 'پتہ',  true,  206.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCustomer', 'Email', 'ای میل',  false,  130.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCustomer', 'Area', 'علاقہ',  true,  184.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCustomer', 'Description', 'تفصیل',  true,  177.0, '" + userId + "')");
            // Group tblAccountCustomer, positions 219–222: four rows. PhoneNo is hidden here at
            // 102.0, while tblCustomer and tblAccountSupplier show their PhoneNo rows.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountCustomer', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountCustomer', 'Name', 'نام',  true,  229.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountCustomer', 'PhoneNo', 'فون نمبر',  false,  102.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountCustomer', 'Area', 'علاقہ',  true,  195.0, '" + userId + "')");
            // Group tblAccountReceivable, positions 223–227: five visible rows ('#', Date,
            // Description, Amount, Comment), with Description widest at 232.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountReceivable', '#', '#',  true,  68.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountReceivable', 'Date', 'تاریخ',  true,  95.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountReceivable', 'Description', 'تفصیل',  true,  232.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountReceivable', 'Amount', 'قیمت',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountReceivable', 'Comment', 'تبصرہ',  true,  80.0, '" + userId + "')");
            // Group tblOutstanding, positions 228–235: eight visible rows. CustomerName is 217.0
            // and Area 171.0, and the four amount and date rows are between 83.0 and 125.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOutstanding', '#', '#',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOutstanding', 'CustomerName', 'خریدار کا نام',  true,  217.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOutstanding', 'Area', 'علاقہ',  true,  171.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOutstanding', 'TotalInv', 'کل بل',  true,  83.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOutstanding', 'SalesAmount', 'کل خریداری کی رقم',  true,  110.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOutstanding', 'TotalPayable', 'قابل ادائیگی رقم',  true,  111.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOutstanding', 'TotalReceivable', 'قابل وصولی رقم',  true,  125.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblOutstanding', 'LastInvDate', 'آخری بل کی تاریخ',  true,  110.0, '" + userId + "')");
            // Group tblSupplier, positions 236–244: nine rows. The '#' width is written as 30 with
            // no decimal point, an integer literal that the database must accept for the width
            // column like the decimal values elsewhere. Email and CNIC are hidden.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSupplier', '#', '#',  true,  30, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSupplier', 'Date', 'تاریخ',  true,  98.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSupplier', 'SupplierName', 'فروخت کار',  true,  214.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSupplier', 'CompanyName', 'کمپنی کا نام',  true,  161.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSupplier', 'Email', 'ای میل',  false,  116.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSupplier', 'PhoneNo', 'فون نمبر',  true,  108.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSupplier', 'CNIC', 'شناختی کارڈ نمبر',  false,  106.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSupplier', 'Address', 'پتہ',  true,  297.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSupplier', 'Description', 'تفصیل',  true,  203.0, '" + userId + "')");
            // Group tblAccountSupplier, positions 245–247: three visible rows. Unlike
            // tblAccountCustomer, there is no Area row and PhoneNo stays visible at 133.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountSupplier', '#', '#',  true,  68.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountSupplier', 'Name', 'نام',  true,  303.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountSupplier', 'PhoneNo', 'فون نمبر',  true,  133.0, '" + userId + "')");
            // Group tblAccountPayable, positions 248–253: six visible rows. Invoice# appears here
            // between Date and Description, and Comment is 80.0, the same as in
            // tblAccountReceivable.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountPayable', '#', '#',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountPayable', 'Date', 'تاریخ',  true,  83.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountPayable', 'Invoice#', 'بل نمبر',  true,  103.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountPayable', 'Description', 'تفصیل',  true,  172.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountPayable', 'Amount', 'رقم',  true,  93.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblAccountPayable', 'Comment', 'تبصرہ',  true,  80.0, '" + userId + "')");
            // Group tblCash, positions 254–258: five visible rows. Description is 485.0, and
            // PaymentIn and PaymentOut are 125.0 and 131.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCash', '#', '#',  true,  70.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCash', 'Date', 'تاریخ',  true,  147.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCash', 'Description', 'تفصیل',  true,  485.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCash', 'PaymentIn', 'جمع کراے',  true,  125.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblCash', 'PaymentOut', 'نکالے',  true,  131.0, '" + userId + "')");
            // Group tblBank, positions 259–266: eight visible rows. AccountTitle and Address share
            // 180.0, and BankName is the widest at 201.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBank', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBank', 'Date', 'تاریخ',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBank', 'BankName', 'بینک کا نام',  true,  201.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBank', 'AccountNo', 'اکاؤنٹ نمبر',  true,  113.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBank', 'OpeningBalance', 'ابتدائی رقم',  true,  121.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBank', 'AccountTitle', 'اکاؤنٹ کا عنوان',  true,  180.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBank', 'Address', 'پتہ',  true,  180.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBank', 'PhoneNo', 'فون نمبر',  true,  108.0, '" + userId + "')");
            // Group tblBankDetailLedger, positions 267–269: three visible rows, '#' at 81.0,
            // BankName at 172.0 and Address at 244.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankDetailLedger', '#', '#',  true,  81.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankDetailLedger', 'BankName', 'بینک کا نام',  true,  172.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankDetailLedger', 'Address', 'پتہ',  true,  244.0, '" + userId + "')");
            // Group tblBankLedger, positions 270–275: six visible rows. Deposit and WithDraw
            // (82.0, 90.0) take the same Urdu labels as PaymentIn and PaymentOut in tblCash.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankLedger', '#', '#',  true,  72.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankLedger', 'Date', 'تاریخ',  true,  86.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankLedger', 'Description', 'تفصیل',  true,  274.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankLedger', 'SlipNo', 'رسید نمبر',  true,  95.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankLedger', 'Deposit', 'جمع کراے',  true,  82.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBankLedger', 'WithDraw', 'نکالے',  true,  90.0, '" + userId + "')");
            // Group tblExpense, positions 276–282: seven rows with '#' hidden at 63.0, while the
            // ID row just after it stays visible. tblRevenue repeats these widths exactly.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblExpense', '#', '#',  false,  63.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblExpense', 'ID', 'آئی ڈی نمبر',  true,  90.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblExpense', 'Date', 'تاریخ',  true,  118.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblExpense', 'Category', 'قسم',  true,  187.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblExpense', 'Description', 'تفصیل',  true,  264.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblExpense', 'Amount', 'قیمت',  true,  126.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblExpense', 'ExpenseBy', 'خرچ کنندہ',  true,  212.0, '" + userId + "')");
            // Group tblExpenseCategory, positions 283–285: three visible rows at 142.0, 397.0 and
            // 371.0. tblRevenueCategory matches the first two and differs only in Description.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblExpenseCategory', '#', '#',  true,  142.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblExpenseCategory', 'CategoryName', 'قسم کا نام',  true,  397.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblExpenseCategory', 'Description', 'تفصیل',  true,  371.0, '" + userId + "')");
            // Group tblRevenue, positions 286–292: seven rows laid out like tblExpense, with '#'
            // hidden at 63.0. RevenueBy takes the last slot at 212.0, where tblExpense has
            // ExpenseBy.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblRevenue', '#', '#',  false,  63.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblRevenue', 'ID', 'آئی ڈی نمبر',  true,  90.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblRevenue', 'Date', 'تاریخ',  true,  118.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblRevenue', 'Category', 'قسم',  true,  187.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblRevenue', 'Description', 'تفصیل',  true,  264.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblRevenue', 'Amount', 'قیمت',  true,  126.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblRevenue', 'RevenueBy', 'آمدنی کنندہ',  true,  212.0, '" + userId + "')");
            // Group tblRevenueCategory, positions 293–295: three visible rows. Description is
            // 424.0 here against 371.0 in tblExpenseCategory, and the other two widths are the
            // same.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblRevenueCategory', '#', '#',  true,  142.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblRevenueCategory', 'CategoryName', 'قسم کا نام',  true,  397.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblRevenueCategory', 'Description', 'تفصیل',  true,  424.0, '" + userId + "')");
            // Group tblTask, positions 296–303: eight visible rows. AssignBy and AssignTo are
            // 198.0 and 202.0, and Status is 102.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblTask', '#', '#',  true,  56.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblTask', 'AssignDate', 'ہدفیہ تاریخ',  true,  105.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblTask', 'Task', 'کام کا نام',  true,  189.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblTask', 'AssignBy', 'سونپنے والے کا نام',  true,  198.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblTask', 'AssignTo', 'سونپے جانے والے کا نام',  true,  202.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblTask', 'Status', 'درجہ',  true,  102.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblTask', 'FinishedDate', 'ختم ہونے کی تاریخ',  true,  101.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblTask', 'Description', 'تفصیل',  true,  180.0, '" + userId + "')");
            // Group tblStaff, positions 304–310: seven visible rows. CNIC is visible here at
            // 115.0, while tblCustomer and tblSupplier hide theirs.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStaff', '#', '#',  true,  67.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStaff', 'Name', 'نام',  true,  214.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStaff', 'Designation', 'عہدہ',  true,  135.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStaff', 'PhoneNo', 'فون نمبر',  true,  122.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStaff', 'CNIC', 'شناختی کارڈ نمبر',  true,  115.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStaff', 'Address', 'پتہ',  true,  204.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblStaff', 'DateOfJoining', 'شمولیت کی تاریخ',  true,  148.0, '" + userId + "')");
            // Group tblSalesMan, positions 311–316: six visible rows. TotalProducts and
            // InvoiceTotal share 180.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSalesMan', '#', '#',  true,  73.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSalesMan', 'Invoice#', 'بل نمبر',  true,  166.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSalesMan', 'Date', 'تاریخ',  true,  114.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSalesMan', 'Name', 'نام',  true,  184.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSalesMan', 'TotalProducts', 'کل مصنوعات',  true,  180.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblSalesMan', 'InvoiceTotal', 'بل کی رقم',  true,  180.0, '" + userId + "')");
            // Group tblDeleteHistry, positions 317–321: five visible rows, with DeleteFrom widest
            // at 365.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblDeleteHistry', '#', '#',  true,  74.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblDeleteHistry', 'Date', 'تاریخ',  true,  128.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblDeleteHistry', 'DeleteFrom', 'سے حزف کیا',  true,  365.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblDeleteHistry', 'DeleteBy', 'حزف کرنے والا',  true,  209.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblDeleteHistry', 'Reason', 'وجہ',  true,  278.0, '" + userId + "')");
            // Group tblBackUp, positions 322–325: four visible rows. FileName at 640.0 is the
            // largest width in the whole list.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBackUp', '#', '#',  true,  97.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBackUp', 'Date', 'تاریخ',  true,  151.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBackUp', 'Status', 'تاریخ',  true,  145.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblBackUp', 'FileName', 'تاریخ',  true,  640.0, '" + userId + "')");
            // Group tblUserDetail, positions 326–328: three visible rows and no '#' row; the list
            // starts directly at ID. The widths 78.0, 282.0 and 509.0 copy tblUnit.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUserDetail', 'ID', 'آئی ڈی نمبر',  true,  78.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUserDetail', 'UserName', 'صارف کا نام',  true,  282.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUserDetail', 'RoleDescription', 'پاس ورڈ',  true,  509.0, '" + userId + "')");
            // Group tblUser, positions 329–334, the last rows queued for each user. Title is
            // 360.0, and Add, Edit, Delete, View and Report are each 63. Add's width is written as
            // the integer literal 63, the others as 63.0. After this row the next user's rows
            // start at position 334n + 335.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUser', 'Title', 'عنوان',  true,  360.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUser', 'Add', 'شامل کریں',  true,  63, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUser', 'Edit', 'ترمیم کریں',  true,  63.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUser', 'Delete', 'حذف کریں',  true,  63.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUser', 'View', 'دیکھیں',  true,  63.0, '" + userId + "')");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES("
                    + "'tblUser', 'Report', 'رپورٹ',  true,  63.0, '" + userId + "')");
        } catch (SQLException ex) {
            // Logs under the runtime class name at SEVERE with a null message, so the entry
            // carries only the exception and its stack trace. Nothing is rethrown, so migrate and
            // Flyway carry on as if this user's rows had all been queued.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
