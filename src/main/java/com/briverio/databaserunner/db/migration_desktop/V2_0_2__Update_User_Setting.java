/*
 * Rebuilds super.tbl_user_setting as per-user data. It empties the table, adds a user_id column,
 * then reads the user table and inserts a fixed set of column-layout rows for each user row
 * returned, tagged with that user's id. migrate fixes the order of these steps on the connection
 * from the Flyway Context. saveUserSetting queues 334 INSERT statements covering 47 distinct
 * table_name values and sends them as one JDBC batch per user. The two methods share no fields;
 * the user id string is the only value passed between them. Errors in the delete, alter or user
 * query leave migrate, while a failing batch is logged and the loop goes on to the next user.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Flyway reads this migration's version, 2.0.2, and its description from the class name through
 * the V<version>__<description> convention. Underscores in the version part become dots, and those
 * in the description become spaces, so renaming the class changes what Flyway records.
 * BaseJavaMigration supplies the rest of the migration metadata, and migrate is the one method
 * overridden here.
 */
public class V2_0_2__Update_User_Setting extends BaseJavaMigration {

    /**
     * Runs three steps in a fixed order: delete the old settings, add the user_id column, then
     * seed settings for every row of tbl_user. Deleting before the ALTER means the column is added
     * to an empty table, so no earlier row is left without a user_id. When this method returns,
     * the table holds just the rows saveUserSetting inserted. An SQLException from any of these
     * three statements is not caught here and reaches Flyway through the throws clause.
     */
    @Override
    public void migrate(Context context) throws Exception {

        // Removes every existing row, whatever its table_name or col_name, so the layouts written
        // below replace the earlier ones instead of sitting beside them. The table is named with
        // the super schema qualifier, as in the later ALTER and INSERT statements.
        PreparedStatement ps1 = context.getConnection().prepareStatement("DELETE FROM super.tbl_user_setting");
        // The returned count of deleted rows is discarded. An already empty table makes the count
        // zero and does not stop the migration.
        ps1.executeUpdate();

        // Adds user_id as VARCHAR(100) with no default and no NOT NULL clause; since the table was
        // emptied just before, no existing row needs a value for it. Because Flyway records
        // applied versioned migrations in its schema history, this ALTER is not repeated on later
        // runs against the same database.
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE super.tbl_user_setting ADD user_id VARCHAR(100)");
        // For DDL such as ALTER TABLE, JDBC executeUpdate returns zero, so the call is made just
        // for its effect on the schema.
        ps.executeUpdate();

        // Loads the users to seed. Unlike the other statements, tbl_user has no schema qualifier,
        // so it is resolved against the connection's default schema or search path. SELECT *
        // returns every column, although only id is read in the loop. The ResultSet stays open
        // while saveUserSetting runs further statements through context.getConnection().
        ResultSet rs = context.getConnection().createStatement().executeQuery("SELECT * FROM tbl_user");
        // Each row of the result drives one seeding call. With no users the body never runs, and
        // super.tbl_user_setting stays empty after the delete above. There is no ORDER BY, so
        // users are seeded in whatever order the query returns them.
        while (rs.next()) {
            // Prints the raw id to standard output as a trace before that user is seeded. A SQL
            // NULL id comes back from getString as Java null and prints as the text null.
            System.out.println(rs.getString("id"));
            // The id is read again with getString and passed on as text. For three users the loop
            // issues three batches of 334 inserts, 1002 rows in all. saveUserSetting catches its
            // own SQLException, so one user's failed batch does not end the loop.
            saveUserSetting(context.getConnection(), rs.getString("id"));
        }

    }

