/*
 * Creates a schema named super with one table of per-view column settings, then fills it with
 * default settings for 47 table views, 334 rows in all. Flyway runs migrate once per database and
 * reads version 1.0.10 and the description TableView Status from the class name. The method takes
 * three steps in a fixed order on the migration's connection: create the schema, create the table
 * inside it, then queue literal INSERT statements and send them together as one JDBC batch. Each
 * row pairs a view name and a column key with an Urdu caption, a visibility flag and a default
 * width.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Flyway takes the version from the text between V and the double underscore, reading V1_0_10 as
 * 1.0.10, and turns the rest into the description. Versions compare part by part as numbers, so
 * 1.0.10 sorts after 1.0.9. Renaming the class changes the version and description that Flyway
 * records in its history table.
 */
public class V1_0_10__TableView_Status extends BaseJavaMigration {
    /**
     * Flyway passes a Context whose connection is used by every statement here, so the table sees
     * the schema and the inserts see the table within the same session. Any SQLException leaves
     * through the throws clause, and Flyway then reports the migration as failed. The method
     * assumes that no schema named super exists yet, because the CREATE SCHEMA statement has no
     * guard for an existing schema.
     */
    public void migrate(Context context) throws Exception {
        // This must run before the CREATE TABLE below, because that statement qualifies the table
        // name with super. If the schema is missing, the table creation fails. If a schema named
        // super already exists, this statement throws and nothing after it runs.
        PreparedStatement schemaStatement = context.getConnection().prepareStatement("CREATE SCHEMA super");
        // executeUpdate accepts DDL as well as DML. For a statement that returns no rows it yields
        // 0, and that result is not used here.
        schemaStatement.executeUpdate();
        // The IDENTITY column has the database generate each row's ID, which is why none of the
        // INSERTs list ID. TABLE_NAME and COL_NAME name a view and one of its columns,
        // COL_NAME_URDU holds the caption, and VISIBLE and WIDTH hold the defaults. Each VARCHAR
        // holds at most 100 characters, and every inserted value is far shorter. No key other than
        // the identity is declared, so each view and column pair appears once only because this
        // list inserts it once.
        PreparedStatement tableStatement = context.getConnection().prepareStatement("CREATE TABLE super.tbl_user_setting (" +
                "ID INTEGER IDENTITY, TABLE_NAME VARCHAR(100), COL_NAME VARCHAR(100), COL_NAME_URDU VARCHAR(100), VISIBLE BOOLEAN, WIDTH DOUBLE" +
                ");\t");
        // The table has to exist before the batch executes. The INSERTs below are only queued on
        // the client, so the table is needed by the time executeBatch runs, not by the time
        // addBatch is called.
        tableStatement.executeUpdate();
        // A plain Statement is enough because every INSERT carries its values as SQL literals and
        // nothing is bound. addBatch only stores the SQL text, so no row reaches the database and
        // no SQL error can surface until executeBatch at the end. A caption containing a single
        // quote would end its literal early and would need the quote doubled.
        Statement batchStatement = context.getConnection().createStatement();

        // Default column captions, visibility and widths for each table view
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoice', '#', '#',  false,  73.0)");
        // The INSERT column list uses lowercase names while CREATE TABLE used uppercase. Both are
        // unquoted identifiers, so the database folds them to the same case and they match.
        // Quoting either side would make the case significant.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoice', 'Bill#', 'بل#',  true,  73.0)");
        // Together with the hidden '#' row queued first, the tblInvoice group has nine rows. The
        // widths of its eight visible columns add up to 73+110+281+216+116+83+81+81 = 1041. Adding
        // the hidden '#' row's 73.0 gives 1114 for the whole group.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoice', 'Date', 'تاریخ',  true,  110.0)");
        // The Urdu captions travel as Java String values, so they reach the driver intact only if
        // the source file is compiled with the same encoding it is saved in. A mismatch would
        // corrupt the captions before any SQL runs.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoice', 'CustomerName', 'خریدار کا نام',  true,  281.0)");
        // Area keeps the same 216.0 width in tblInvoice, tblInvoiceReturn and
        // tblMemorizeInvoiceDetail.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoice', 'Area', 'علاقہ',  true,  216.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoice', 'TotalBill', 'مکمل بل',  true,  116.0)");
        // Print and Report, at 83.0 and 81.0, reappear with the same widths and captions in
        // tblInvoiceReturn and tblMemorizeInvoiceDetail.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoice', 'Print', 'چھاپیں',  true,  83.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoice', 'Report', 'رپورٹ',  true,  81.0)");
        // Return appears only in tblInvoice. The tblInvoiceReturn group has the same first eight
        // keys but stops at Report.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoice', 'Return', 'واہسی',  true,  81.0)");
        // tblOverAllInvoice has five rows, all visible. Its '#' row is shown at 67.0, unlike the
        // hidden '#' row of tblInvoice. The widths add up to 67+285+127+137+147 = 763, and
        // tblOverAllInvoiceReturn repeats the same keys, captions and widths.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllInvoice', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllInvoice', 'Product', 'مصنوعات',  true,  285.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllInvoice', 'Qty', 'مقدار',  true,  127.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllInvoice', 'Price', 'رقم',  true,  137.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllInvoice', 'Total', 'کل قیمت',  true,  147.0)");
        // tblNewInvoice has eleven rows with widths totalling 1303.92578125. Taking away the
        // hidden Purch/Item row's 141.0 leaves 1162.92578125 for the visible columns.
        // tblNewInvoiceReturn and tblMemorizeInvoice follow the same order without Purch/Item.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', '#', '#',  true,  60.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', 'ProductName', 'شے کا نام',  true,  233.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', 'BatchNo', 'بیچ نمبر',  true,  87.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', 'AvailQty', 'دستیاب مقدار',  true,  122.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', 'Qty', 'مقدار',  true,  70.0)");
        // This is the only hidden row in tblNewInvoice, yet it still stores a width of 141.0.
        // Characters such as '/', '#' and '(%)' inside a key need no escaping in a quoted SQL
        // literal; only a single quote would.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', 'Purch/Item', 'فروخت / آئٹم',  false,  141.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', 'SalePrice', 'قیمت',  true,  93.0)");
        // 188.92578125 equals 188 + 237/256. It has a finite binary expansion, so a DOUBLE column
        // stores it exactly with no rounding. The same width is used at the Tax(%) row of
        // tblNewInvoiceReturn and at PurPrice/Item in tblNewOrder.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', 'Tax(%)', 'ٹیکس',  true,  188.92578125)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', 'Total', 'کل قیمت',  true,  113.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', 'Comment', 'تبصرہ',  true,  125.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoice', 'Action', 'عمل',  true,  71.0)");
        // tblInvoiceReturn has eight rows. Its keys, captions, widths and hidden '#' row match the
        // first eight rows of tblInvoice, so its eight widths add up to 1114 - 81 = 1033, with 960
        // of that visible.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoiceReturn', '#', '#',  false,  73.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoiceReturn', 'Bill#', 'بل#',  true,  73.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoiceReturn', 'Date', 'تاریخ',  true,  110.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoiceReturn', 'CustomerName', 'خریدار کا نام',  true,  281.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoiceReturn', 'Area', 'علاقہ',  true,  216.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoiceReturn', 'TotalBill', 'مکمل بل',  true,  116.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoiceReturn', 'Print', 'چھاپیں',  true,  83.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblInvoiceReturn', 'Report', 'رپورٹ',  true,  81.0)");
        // tblOverAllInvoiceReturn copies tblOverAllInvoice row for row: five visible columns
        // totalling 763.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllInvoiceReturn', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllInvoiceReturn', 'Product', 'مصنوعات',  true,  285.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllInvoiceReturn', 'Qty', 'مقدار',  true,  127.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllInvoiceReturn', 'Price', 'رقم',  true,  137.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllInvoiceReturn', 'Total', 'کل قیمت',  true,  147.0)");
        // tblNewInvoiceReturn has ten rows. It is tblNewInvoice without Purch/Item, with the other
        // widths unchanged in the same order, so they add up to 1303.92578125 - 141 =
        // 1162.92578125.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoiceReturn', '#', '#',  true,  60.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoiceReturn', 'ProductName', 'شے کا نام',  true,  233.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoiceReturn', 'BatchNo', 'بیچ نمبر',  true,  87.0)");
        // The AvailQty key carries a different Urdu caption here than in tblNewInvoice. The same
        // caption and width return in tblMemorizeInvoice.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoiceReturn', 'AvailQty', 'بل کی مقدار',  true,  122.0)");
        // The Qty caption also differs from tblNewInvoice's. Only the caption changes; the key and
        // the 70.0 width stay the same.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoiceReturn', 'Qty', 'واپسی کی مقدار',  true,  70.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoiceReturn', 'SalePrice', 'قیمت',  true,  93.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoiceReturn', 'Tax(%)', 'ٹیکس',  true,  188.92578125)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoiceReturn', 'Total', 'کل قیمت',  true,  113.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoiceReturn', 'Comment', 'تبصرہ',  true,  125.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewInvoiceReturn', 'Action', 'عمل',  true,  71.0)");
        // tblMemorizeInvoiceDetail has eleven rows, and its '#' row is hidden at 73.0. The ten
        // visible widths add up to 73+110+116+116+83+81+203+216+83+81 = 1162. M.ID is stored as
        // written, with the dot as ordinary text.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', '#', '#',  false,  73.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', 'M.ID', 'ایم آئی ڈی',  true,  73.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', 'Date', 'تاریخ',  true,  110.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', 'Invoice#', 'بل نمبر',  true,  116.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', 'InvoiceType', 'بل کی قسم',  true,  116.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', 'SalesMan', 'سیلزمین',  true,  83.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', 'InvoiceOn', 'ادائیگی کا طریقہ',  true,  81.0)");
        // CustomerName is 203.0 here, narrower than the 281.0 it has in tblInvoice and
        // tblInvoiceReturn.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', 'CustomerName', 'خریدار کا نام',  true,  203.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', 'Area', 'علاقہ',  true,  216.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', 'Print', 'چھاپیں',  true,  83.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoiceDetail', 'Report', 'رپورٹ',  true,  81.0)");
        // tblMemorizeInvoice has ten rows with the same keys and Urdu captions as
        // tblNewInvoiceReturn. Its widths are identical except for Tax(%), so the total drops from
        // 1162.92578125 to 1054.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoice', '#', '#',  true,  60.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoice', 'ProductName', 'شے کا نام',  true,  233.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoice', 'BatchNo', 'بیچ نمبر',  true,  87.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoice', 'AvailQty', 'بل کی مقدار',  true,  122.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoice', 'Qty', 'واپسی کی مقدار',  true,  70.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoice', 'SalePrice', 'قیمت',  true,  93.0)");
        // Tax(%) is 80.0 here, where both tblNewInvoice and tblNewInvoiceReturn use 188.92578125.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoice', 'Tax(%)', 'ٹیکس',  true,  80.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoice', 'Total', 'کل قیمت',  true,  113.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoice', 'Comment', 'تبصرہ',  true,  125.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblMemorizeInvoice', 'Action', 'عمل',  true,  71.0)");
        // tblOrder has nine rows, and its '#' row is hidden at 73.0. The eight visible widths add
        // up to 101+101+134+101+133+142+101+104 = 917. The three rows with a width of 101.0 are
        // OrderNo, Date and BankName, plus T.OrderQty, which makes four.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOrder', '#', '#',  false,  73.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOrder', 'OrderNo', 'آرڈر نمبر',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOrder', 'Date', 'تاریخ',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOrder', 'SupplierName', 'فروخت کار',  true,  134.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOrder', 'T.OrderQty', 'کل آرڈر مقدار',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOrder', 'AdvancePayment', 'اڈوانس دی گئی رقم',  true,  133.0)");
        // PaymentMethod and BankName also appear in tblPurchase and tblPurchaseReturn, with the
        // same captions but widths of 126.0 and 112.0 there.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOrder', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  142.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOrder', 'BankName', 'بینک کا نام',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOrder', 'Description', 'تفصیل',  true,  104.0)");
        // tblOverAllOrder has six visible rows totalling 67+163+208+117+146+143 = 844. Unlike
        // tblNewOrder, it names the product column ProductName.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllOrder', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllOrder', 'Barcode', 'بارکوڈ',  true,  163.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllOrder', 'ProductName', 'شے کا نام',  true,  208.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllOrder', 'UOM', 'یونٹ',  true,  117.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllOrder', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  146.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllOrder', 'Qty', 'مقدار',  true,  143.0)");
        // tblNewOrder has seven visible rows and two fractional widths. They add up to
        // 67+101+285+55.138671875+188.92578125+147+112 = 956.064453125.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewOrder', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewOrder', 'Barcode', 'بارکوڈ',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewOrder', 'Product', 'مصنوعات کا نام',  true,  285.0)");
        // 55.138671875 equals 55 + 142/1024. That is a finite binary fraction, so DOUBLE keeps it
        // exactly.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewOrder', 'UOM', 'یونٹ',  true,  55.138671875)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewOrder', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  188.92578125)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewOrder', 'Qty', 'مقدار',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewOrder', 'Action', 'عمل',  true,  112.0)");
        // tblPurchase has thirteen rows, all visible. Both '#' and P.ID are 67.0, and the widths
        // add up to 1384. tblPurchaseReturn repeats these keys in the same order.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'P.ID', 'پی آئی ڈی',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'Date', 'تاریخ',  true,  98.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'SupplierName', 'فروخت کار',  true,  127.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'OrderNo', 'آرڈر نمبر',  true,  103.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  102.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'Discount', 'چھوٹ / کمیشن',  true,  118.0)");
        // PaidAmount shares its caption with TotalPayable in tblOutstanding. Only the keys and
        // widths differ.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'PaidAmount', 'قابل ادائیگی رقم',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'Balance', 'کل رقم',  true,  111.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'Description', 'تفصیل',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  126.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'BankName', 'بینک کا نام',  true,  112.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchase', 'SlipNo', 'رسید نمبر',  true,  105.0)");
        // tblOverAllPurchase has nine visible rows totalling 67+107+202+104+105+121+92+83+120 =
        // 1001. tblOverAllPurchaseReturn repeats it exactly.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchase', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchase', 'Barcode', 'بارکوڈ',  true,  107.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchase', 'ProductName', 'شے کا نام',  true,  202.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchase', 'BatchNo', 'بیچ نمبر',  true,  104.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchase', 'UOM', 'یونٹ',  true,  105.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchase', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  121.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  92.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchase', 'Amount', 'قیمت',  true,  83.0)");
        // ExpiryDate is 120.0 in each of the four purchase detail groups: the OverAll and New
        // purchase groups and their Return counterparts.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchase', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0)");
        // tblNewPurchase has eleven visible rows. Five of them, from PurPrice/Item to Action,
        // share 147.0, so the total is 67+67+285+127+137+120 + 5×147 = 1538.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', 'Barcode', 'بارکوڈ',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', 'Product', 'مصنوعات',  true,  285.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', 'BatchNo', 'بیچ نمبر',  true,  127.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', 'UOM', 'یونٹ',  true,  137.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  147.0)");
        // BkdQty and RecQty appear together only here. tblNewPurchaseReturn puts PurchaseQty and
        // RetQty in those two places instead.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', 'BkdQty', 'بک کی ہوئی مقدار',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', 'Amount', 'قیمت',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchase', 'Action', 'عمل',  true,  147.0)");
        // tblPurchaseReturn has thirteen rows with the same keys as tblPurchase. Two things
        // differ: the '#' row is hidden, and SupplierName is 218.0 instead of 127.0. The total is
        // therefore 1384 + 91 = 1475, with 1408 visible.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', '#', '#',  false,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'P.ID', 'پی آئی ڈی',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'Date', 'تاریخ',  true,  98.0)");
        // SupplierName is 218.0 here, 91 wider than in tblPurchase. That difference accounts for
        // the whole gap between the two groups' totals.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'SupplierName', 'فروخت کار',  true,  218.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'OrderNo', 'آرڈر نمبر',  true,  103.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'RecQty', 'وصول شدہ مقدار',  true,  102.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'Discount', 'چھوٹ / کمیشن',  true,  118.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'PaidAmount', 'قابل ادائیگی رقم',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'Balance', 'کل رقم',  true,  111.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'Description', 'تفصیل',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  126.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'BankName', 'بینک کا نام',  true,  112.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPurchaseReturn', 'SlipNo', 'رسید نمبر',  true,  105.0)");
        // tblOverAllPurchaseReturn copies tblOverAllPurchase row for row: nine visible columns
        // totalling 1001.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchaseReturn', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchaseReturn', 'Barcode', 'بارکوڈ',  true,  107.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchaseReturn', 'ProductName', 'شے کا نام',  true,  202.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchaseReturn', 'BatchNo', 'بیچ نمبر',  true,  104.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchaseReturn', 'UOM', 'یونٹ',  true,  105.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchaseReturn', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  121.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchaseReturn', 'RecQty', 'وصول شدہ مقدار',  true,  92.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchaseReturn', 'Amount', 'قیمت',  true,  83.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOverAllPurchaseReturn', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0)");
        // tblNewPurchaseReturn has eleven visible rows with the same widths as tblNewPurchase, so
        // it also totals 1538. Only two keys and their captions change, PurchaseQty and RetQty.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', 'Barcode', 'بارکوڈ',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', 'Product', 'مصنوعات',  true,  285.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', 'BatchNo', 'بیچ نمبر',  true,  127.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', 'UOM', 'یونٹ',  true,  137.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  147.0)");
        // PurchaseQty and RetQty sit where BkdQty and RecQty sit in tblNewPurchase, each with the
        // same 147.0 width.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', 'PurchaseQty', 'خریداری کی مقدار',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', 'RetQty', 'واپسی مقدار',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', 'Amount', 'قیمت',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblNewPurchaseReturn', 'Action', 'عمل',  true,  147.0)");
        // tblProduct has ten rows totalling 1202. Its UOM row is hidden at 61.0, which leaves 1141
        // for the visible columns.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblProduct', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblProduct', 'Barcode', 'بارکوڈ',  true,  89.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblProduct', 'ProductName', 'شے کا نام',  true,  226.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblProduct', 'CompanyName', 'کمپنی کا نام',  true,  202.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblProduct', 'Description', 'تفصیل',  true,  203.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblProduct', 'Model', 'ماڈل',  true,  86.0)");
        // This is the only hidden UOM row in the list. Every other view that has a UOM row shows
        // it.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblProduct', 'UOM', 'یونٹ',  false,  61.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblProduct', 'Color', 'رنگ',  true,  92.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblProduct', 'Size', 'سائز',  true,  92.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblProduct', 'Weight', 'وزن',  true,  84.0)");
        // tblPrice has nine visible rows totalling 67+89+142+128+142+121+119+133+136 = 1077.
        // Barcode and BatchNo both use 142.0.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPrice', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPrice', 'Date', 'تاریخ',  true,  89.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPrice', 'Barcode', 'بارکوڈ',  true,  142.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPrice', 'ProductName', 'شے کا نام',  true,  128.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPrice', 'BatchNo', 'بیچ نمبر',  true,  142.0)");
        // PurchasePrice and its caption reappear in tblStockDetail, at 115.0 instead of 121.0.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPrice', 'PurchasePrice', 'قیمت خرید',  true,  121.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPrice', 'SalesPrice', 'فروخت کی قیمت',  true,  119.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPrice', 'WholesalePrice', 'تھوک قیمت',  true,  133.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblPrice', 'Comment', 'تبصرہ',  true,  136.0)");
        // tblUnit has three visible rows of 78.0, 282.0 and 509.0, which add up to 869.
        // tblUserDetail uses the same three widths.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUnit', '#', '#',  true,  78.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUnit', 'UnitName', 'یونٹ کا نام',  true,  282.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUnit', 'Description', 'تفصیل',  true,  509.0)");
        // tblCategories has three visible rows totalling 62+152+215 = 429. Its '#' width of 62.0
        // is used by no other group.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCategories', '#', '#',  true,  62.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCategories', 'CategoryName', 'قسم کا نام',  true,  152.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCategories', 'Description', 'تفصیل',  true,  215.0)");
        // tblSubCategories has three visible rows totalling 70+238+315 = 623.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSubCategories', '#', '#',  true,  70.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSubCategories', 'SubCategoryName', 'ذیلی قسم کا نام',  true,  238.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSubCategories', 'Description', 'تفصیل',  true,  315.0)");
        // tblStock has eight visible rows. With the fractional UOM width they add up to
        // 66+184+169+198+170+143+48.06640625+123 = 1101.06640625.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStock', '#', '#',  true,  66.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStock', 'Barcode', 'بارکوڈ',  true,  184.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStock', 'ProductName', 'شے کا نام',  true,  169.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStock', 'Company', 'کمپنی',  true,  198.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStock', 'CategoryName', 'قسم کا نام',  true,  170.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStock', 'SubCategories', 'ذیلی قسمیں',  true,  143.0)");
        // 48.06640625 equals 48 + 17/256, exactly representable in DOUBLE. It is the narrowest UOM
        // width in the list.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStock', 'UOM', 'یونٹ',  true,  48.06640625)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStock', 'AvailQty', 'دستیاب مقدار',  true,  123.0)");
        // tblStockDetail has nine visible rows totalling 1025. Date and ExpiryDate both use 94.0,
        // and PurchasePrice and TotalPurPrice both use 115.0.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockDetail', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockDetail', 'Date', 'تاریخ',  true,  94.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockDetail', 'BatchNo', 'بیچ نمبر',  true,  218.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockDetail', 'PurchasePrice', 'قیمت خرید',  true,  115.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockDetail', 'Quantity', 'مقدار',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockDetail', 'TotalPurPrice', 'کل خریداری کی قیمت',  true,  115.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockDetail', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  94.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockDetail', 'StockType', 'مال کی قسم',  true,  111.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockDetail', 'Description', 'تفصیل',  true,  110.0)");
        // tblStockReturn has seven visible rows. Its '#' width of 27.08984375 equals 27 + 23/256
        // and is the smallest width in the list.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockReturn', '#', '#',  true,  27.08984375)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockReturn', 'Date', 'تاریخ',  true,  135.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockReturn', 'Quantity', '',  true,  141.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockReturn', 'Price', '',  true,  145.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockReturn', 'Amount', '',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockReturn', 'InvoiceStatus', '',  true,  133.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStockReturn', 'Action', '',  true,  139.0)");
        // tblCustomer has nine rows totalling 1306. CNIC at 100.0 and Email at 130.0 are hidden,
        // which leaves 1076 visible.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCustomer', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCustomer', 'Date', 'تاریخ',  true,  103.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCustomer', 'Name', 'نام',  true,  217.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCustomer', 'PhoneNo', 'فون نمبر',  true,  122.0)");
        // CNIC is hidden here and in tblSupplier but shown in tblStaff.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCustomer', 'CNIC', 'شناختی کارڈ نمبر',  false,  100.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCustomer', 'Address', 'پتہ',  true,  206.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCustomer', 'Email', 'ای میل',  false,  130.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCustomer', 'Area', 'علاقہ',  true,  184.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCustomer', 'Description', 'تفصیل',  true,  177.0)");
        // tblAccountCustomer has four rows. PhoneNo is hidden at 102.0, and the visible '#', Name
        // and Area rows total 67+229+195 = 491.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountCustomer', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountCustomer', 'Name', 'نام',  true,  229.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountCustomer', 'PhoneNo', 'فون نمبر',  false,  102.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountCustomer', 'Area', 'علاقہ',  true,  195.0)");
        // tblAccountReceivable has five visible rows totalling 68+95+232+101+80 = 576.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountReceivable', '#', '#',  true,  68.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountReceivable', 'Date', 'تاریخ',  true,  95.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountReceivable', 'Description', 'تفصیل',  true,  232.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountReceivable', 'Amount', 'قیمت',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountReceivable', 'Comment', 'تبصرہ',  true,  80.0)");
        // tblOutstanding has eight visible rows totalling 997. SalesAmount and LastInvDate both
        // use 110.0.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOutstanding', '#', '#',  true,  70.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOutstanding', 'CustomerName', 'خریدار کا نام',  true,  217.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOutstanding', 'Area', 'علاقہ',  true,  171.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOutstanding', 'TotalInv', 'کل بل',  true,  83.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOutstanding', 'SalesAmount', 'کل خریداری کی رقم',  true,  110.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOutstanding', 'TotalPayable', 'قابل ادائیگی رقم',  true,  111.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOutstanding', 'TotalReceivable', 'قابل وصولی رقم',  true,  125.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblOutstanding', 'LastInvDate', 'آخری بل کی تاریخ',  true,  110.0)");
        // The width is written as the integer literal 30. The database converts it on assignment
        // to the DOUBLE column, so it is stored as 30.0. tblSupplier has nine rows totalling 1333,
        // of which 1111 is visible after the hidden Email and CNIC rows.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSupplier', '#', '#',  true,  30)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSupplier', 'Date', 'تاریخ',  true,  98.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSupplier', 'SupplierName', 'فروخت کار',  true,  214.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSupplier', 'CompanyName', 'کمپنی کا نام',  true,  161.0)");
        // Email is hidden at 116.0, just as tblCustomer hides its Email.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSupplier', 'Email', 'ای میل',  false,  116.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSupplier', 'PhoneNo', 'فون نمبر',  true,  108.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSupplier', 'CNIC', 'شناختی کارڈ نمبر',  false,  106.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSupplier', 'Address', 'پتہ',  true,  297.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSupplier', 'Description', 'تفصیل',  true,  203.0)");
        // tblAccountSupplier has three visible rows totalling 68+303+133 = 504. Unlike
        // tblAccountCustomer, it shows PhoneNo and has no Area row.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountSupplier', '#', '#',  true,  68.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountSupplier', 'Name', 'نام',  true,  303.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountSupplier', 'PhoneNo', 'فون نمبر',  true,  133.0)");
        // tblAccountPayable has six visible rows totalling 70+83+103+172+93+80 = 601.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountPayable', '#', '#',  true,  70.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountPayable', 'Date', 'تاریخ',  true,  83.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountPayable', 'Invoice#', 'بل نمبر',  true,  103.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountPayable', 'Description', 'تفصیل',  true,  172.0)");
        // This Amount row carries a different caption from the Amount row in tblAccountReceivable.
        // The caption is stored per view, not per key.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountPayable', 'Amount', 'رقم',  true,  93.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblAccountPayable', 'Comment', 'تبصرہ',  true,  80.0)");
        // tblCash has five visible rows totalling 70+147+485+125+131 = 958. Description, at 485.0,
        // takes about half of that.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCash', '#', '#',  true,  70.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCash', 'Date', 'تاریخ',  true,  147.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCash', 'Description', 'تفصیل',  true,  485.0)");
        // The PaymentIn and PaymentOut captions are reused for Deposit and WithDraw in
        // tblBankLedger.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCash', 'PaymentIn', 'جمع کراے',  true,  125.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblCash', 'PaymentOut', 'نکالے',  true,  131.0)");
        // tblBank has eight visible rows totalling 1071. AccountTitle and Address both use 180.0.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBank', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBank', 'Date', 'تاریخ',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBank', 'BankName', 'بینک کا نام',  true,  201.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBank', 'AccountNo', 'اکاؤنٹ نمبر',  true,  113.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBank', 'OpeningBalance', 'ابتدائی رقم',  true,  121.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBank', 'AccountTitle', 'اکاؤنٹ کا عنوان',  true,  180.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBank', 'Address', 'پتہ',  true,  180.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBank', 'PhoneNo', 'فون نمبر',  true,  108.0)");
        // tblBankDetailLedger has three visible rows totalling 81+172+244 = 497.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBankDetailLedger', '#', '#',  true,  81.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBankDetailLedger', 'BankName', 'بینک کا نام',  true,  172.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBankDetailLedger', 'Address', 'پتہ',  true,  244.0)");
        // tblBankLedger has six visible rows totalling 72+86+274+95+82+90 = 699.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBankLedger', '#', '#',  true,  72.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBankLedger', 'Date', 'تاریخ',  true,  86.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBankLedger', 'Description', 'تفصیل',  true,  274.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBankLedger', 'SlipNo', 'رسید نمبر',  true,  95.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBankLedger', 'Deposit', 'جمع کراے',  true,  82.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBankLedger', 'WithDraw', 'نکالے',  true,  90.0)");
        // tblExpense has seven rows, and its '#' row is hidden at 63.0. The visible widths total
        // 90+118+187+264+126+212 = 997, and tblRevenue uses the same seven widths.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblExpense', '#', '#',  false,  63.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblExpense', 'ID', 'آئی ڈی نمبر',  true,  90.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblExpense', 'Date', 'تاریخ',  true,  118.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblExpense', 'Category', 'قسم',  true,  187.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblExpense', 'Description', 'تفصیل',  true,  264.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblExpense', 'Amount', 'قیمت',  true,  126.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblExpense', 'ExpenseBy', 'خرچ کنندہ',  true,  212.0)");
        // tblExpenseCategory has three visible rows totalling 142+397+371 = 910.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblExpenseCategory', '#', '#',  true,  142.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblExpenseCategory', 'CategoryName', 'قسم کا نام',  true,  397.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblExpenseCategory', 'Description', 'تفصیل',  true,  371.0)");
        // tblRevenue matches tblExpense: a hidden 63.0 '#' row and the same widths, ending with
        // RevenueBy where tblExpense has ExpenseBy.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblRevenue', '#', '#',  false,  63.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblRevenue', 'ID', 'آئی ڈی نمبر',  true,  90.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblRevenue', 'Date', 'تاریخ',  true,  118.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblRevenue', 'Category', 'قسم',  true,  187.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblRevenue', 'Description', 'تفصیل',  true,  264.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblRevenue', 'Amount', 'قیمت',  true,  126.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblRevenue', 'RevenueBy', 'آمدنی کنندہ',  true,  212.0)");
        // tblRevenueCategory differs from tblExpenseCategory only in its Description width, 424.0
        // instead of 371.0, so it totals 963.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblRevenueCategory', '#', '#',  true,  142.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblRevenueCategory', 'CategoryName', 'قسم کا نام',  true,  397.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblRevenueCategory', 'Description', 'تفصیل',  true,  424.0)");
        // tblTask has eight visible rows totalling 56+105+189+198+202+102+101+180 = 1133. Its '#'
        // width of 56.0 is the narrowest whole-number '#' width in the list.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblTask', '#', '#',  true,  56.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblTask', 'AssignDate', 'ہدفیہ تاریخ',  true,  105.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblTask', 'Task', 'کام کا نام',  true,  189.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblTask', 'AssignBy', 'سونپنے والے کا نام',  true,  198.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblTask', 'AssignTo', 'سونپے جانے والے کا نام',  true,  202.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblTask', 'Status', 'درجہ',  true,  102.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblTask', 'FinishedDate', 'ختم ہونے کی تاریخ',  true,  101.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblTask', 'Description', 'تفصیل',  true,  180.0)");
        // tblStaff has seven visible rows totalling 1005. It shows its CNIC row, which tblCustomer
        // and tblSupplier hide.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStaff', '#', '#',  true,  67.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStaff', 'Name', 'نام',  true,  214.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStaff', 'Designation', 'عہدہ',  true,  135.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStaff', 'PhoneNo', 'فون نمبر',  true,  122.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStaff', 'CNIC', 'شناختی کارڈ نمبر',  true,  115.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStaff', 'Address', 'پتہ',  true,  204.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblStaff', 'DateOfJoining', 'شمولیت کی تاریخ',  true,  148.0)");
        // tblSalesMan has six visible rows totalling 73+166+114+184+180+180 = 897.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSalesMan', '#', '#',  true,  73.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSalesMan', 'Invoice#', 'بل نمبر',  true,  166.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSalesMan', 'Date', 'تاریخ',  true,  114.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSalesMan', 'Name', 'نام',  true,  184.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSalesMan', 'TotalProducts', 'کل مصنوعات',  true,  180.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblSalesMan', 'InvoiceTotal', 'بل کی رقم',  true,  180.0)");
        // tblDeleteHistry has five visible rows totalling 74+128+365+209+278 = 1054. The view name
        // is stored exactly as spelled.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblDeleteHistry', '#', '#',  true,  74.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblDeleteHistry', 'Date', 'تاریخ',  true,  128.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblDeleteHistry', 'DeleteFrom', 'سے حزف کیا',  true,  365.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblDeleteHistry', 'DeleteBy', 'حزف کرنے والا',  true,  209.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblDeleteHistry', 'Reason', 'وجہ',  true,  278.0)");
        // tblBackUp has four visible rows totalling 97+151+145+640 = 1033.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBackUp', '#', '#',  true,  97.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBackUp', 'Date', 'تاریخ',  true,  151.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBackUp', 'Status', 'تاریخ',  true,  145.0)");
        // FileName at 640.0 is the widest single column in the list. The next widest are the 509.0
        // Description in tblUnit and the 509.0 RoleDescription in tblUserDetail.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblBackUp', 'FileName', 'تاریخ',  true,  640.0)");
        // tblUserDetail and tblUser are the only groups with no '#' row. tblUserDetail starts at
        // ID and reuses the 78.0, 282.0 and 509.0 widths of tblUnit.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUserDetail', 'ID', 'آئی ڈی نمبر',  true,  78.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUserDetail', 'UserName', 'صارف کا نام',  true,  282.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUserDetail', 'RoleDescription', 'پاس ورڈ',  true,  509.0)");
        // tblUser has six visible rows: Title at 360.0, then five columns at 63, for a total of
        // 360 + 5×63 = 675.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUser', 'Title', 'عنوان',  true,  360.0)");
        // The width is written as the integer literal 63 while the following rows use 63.0. Both
        // are stored as the same DOUBLE value.
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUser', 'Add', 'شامل کریں',  true,  63)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUser', 'Edit', 'ترمیم کریں',  true,  63.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUser', 'Delete', 'حذف کریں',  true,  63.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUser', 'View', 'دیکھیں',  true,  63.0)");
        batchStatement.addBatch("INSERT INTO super.tbl_user_setting (table_name, col_name, col_name_urdu, visible, width) " +
                "VALUES('tblUser', 'Report', 'رپورٹ',  true,  63.0)");

        // Sends every queued INSERT in the order it was added. The returned array of update counts
        // is not used. If any statement fails, a BatchUpdateException, which is a SQLException,
        // propagates out of migrate. JDBC lets the driver either stop at the failing command or
        // carry on with the rest, so which rows were applied before the error depends on the
        // driver and on any transaction Flyway opened around the migration.
        batchStatement.executeBatch();
    }
}