    // Inserts the default column layout (visibility, width, Urdu caption) of every table for one user.
    private void saveUserSetting(Connection con, String userId) {
        // Building and executing the batch share one try, so an SQLException from createStatement,
        // from any addBatch call or from executeBatch goes to the single catch at the end and does
        // not reach migrate.
        try {
            // A plain Statement fits here because each row is a complete SQL string with its
            // values written inline. This one Statement collects all 334 rows for the user before
            // anything is sent.
            Statement stm = con.createStatement();
            // Every row follows one pattern: table_name, col_name, the col_name_urdu caption,
            // visible as a SQL boolean, width as a numeric literal, and the user id appended
            // unquoted at the end. For userId 5 this first row ends in VALUES('tblInvoice', '#',
            // '#', false, 73.0, 5), a hidden index column 73.0 wide. A null id becomes the text
            // null through string concatenation, which makes user_id SQL NULL.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoice', '#', '#',  false,  73.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoice', 'Bill#', 'بل#',  true,  73.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoice', 'Date', 'تاریخ',  true,  110.0, " + userId + ")");
            // CustomerName at 281.0 is the widest tblInvoice column. The nine widths of this group
            // add up to 1114; the hidden '#' row accounts for 73 of that, leaving 1041 for the
            // visible columns.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoice', 'CustomerName', 'خریدار کا نام',  true,  281.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoice', 'Area', 'علاقہ',  true,  216.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoice', 'TotalBill', 'مکمل بل',  true,  116.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoice', 'Print', 'چھاپیں',  true,  83.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoice', 'Report', 'رپورٹ',  true,  81.0, " + userId + ")");
            // Return closes the nine-row tblInvoice group. tblInvoiceReturn below repeats the
            // first eight rows of this group with identical captions and widths but has no Return
            // row.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoice', 'Return', 'واہسی',  true,  81.0, " + userId + ")");

            // tblOverAllInvoice holds five visible columns with widths 67, 285, 127, 137 and 147,
            // which sum to 763. tblOverAllInvoiceReturn further down repeats the same names,
            // captions and widths.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoice', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoice', 'Product', 'مصنوعات',  true,  285.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoice', 'Qty', 'مقدار',  true,  127.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoice', 'Price', 'رقم',  true,  137.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoice', 'Total', 'کل قیمت',  true,  147.0, " + userId + ")");

            // tblNewInvoice has eleven columns, all visible except Purch/Item. tblNewInvoiceReturn
            // keeps these widths but drops Purch/Item. tblMemorizeInvoice also matches them, apart
            // from its Tax(%) width.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', '#', '#',  true,  60.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'ProductName', 'شے کا نام',  true,  233.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'BatchNo', 'بیچ نمبر',  true,  87.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'AvailQty', 'دستیاب مقدار',  true,  122.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'Qty', 'مقدار',  true,  70.0, " + userId + ")");
            // visible is false here, so this column is stored hidden, yet a width of 141.0 is
            // still saved with it.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'Purch/Item', 'فروخت / آئٹم',  false,  141.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'SalePrice', 'قیمت',  true,  93.0, " + userId + ")");
            // 188.92578125 is a fractional literal among whole-number widths and is written into
            // the SQL text as it stands. The same value appears for Tax(%) in tblNewInvoiceReturn
            // and for PurPrice/Item in tblNewOrder.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'Tax(%)', 'ٹیکس',  true,  188.92578125, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'Total', 'کل قیمت',  true,  113.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'Comment', 'تبصرہ',  true,  125.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoice', 'Action', 'عمل',  true,  71.0, " + userId + ")");

            // tblInvoiceReturn starts with the same hidden '#' row as tblInvoice. Its eight rows
            // match the first eight tblInvoice rows in col_name, caption, visibility and width.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceReturn', '#', '#',  false,  73.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceReturn', 'Bill#', 'بل#',  true,  73.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceReturn', 'Date', 'تاریخ',  true,  110.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceReturn', 'CustomerName', 'خریدار کا نام',  true,  281.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceReturn', 'Area', 'علاقہ',  true,  216.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceReturn', 'TotalBill', 'مکمل بل',  true,  116.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceReturn', 'Print', 'چھاپیں',  true,  83.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblInvoiceReturn', 'Report', 'رپورٹ',  true,  81.0, " + userId + ")");

            // This group is identical to tblOverAllInvoice except for table_name. Changing one of
            // these widths keeps the two layouts equal only if the other group is changed the same
            // way.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoiceReturn', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoiceReturn', 'Product', 'مصنوعات',  true,  285.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoiceReturn', 'Qty', 'مقدار',  true,  127.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoiceReturn', 'Price', 'رقم',  true,  137.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllInvoiceReturn', 'Total', 'کل قیمت',  true,  147.0, " + userId + ")");

            // tblNewInvoiceReturn lists ten columns: the tblNewInvoice set without Purch/Item, at
            // the same widths. Its AvailQty and Qty rows carry different col_name_urdu captions
            // from the matching tblNewInvoice rows.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', '#', '#',  true,  60.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'ProductName', 'شے کا نام',  true,  233.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'BatchNo', 'بیچ نمبر',  true,  87.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'AvailQty', 'بل کی مقدار',  true,  122.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'Qty', 'واپسی کی مقدار',  true,  70.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'SalePrice', 'قیمت',  true,  93.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'Tax(%)', 'ٹیکس',  true,  188.92578125, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'Total', 'کل قیمت',  true,  113.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'Comment', 'تبصرہ',  true,  125.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewInvoiceReturn', 'Action', 'عمل',  true,  71.0, " + userId + ")");

            // tblMemorizeInvoiceDetail has eleven rows, with '#' hidden. Its Date, Area, Print and
            // Report widths (110, 216, 83 and 81) match tblInvoice, while CustomerName is 203.0
            // here against 281.0 there.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', '#', '#',  false,  73.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'M.ID', 'ایم آئی ڈی',  true,  73.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'Date', 'تاریخ',  true,  110.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'Invoice#', 'بل نمبر',  true,  116.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'InvoiceType', 'بل کی قسم',  true,  116.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'SalesMan', 'سیلزمین',  true,  83.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'InvoiceOn', 'ادائیگی کا طریقہ',  true,  81.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'CustomerName', 'خریدار کا نام',  true,  203.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'Area', 'علاقہ',  true,  216.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'Print', 'چھاپیں',  true,  83.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoiceDetail', 'Report', 'رپورٹ',  true,  81.0, " + userId + ")");

            // tblMemorizeInvoice reuses the tblNewInvoiceReturn column names, captions and widths,
            // with one exception: Tax(%) is 80.0 wide here instead of 188.92578125.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoice', '#', '#',  true,  60.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoice', 'ProductName', 'شے کا نام',  true,  233.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoice', 'BatchNo', 'بیچ نمبر',  true,  87.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoice', 'AvailQty', 'بل کی مقدار',  true,  122.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoice', 'Qty', 'واپسی کی مقدار',  true,  70.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoice', 'SalePrice', 'قیمت',  true,  93.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoice', 'Tax(%)', 'ٹیکس',  true,  80.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoice', 'Total', 'کل قیمت',  true,  113.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoice', 'Comment', 'تبصرہ',  true,  125.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblMemorizeInvoice', 'Action', 'عمل',  true,  71.0, " + userId + ")");

            // tblOrder has nine rows, with '#' hidden and the rest visible. OrderNo, Date,
            // T.OrderQty and BankName all share the width 101.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOrder', '#', '#',  false,  73.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOrder', 'OrderNo', 'آرڈر نمبر',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOrder', 'Date', 'تاریخ',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOrder', 'SupplierName', 'فروخت کار',  true,  134.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOrder', 'T.OrderQty', 'کل آرڈر مقدار',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOrder', 'AdvancePayment', 'اڈوانس دی گئی رقم',  true,  133.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOrder', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  142.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOrder', 'BankName', 'بینک کا نام',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOrder', 'Description', 'تفصیل',  true,  104.0, " + userId + ")");

            // tblOverAllOrder stores six visible columns. Unlike tblNewOrder below, it has no
            // Action row, and neither order group includes a BatchNo column.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllOrder', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllOrder', 'Barcode', 'بارکوڈ',  true,  163.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllOrder', 'ProductName', 'شے کا نام',  true,  208.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllOrder', 'UOM', 'یونٹ',  true,  117.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllOrder', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  146.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllOrder', 'Qty', 'مقدار',  true,  143.0, " + userId + ")");

            // col_name values are stored exactly as written, so the product column is 'Product' in
            // tblNewOrder but 'ProductName' in tblOverAllOrder. tblNewOrder has seven visible
            // rows.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewOrder', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewOrder', 'Barcode', 'بارکوڈ',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewOrder', 'Product', 'مصنوعات کا نام',  true,  285.0, " + userId + ")");
            // 55.138671875 is another fractional width, inserted verbatim like the whole-number
            // widths.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewOrder', 'UOM', 'یونٹ',  true,  55.138671875, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewOrder', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  188.92578125, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewOrder', 'Qty', 'مقدار',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewOrder', 'Action', 'عمل',  true,  112.0, " + userId + ")");

            // tblPurchase ties with tblPurchaseReturn as the largest group, at thirteen rows. Here
            // all of them are visible, '#' included.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'P.ID', 'پی آئی ڈی',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'Date', 'تاریخ',  true,  98.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'SupplierName', 'فروخت کار',  true,  127.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'OrderNo', 'آرڈر نمبر',  true,  103.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  102.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'Discount', 'چھوٹ / کمیشن',  true,  118.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'PaidAmount', 'قابل ادائیگی رقم',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'Balance', 'کل رقم',  true,  111.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'Description', 'تفصیل',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  126.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'BankName', 'بینک کا نام',  true,  112.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchase', 'SlipNo', 'رسید نمبر',  true,  105.0, " + userId + ")");

            // tblOverAllPurchase holds nine visible rows with widths 67, 107, 202, 104, 105, 121,
            // 92, 83 and 120, which sum to 1001. tblOverAllPurchaseReturn repeats them unchanged.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'Barcode', 'بارکوڈ',  true,  107.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'ProductName', 'شے کا نام',  true,  202.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'BatchNo', 'بیچ نمبر',  true,  104.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'UOM', 'یونٹ',  true,  105.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  121.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  92.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'Amount', 'قیمت',  true,  83.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchase', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, " + userId + ")");

            // tblNewPurchase gives its first six rows individual widths (67, 67, 285, 127, 137 and
            // 120). The last five rows, PurPrice/Item through Action, are all 147.0 wide. Every
            // row in this group is visible.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'Barcode', 'بارکوڈ',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'Product', 'مصنوعات',  true,  285.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'BatchNo', 'بیچ نمبر',  true,  127.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'UOM', 'یونٹ',  true,  137.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'BkdQty', 'بک کی ہوئی مقدار',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'Amount', 'قیمت',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchase', 'Action', 'عمل',  true,  147.0, " + userId + ")");

            // tblPurchaseReturn copies tblPurchase row for row, with two differences: '#' is
            // stored hidden, and SupplierName is 218.0 wide instead of 127.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', '#', '#',  false,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'P.ID', 'پی آئی ڈی',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'Date', 'تاریخ',  true,  98.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'SupplierName', 'فروخت کار',  true,  218.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'OrderNo', 'آرڈر نمبر',  true,  103.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'RecQty', 'وصول شدہ مقدار',  true,  102.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'Discount', 'چھوٹ / کمیشن',  true,  118.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'PaidAmount', 'قابل ادائیگی رقم',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'Balance', 'کل رقم',  true,  111.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'Description', 'تفصیل',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  126.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'BankName', 'بینک کا نام',  true,  112.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPurchaseReturn', 'SlipNo', 'رسید نمبر',  true,  105.0, " + userId + ")");

            // This group matches tblOverAllPurchase in every column name, caption, visibility and
            // width; table_name is the only difference.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'Barcode', 'بارکوڈ',  true,  107.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'ProductName', 'شے کا نام',  true,  202.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'BatchNo', 'بیچ نمبر',  true,  104.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'UOM', 'یونٹ',  true,  105.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  121.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'RecQty', 'وصول شدہ مقدار',  true,  92.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'Amount', 'قیمت',  true,  83.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOverAllPurchaseReturn', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, " + userId + ")");

            // tblNewPurchaseReturn keeps the first seven tblNewPurchase rows unchanged, for eleven
            // rows in all. BkdQty and RecQty are replaced by PurchaseQty and RetQty, still at
            // 147.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'Barcode', 'بارکوڈ',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'Product', 'مصنوعات',  true,  285.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'BatchNo', 'بیچ نمبر',  true,  127.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'UOM', 'یونٹ',  true,  137.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'PurchaseQty', 'خریداری کی مقدار',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'RetQty', 'واپسی مقدار',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'Amount', 'قیمت',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblNewPurchaseReturn', 'Action', 'عمل',  true,  147.0, " + userId + ")");

            // tblProduct stores ten rows, and UOM is the one hidden column among them.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'Barcode', 'بارکوڈ',  true,  89.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'ProductName', 'شے کا نام',  true,  226.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'CompanyName', 'کمپنی کا نام',  true,  202.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'Description', 'تفصیل',  true,  203.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'Model', 'ماڈل',  true,  86.0, " + userId + ")");
            // UOM starts hidden, with a stored width of 61.0, the narrowest in the tblProduct
            // group.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'UOM', 'یونٹ',  false,  61.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'Color', 'رنگ',  true,  92.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'Size', 'سائز',  true,  92.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblProduct', 'Weight', 'وزن',  true,  84.0, " + userId + ")");

            // tblPrice has nine visible rows. Barcode and BatchNo share 142.0, wider than
            // ProductName at 128.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPrice', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPrice', 'Date', 'تاریخ',  true,  89.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPrice', 'Barcode', 'بارکوڈ',  true,  142.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPrice', 'ProductName', 'شے کا نام',  true,  128.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPrice', 'BatchNo', 'بیچ نمبر',  true,  142.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPrice', 'PurchasePrice', 'قیمت خرید',  true,  121.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPrice', 'SalesPrice', 'فروخت کی قیمت',  true,  119.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPrice', 'WholesalePrice', 'تھوک قیمت',  true,  133.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblPrice', 'Comment', 'تبصرہ',  true,  136.0, " + userId + ")");

            // tblUnit stores three visible rows whose widths 78, 282 and 509 sum to 869.
            // tblUserDetail near the end reuses exactly these three widths under different column
            // names.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUnit', '#', '#',  true,  78.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUnit', 'UnitName', 'یونٹ کا نام',  true,  282.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUnit', 'Description', 'تفصیل',  true,  509.0, " + userId + ")");

            // tblCategories has '#', CategoryName and Description at widths 62, 152 and 215, a
            // total of 429.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCategories', '#', '#',  true,  62.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCategories', 'CategoryName', 'قسم کا نام',  true,  152.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCategories', 'Description', 'تفصیل',  true,  215.0, " + userId + ")");

            // tblSubCategories has the same three-column shape with wider columns: 70, 238 and
            // 315, a total of 623.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSubCategories', '#', '#',  true,  70.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSubCategories', 'SubCategoryName', 'ذیلی قسم کا نام',  true,  238.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSubCategories', 'Description', 'تفصیل',  true,  315.0, " + userId + ")");

            // tblStock has eight visible rows. UOM's width 48.06640625 is fractional, while the
            // others are whole numbers.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStock', '#', '#',  true,  66.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStock', 'Barcode', 'بارکوڈ',  true,  184.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStock', 'ProductName', 'شے کا نام',  true,  169.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStock', 'Company', 'کمپنی',  true,  198.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStock', 'CategoryName', 'قسم کا نام',  true,  170.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStock', 'SubCategories', 'ذیلی قسمیں',  true,  143.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStock', 'UOM', 'یونٹ',  true,  48.06640625, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStock', 'AvailQty', 'دستیاب مقدار',  true,  123.0, " + userId + ")");

            // tblStockDetail has nine visible rows. BatchNo is the widest at 218.0, and Date and
            // ExpiryDate share 94.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockDetail', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockDetail', 'Date', 'تاریخ',  true,  94.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockDetail', 'BatchNo', 'بیچ نمبر',  true,  218.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockDetail', 'PurchasePrice', 'قیمت خرید',  true,  115.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockDetail', 'Quantity', 'مقدار',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockDetail', 'TotalPurPrice', 'کل خریداری کی قیمت',  true,  115.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockDetail', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  94.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockDetail', 'StockType', 'مال کی قسم',  true,  111.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockDetail', 'Description', 'تفصیل',  true,  110.0, " + userId + ")");

            // tblStockReturn has seven visible rows. Its '#' width of 27.08984375 is the narrowest
            // in the batch and one of the fractional literals.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockReturn', '#', '#',  true,  27.08984375, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockReturn', 'Date', 'تاریخ',  true,  135.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockReturn', 'Quantity', '',  true,  141.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockReturn', 'Price', '',  true,  145.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockReturn', 'Amount', '',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockReturn', 'InvoiceStatus', '',  true,  133.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStockReturn', 'Action', '',  true,  139.0, " + userId + ")");

            // tblCustomer has nine rows. CNIC and Email are stored hidden; the other seven are
            // visible.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCustomer', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCustomer', 'Date', 'تاریخ',  true,  103.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCustomer', 'Name', 'نام',  true,  217.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCustomer', 'PhoneNo', 'فون نمبر',  true,  122.0, " + userId + ")");
            // CNIC is hidden here and in tblSupplier but visible in tblStaff, so one col_name can
            // carry a different visible flag for each table_name.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCustomer', 'CNIC', 'شناختی کارڈ نمبر',  false,  100.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCustomer', 'Address', 'پتہ',  true,  206.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCustomer', 'Email', 'ای میل',  false,  130.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCustomer', 'Area', 'علاقہ',  true,  184.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCustomer', 'Description', 'تفصیل',  true,  177.0, " + userId + ")");

            // tblAccountCustomer has four rows. PhoneNo is hidden here, although the same col_name
            // is visible in tblCustomer, tblAccountSupplier and tblStaff.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountCustomer', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountCustomer', 'Name', 'نام',  true,  229.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountCustomer', 'PhoneNo', 'فون نمبر',  false,  102.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountCustomer', 'Area', 'علاقہ',  true,  195.0, " + userId + ")");

            // tblAccountReceivable has five visible rows, with Description taking 232.0. Comment
            // at 80.0 matches the Comment width in tblAccountPayable.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountReceivable', '#', '#',  true,  68.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountReceivable', 'Date', 'تاریخ',  true,  95.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountReceivable', 'Description', 'تفصیل',  true,  232.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountReceivable', 'Amount', 'قیمت',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountReceivable', 'Comment', 'تبصرہ',  true,  80.0, " + userId + ")");

            // tblOutstanding has eight visible rows, and CustomerName is the widest at 217.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOutstanding', '#', '#',  true,  70.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOutstanding', 'CustomerName', 'خریدار کا نام',  true,  217.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOutstanding', 'Area', 'علاقہ',  true,  171.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOutstanding', 'TotalInv', 'کل بل',  true,  83.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOutstanding', 'SalesAmount', 'کل خریداری کی رقم',  true,  110.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOutstanding', 'TotalPayable', 'قابل ادائیگی رقم',  true,  111.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOutstanding', 'TotalReceivable', 'قابل وصولی رقم',  true,  125.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblOutstanding', 'LastInvDate', 'آخری بل کی تاریخ',  true,  110.0, " + userId + ")");

            // The '#' width is written as 30 without a decimal part, unlike most widths. Both
            // forms are numeric literals in the SQL text, so the width column's type decides the
            // stored value. tblSupplier has nine rows, with Email and CNIC hidden.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplier', '#', '#',  true,  30, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplier', 'Date', 'تاریخ',  true,  98.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplier', 'SupplierName', 'فروخت کار',  true,  214.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplier', 'CompanyName', 'کمپنی کا نام',  true,  161.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplier', 'Email', 'ای میل',  false,  116.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplier', 'PhoneNo', 'فون نمبر',  true,  108.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplier', 'CNIC', 'شناختی کارڈ نمبر',  false,  106.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplier', 'Address', 'پتہ',  true,  297.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSupplier', 'Description', 'تفصیل',  true,  203.0, " + userId + ")");

            // tblAccountSupplier has three visible rows: '#', Name at 303.0 and PhoneNo at 133.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountSupplier', '#', '#',  true,  68.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountSupplier', 'Name', 'نام',  true,  303.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountSupplier', 'PhoneNo', 'فون نمبر',  true,  133.0, " + userId + ")");

            // tblAccountPayable has six visible rows. Its Amount caption is the same literal used
            // for Price in tblOverAllInvoice, not the one used for Amount in tblAccountReceivable.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountPayable', '#', '#',  true,  70.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountPayable', 'Date', 'تاریخ',  true,  83.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountPayable', 'Invoice#', 'بل نمبر',  true,  103.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountPayable', 'Description', 'تفصیل',  true,  172.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountPayable', 'Amount', 'رقم',  true,  93.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblAccountPayable', 'Comment', 'تبصرہ',  true,  80.0, " + userId + ")");

            // tblCash has five visible rows, and Description takes 485.0. PaymentIn and PaymentOut
            // share their captions with Deposit and WithDraw in tblBankLedger.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCash', '#', '#',  true,  70.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCash', 'Date', 'تاریخ',  true,  147.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCash', 'Description', 'تفصیل',  true,  485.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCash', 'PaymentIn', 'جمع کراے',  true,  125.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblCash', 'PaymentOut', 'نکالے',  true,  131.0, " + userId + ")");

            // tblBank stores eight visible rows; AccountTitle and Address are both 180.0 wide.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBank', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBank', 'Date', 'تاریخ',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBank', 'BankName', 'بینک کا نام',  true,  201.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBank', 'AccountNo', 'اکاؤنٹ نمبر',  true,  113.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBank', 'OpeningBalance', 'ابتدائی رقم',  true,  121.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBank', 'AccountTitle', 'اکاؤنٹ کا عنوان',  true,  180.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBank', 'Address', 'پتہ',  true,  180.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBank', 'PhoneNo', 'فون نمبر',  true,  108.0, " + userId + ")");

            // tblBankDetailLedger has three visible rows, '#', BankName and Address, at widths 81,
            // 172 and 244.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBankDetailLedger', '#', '#',  true,  81.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBankDetailLedger', 'BankName', 'بینک کا نام',  true,  172.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBankDetailLedger', 'Address', 'پتہ',  true,  244.0, " + userId + ")");

            // tblBankLedger has six visible rows, with Description the widest at 274.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBankLedger', '#', '#',  true,  72.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBankLedger', 'Date', 'تاریخ',  true,  86.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBankLedger', 'Description', 'تفصیل',  true,  274.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBankLedger', 'SlipNo', 'رسید نمبر',  true,  95.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBankLedger', 'Deposit', 'جمع کراے',  true,  82.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBankLedger', 'WithDraw', 'نکالے',  true,  90.0, " + userId + ")");

            // tblExpense and tblRevenue share one layout. A hidden '#' at 63.0 is followed by ID,
            // Date, Category, Description and Amount at 90, 118, 187, 264 and 126. The last column
            // is 212.0 wide; its col_name here is ExpenseBy.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblExpense', '#', '#',  false,  63.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblExpense', 'ID', 'آئی ڈی نمبر',  true,  90.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblExpense', 'Date', 'تاریخ',  true,  118.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblExpense', 'Category', 'قسم',  true,  187.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblExpense', 'Description', 'تفصیل',  true,  264.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblExpense', 'Amount', 'قیمت',  true,  126.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblExpense', 'ExpenseBy', 'خرچ کنندہ',  true,  212.0, " + userId + ")");

            // tblExpenseCategory has '#' at 142.0, CategoryName at 397.0 and Description at 371.0,
            // which sum to 910.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblExpenseCategory', '#', '#',  true,  142.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblExpenseCategory', 'CategoryName', 'قسم کا نام',  true,  397.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblExpenseCategory', 'Description', 'تفصیل',  true,  371.0, " + userId + ")");

            // This group has the same widths and visibility as tblExpense, including the hidden
            // '#'; only the last col_name, RevenueBy, differs.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblRevenue', '#', '#',  false,  63.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblRevenue', 'ID', 'آئی ڈی نمبر',  true,  90.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblRevenue', 'Date', 'تاریخ',  true,  118.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblRevenue', 'Category', 'قسم',  true,  187.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblRevenue', 'Description', 'تفصیل',  true,  264.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblRevenue', 'Amount', 'قیمت',  true,  126.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblRevenue', 'RevenueBy', 'آمدنی کنندہ',  true,  212.0, " + userId + ")");

            // tblRevenueCategory's three widths sum to 963. That is 53 more than
            // tblExpenseCategory's 910, because Description is 424.0 here against 371.0 there.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblRevenueCategory', '#', '#',  true,  142.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblRevenueCategory', 'CategoryName', 'قسم کا نام',  true,  397.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblRevenueCategory', 'Description', 'تفصیل',  true,  424.0, " + userId + ")");

            // tblTask has eight visible rows, and AssignTo is the widest at 202.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblTask', '#', '#',  true,  56.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblTask', 'AssignDate', 'ہدفیہ تاریخ',  true,  105.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblTask', 'Task', 'کام کا نام',  true,  189.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblTask', 'AssignBy', 'سونپنے والے کا نام',  true,  198.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblTask', 'AssignTo', 'سونپے جانے والے کا نام',  true,  202.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblTask', 'Status', 'درجہ',  true,  102.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblTask', 'FinishedDate', 'ختم ہونے کی تاریخ',  true,  101.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblTask', 'Description', 'تفصیل',  true,  180.0, " + userId + ")");

            // tblStaff has seven visible rows, including CNIC, which the customer and supplier
            // groups store hidden.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStaff', '#', '#',  true,  67.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStaff', 'Name', 'نام',  true,  214.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStaff', 'Designation', 'عہدہ',  true,  135.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStaff', 'PhoneNo', 'فون نمبر',  true,  122.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStaff', 'CNIC', 'شناختی کارڈ نمبر',  true,  115.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStaff', 'Address', 'پتہ',  true,  204.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblStaff', 'DateOfJoining', 'شمولیت کی تاریخ',  true,  148.0, " + userId + ")");

            // tblSalesMan has six visible rows; TotalProducts and InvoiceTotal share 180.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSalesMan', '#', '#',  true,  73.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSalesMan', 'Invoice#', 'بل نمبر',  true,  166.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSalesMan', 'Date', 'تاریخ',  true,  114.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSalesMan', 'Name', 'نام',  true,  184.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSalesMan', 'TotalProducts', 'کل مصنوعات',  true,  180.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblSalesMan', 'InvoiceTotal', 'بل کی رقم',  true,  180.0, " + userId + ")");

            // tblDeleteHistry has five visible rows, with DeleteFrom the widest at 365.0.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblDeleteHistry', '#', '#',  true,  74.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblDeleteHistry', 'Date', 'تاریخ',  true,  128.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblDeleteHistry', 'DeleteFrom', 'سے حزف کیا',  true,  365.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblDeleteHistry', 'DeleteBy', 'حزف کرنے والا',  true,  209.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblDeleteHistry', 'Reason', 'وجہ',  true,  278.0, " + userId + ")");

            // tblBackUp has four visible rows. FileName is given 640.0, the largest width anywhere
            // in the batch.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBackUp', '#', '#',  true,  97.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBackUp', 'Date', 'تاریخ',  true,  151.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBackUp', 'Status', 'تاریخ',  true,  145.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblBackUp', 'FileName', 'تاریخ',  true,  640.0, " + userId + ")");

            // tblUserDetail and tblUser are the two groups without a '#' row. tblUserDetail begins
            // with ID and reuses the tblUnit widths 78, 282 and 509.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUserDetail', 'ID', 'آئی ڈی نمبر',  true,  78.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUserDetail', 'UserName', 'صارف کا نام',  true,  282.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUserDetail', 'RoleDescription', 'پاس ورڈ',  true,  509.0, " + userId + ")");

            // tblUser has Title at 360.0, followed by five columns, Add through Report, each 63
            // wide.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUser', 'Title', 'عنوان',  true,  360.0, " + userId + ")");
            // This width is written as 63 without .0, while its sibling rows use 63.0. Both are
            // numeric literals for the same number.
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUser', 'Add', 'شامل کریں',  true,  63, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUser', 'Edit', 'ترمیم کریں',  true,  63.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUser', 'Delete', 'حذف کریں',  true,  63.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUser', 'View', 'دیکھیں',  true,  63.0, " + userId + ")");
            stm.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) VALUES('tblUser', 'Report', 'رپورٹ',  true,  63.0, " + userId + ")");

            // Sends the 334 queued inserts for this user in one executeBatch call; addBatch writes
            // nothing until this point. The returned update counts are discarded. If a row fails,
            // JDBC raises BatchUpdateException, a subclass of SQLException. How many earlier rows
            // stay applied then depends on the driver and the surrounding transaction.
            stm.executeBatch();
        } catch (SQLException ex) {
            // Logs at SEVERE under a logger named after this class, with a null message and the
            // exception attached. The method then returns normally, so migrate goes on to the next
            // user and no exception reaches Flyway from this batch.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
