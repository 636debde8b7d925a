/*
 * Seeds one user's default column settings. For a given user id it queues one INSERT into
 * tbl_user_setting per pair of table_name and col_name, each with an Urdu label, a visible flag
 * and a width, and then sends them all as a single JDBC batch. The id is concatenated into every
 * statement as text: bare in the earlier rows and inside single quotes in the later ones. The
 * dbCon field is the only state; saveUserSetting asks it once for a connection, queues everything
 * on one Statement, runs executeBatch and closes that connection. Any SQLException is logged and
 * swallowed, so the caller receives no result and no failure signal.
 */
package com.briverio.esalesanalyst.module.user.insert;

import com.briverio.esalesanalyst.db.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class's only state is dbCon, and it declares no public members; all of its work happens in
 * the private method below, which needs dbCon to be set before it runs.
 */
public class UserInsert {

    /**
     * Wrapper from the db package whose getConnection() supplies the JDBC connection;
     * saveUserSetting reads it exactly once. If it is null when that method runs, the resulting
     * NullPointerException escapes, because the catch block handles only SQLException.
     */
    private Connection dbCon;

    /**
     * Queues the default settings for the user named by id and executes them together. The id must
     * be text the database accepts for user_id both as a bare literal and as a quoted string,
     * since both forms appear below: with id "12" the early rows end in 12) and the later ones in
     * '12'). A null id concatenates as the word null, which gives SQL NULL in the bare rows and
     * the string 'null' in the quoted ones. Existing rows are not checked, so a second call for
     * the same id queues every row again.
     */
    private void saveUserSetting(String id) {
    // Everything from creating the statement to closing the connection sits inside this one try. A
    // failure at any step therefore skips every later step, including the close, and control jumps
    // straight to the logging handler.
    try {
            // One Statement, created from the connection that dbCon supplies, carries the whole
            // batch. addBatch only adds SQL text to the statement's pending list, and nothing runs
            // against tbl_user_setting until executeBatch at the end. An exception thrown while
            // queuing therefore leaves the table unchanged.
            Statement stm = dbCon.getConnection().createStatement();
            // Every INSERT repeats the same column list, so each new row must give its values in
            // the order table_name, col_name, col_name_urdu, visible, width, user_id. With id "7"
            // this line queues VALUES('tblInvoice', '#', '#', false, 73.0, 7). This '#' row starts
            // hidden, while the '#' rows of tblOverAllInvoice and tblNewInvoice below start
            // visible.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoice', '#', '#',  false,  73.0, " + id + ")");
            // The tblInvoice rows run from here through the Return row: Bill#, Date, CustomerName,
            // Area, TotalBill, Print, Report and Return, all visible, with widths 73, 110, 281,
            // 216, 116, 83, 81 and 81. The tblInvoiceReturn and tblItemWiseReturn blocks repeat
            // the same columns and widths without Return, each in its own literals, so editing a
            // width here leaves those copies as they are.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoice', 'Bill#', 'بل#',  true,  73.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoice', 'Date', 'تاریخ',  true,  110.0, " + id + ")");
            // CustomerName gets this block's widest width, 281. It keeps 281 in the
            // tblInvoiceReturn and tblItemWiseReturn blocks but is 203 in tblMemorizeInvoiceDetail
            // and 217 in tblOutstanding, so the same col_name does not imply the same width across
            // tables.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoice', 'CustomerName', 'خریدار کا نام',  true,  281.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoice', 'Area', 'علاقہ',  true,  216.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoice', 'TotalBill', 'مکمل بل',  true,  116.0, " + id + ")");
            // Print and Report are queued as ordinary column rows with widths 83 and 81.
            // tblInvoiceReturn, tblItemWiseReturn and tblMemorizeInvoiceDetail give these two
            // columns the same widths and the same Urdu labels.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoice', 'Print', 'چھاپیں',  true,  83.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoice', 'Report', 'رپورٹ',  true,  81.0, " + id + ")");
            // Return is the one column tblInvoice has and tblInvoiceReturn lacks.
            // tblPurchaseItemReturn gets a Return column later, with the same Urdu label but width
            // 105 instead of 81.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoice', 'Return', 'واہسی',  true,  81.0, " + id + ")");
            // The tblOverAllInvoice block holds five visible rows here: #, Product, Qty, Price and
            // Total at 67, 285, 127, 137 and 147. Its Tax(%) and Discount(%) rows are appended
            // much further down as hidden width-70 rows. tblOverAllInvoiceReturn and
            // tblOverAllItemWiseReturn repeat this exact five-row layout.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoice', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoice', 'Product', 'مصنوعات',  true,  285.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoice', 'Qty', 'مقدار',  true,  127.0, " + id + ")");
            // The Urdu label given to Price here also labels Amount in tblAccountPayable. The
            // Amount columns of tblAccountReceivable, tblExpense and tblRevenue use a different
            // label, the one tblNewInvoice gives to SalePrice, so keep that split in mind when
            // changing labels.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoice', 'Price', 'رقم',  true,  137.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoice', 'Total', 'کل قیمت',  true,  147.0, " + id + ")");
            // The tblNewInvoice block has eleven rows, from this visible '#' at width 60 through
            // Action. Location and Discount(%) are appended later for this table, both with
            // visible false, so the table's full default set is split across two places in the
            // batch.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', '#', '#',  true,  60.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'ProductName', 'شے کا نام',  true,  233.0, " + id + ")");
            // BatchNo at 87 and AvailQty at 122 reappear unchanged in tblNewInvoiceReturn,
            // tblMemorizeInvoice and tblNewItemWiseReturn. Each copy is a separate literal, so a
            // width change here must be repeated there to keep the tables alike.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'BatchNo', 'بیچ نمبر',  true,  87.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'AvailQty', 'دستیاب مقدار',  true,  122.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'Qty', 'مقدار',  true,  70.0, " + id + ")");
            // Purch/Item is the only row in this group queued with visible false.
            // tblNewInvoiceReturn and tblMemorizeInvoice have no Purch/Item row, while
            // tblNewItemWiseReturn keeps one with the same hidden flag and width 141.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'Purch/Item', 'فروخت / آئٹم',  false,  141.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'SalePrice', 'قیمت',  true,  93.0, " + id + ")");
            // The width 188.92578125 is a fractional literal stored as written. Tax(%) uses the
            // same value in tblNewInvoiceReturn and tblNewItemWiseReturn, and PurPrice/Item uses
            // it in tblNewOrder, whereas tblMemorizeInvoice gives Tax(%) the round width 80.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'Tax(%)', 'ٹیکس',  true,  188.92578125, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'Total', 'کل قیمت',  true,  113.0, " + id + ")");
            // Comment at 125 and Action at 71 end this block. The tblNewInvoiceReturn,
            // tblMemorizeInvoice and tblNewItemWiseReturn blocks end with the same two columns at
            // the same widths.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'Comment', 'تبصرہ',  true,  125.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'Action', 'عمل',  true,  71.0, " + id + ")");
            //============ INVOICE RETURN =================================================
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceReturn', '#', '#',  false,  73.0, " + id + ")");
            // The tblInvoiceReturn block starts with the hidden '#' row just above. It copies
            // tblInvoice's first eight columns, widths and Urdu labels in the same order, and has
            // no Return column.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceReturn', 'Bill#', 'بل#',  true,  73.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceReturn', 'Date', 'تاریخ',  true,  110.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceReturn', 'CustomerName', 'خریدار کا نام',  true,  281.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceReturn', 'Area', 'علاقہ',  true,  216.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceReturn', 'TotalBill', 'مکمل بل',  true,  116.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceReturn', 'Print', 'چھاپیں',  true,  83.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceReturn', 'Report', 'رپورٹ',  true,  81.0, " + id + ")");
            // Widths and labels here match tblOverAllInvoice row for row. This table's hidden
            // Tax(%) and Discount(%) rows are queued later, right after tblOverAllInvoice's
            // matching pair.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoiceReturn', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoiceReturn', 'Product', 'مصنوعات',  true,  285.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoiceReturn', 'Qty', 'مقدار',  true,  127.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoiceReturn', 'Price', 'رقم',  true,  137.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoiceReturn', 'Total', 'کل قیمت',  true,  147.0, " + id + ")");
            // The tblNewInvoiceReturn block has ten rows: tblNewInvoice's columns and widths
            // without Purch/Item. AvailQty and Qty keep their col_name values but carry Urdu
            // labels that differ from tblNewInvoice's, and tblMemorizeInvoice below reuses this
            // block's two labels.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', '#', '#',  true,  60.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'ProductName', 'شے کا نام',  true,  233.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'BatchNo', 'بیچ نمبر',  true,  87.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'AvailQty', 'بل کی مقدار',  true,  122.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'Qty', 'واپسی کی مقدار',  true,  70.0, " + id + ")");
            // After Qty this block goes straight to SalePrice. The hidden Purch/Item row that
            // tblNewInvoice has between those two columns has no counterpart here.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'SalePrice', 'قیمت',  true,  93.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'Tax(%)', 'ٹیکس',  true,  188.92578125, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'Total', 'کل قیمت',  true,  113.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'Comment', 'تبصرہ',  true,  125.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'Action', 'عمل',  true,  71.0, " + id + ")");
            // The tblMemorizeInvoiceDetail block has eleven rows with '#' hidden. Compared with
            // tblInvoice it adds M.ID, Invoice#, InvoiceType, SalesMan and InvoiceOn, leaves out
            // TotalBill and Return, and narrows CustomerName to 203. Its PrintStatus row is
            // appended at the very end of the batch.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', '#', '#',  false,  73.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'M.ID', 'ایم آئی ڈی',  true,  73.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'Date', 'تاریخ',  true,  110.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'Invoice#', 'بل نمبر',  true,  116.0, " + id + ")");
            // Invoice# and InvoiceType both use 116, the same width tblInvoice gives TotalBill.
            // Invoice# here shares its Urdu label with the Invoice# columns of tblAccountPayable
            // and tblSalesMan.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'InvoiceType', 'بل کی قسم',  true,  116.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'SalesMan', 'سیلزمین',  true,  83.0, " + id + ")");
            // InvoiceOn carries the same Urdu label as the PaymentMethod columns of tblOrder,
            // tblPurchase, tblPurchaseReturn and tblPurchaseItemReturn, even though its col_name
            // differs.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'InvoiceOn', 'ادائیگی کا طریقہ',  true,  81.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'CustomerName', 'خریدار کا نام',  true,  203.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'Area', 'علاقہ',  true,  216.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'Print', 'چھاپیں',  true,  83.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'Report', 'رپورٹ',  true,  81.0, " + id + ")");
            // The tblMemorizeInvoice block has ten rows that match tblNewInvoiceReturn in columns,
            // widths and Urdu labels. The one difference is Tax(%), which is 80 here instead of
            // 188.92578125.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoice', '#', '#',  true,  60.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoice', 'ProductName', 'شے کا نام',  true,  233.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoice', 'BatchNo', 'بیچ نمبر',  true,  87.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoice', 'AvailQty', 'بل کی مقدار',  true,  122.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoice', 'Qty', 'واپسی کی مقدار',  true,  70.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoice', 'SalePrice', 'قیمت',  true,  93.0, " + id + ")");
            // The Tax(%) width of 80 is specific to tblMemorizeInvoice. Changing the shared
            // 188.92578125 value elsewhere does not touch this row, and the reverse holds too.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoice', 'Tax(%)', 'ٹیکس',  true,  80.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoice', 'Total', 'کل قیمت',  true,  113.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoice', 'Comment', 'تبصرہ',  true,  125.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoice', 'Action', 'عمل',  true,  71.0, " + id + ")");
            // The tblOrder block has nine rows with '#' hidden. OrderNo, Date, T.OrderQty and
            // BankName share width 101; SupplierName, AdvancePayment, PaymentMethod and
            // Description take 134, 133, 142 and 104.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOrder', '#', '#',  false,  73.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOrder', 'OrderNo', 'آرڈر نمبر',  true,  101.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOrder', 'Date', 'تاریخ',  true,  101.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOrder', 'SupplierName', 'فروخت کار',  true,  134.0, " + id + ")");
            // col_name holds T.OrderQty with its dot, and the value is stored as written.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOrder', 'T.OrderQty', 'کل آرڈر مقدار',  true,  101.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOrder', 'AdvancePayment', 'اڈوانس دی گئی رقم',  true,  133.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOrder', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  142.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOrder', 'BankName', 'بینک کا نام',  true,  101.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOrder', 'Description', 'تفصیل',  true,  104.0, " + id + ")");
            // The tblOverAllOrder block has six visible rows: #, Barcode, ProductName, UOM,
            // PurPrice/Item and Qty. Unlike tblNewOrder below, it names the product column
            // ProductName rather than Product and has no Action column.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllOrder', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllOrder', 'Barcode', 'بارکوڈ',  true,  163.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllOrder', 'ProductName', 'شے کا نام',  true,  208.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllOrder', 'UOM', 'یونٹ',  true,  117.0, " + id + ")");
            // PurPrice/Item takes a different width in each table: 146 here, 188.92578125 in
            // tblNewOrder, 121 in the three OverAllPurchase tables, and 147 in tblNewPurchase,
            // tblNewPurchaseReturn and tblNewPurchaseItemReturn.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllOrder', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  146.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllOrder', 'Qty', 'مقدار',  true,  143.0, " + id + ")");
            // The tblNewOrder block queues seven rows here, from '#' through Action. Two more
            // rows, MaxStockQuantity and AvailQty, both visible at width 100, are appended near
            // the end of the batch.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewOrder', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewOrder', 'Barcode', 'بارکوڈ',  true,  101.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewOrder', 'Product', 'مصنوعات کا نام',  true,  285.0, " + id + ")");
            // UOM gets the fractional width 55.138671875. The other UOM rows use 117, 105, 137 or
            // 61, and tblStock uses 48.06640625.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewOrder', 'UOM', 'یونٹ',  true,  55.138671875, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewOrder', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  188.92578125, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewOrder', 'Qty', 'مقدار',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewOrder', 'Action', 'عمل',  true,  112.0, " + id + ")");
            // The tblPurchase block has thirteen rows, all visible including '#'; in
            // tblPurchaseReturn the '#' row is hidden. Invoice# (hidden), Tax and Report rows for
            // this table are appended later, each at width 100.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'P.ID', 'پی آئی ڈی',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'Date', 'تاریخ',  true,  98.0, " + id + ")");
            // SupplierName is 127 here and in tblPurchaseItemReturn, but 218 in tblPurchaseReturn,
            // 134 in tblOrder and 214 in tblSupplier.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'SupplierName', 'فروخت کار',  true,  127.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'OrderNo', 'آرڈر نمبر',  true,  103.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  102.0, " + id + ")");
            // Discount, PaidAmount and Balance keep 118, 101 and 111 in tblPurchaseReturn and
            // tblPurchaseItemReturn as well, with the same Urdu labels.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'Discount', 'چھوٹ / کمیشن',  true,  118.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'PaidAmount', 'قابل ادائیگی رقم',  true,  101.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'Balance', 'کل رقم',  true,  111.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'Description', 'تفصیل',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  126.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'BankName', 'بینک کا نام',  true,  112.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'SlipNo', 'رسید نمبر',  true,  105.0, " + id + ")");
            // The tblOverAllPurchase block has nine visible rows, from '#' through ExpiryDate.
            // tblOverAllPurchaseReturn and tblOverAllPurchaseItemReturn repeat every column, width
            // and label in the same order.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchase', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchase', 'Barcode', 'بارکوڈ',  true,  107.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchase', 'ProductName', 'شے کا نام',  true,  202.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchase', 'BatchNo', 'بیچ نمبر',  true,  104.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchase', 'UOM', 'یونٹ',  true,  105.0, " + id + ")");
            // PurPrice/Item at 121, RecQty at 92 and Amount at 83 are the narrower variants of
            // these columns. The tblNewPurchase block below gives all three 147.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchase', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  121.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  92.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchase', 'Amount', 'قیمت',  true,  83.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchase', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, " + id + ")");
            // The tblNewPurchase block has eleven rows. '#' and Barcode are 67, Product 285,
            // BatchNo 127, UOM 137 and ExpiryDate 120, and the last five columns all share 147.
            // Hidden Retail, WholesalePrice and Comment rows at width 100 are appended later for
            // this table.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'Barcode', 'بارکوڈ',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'Product', 'مصنوعات',  true,  285.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'BatchNo', 'بیچ نمبر',  true,  127.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'UOM', 'یونٹ',  true,  137.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  147.0, " + id + ")");
            // BkdQty and RecQty belong to tblNewPurchase and tblNewPurchaseItemReturn.
            // tblNewPurchaseReturn puts PurchaseQty and RetQty in those two positions instead.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'BkdQty', 'بک کی ہوئی مقدار',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'RecQty', 'وصول شدہ مقدار',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'Amount', 'قیمت',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'Action', 'عمل',  true,  147.0, " + id + ")");
            // The tblPurchaseReturn block queues tblPurchase's thirteen columns in the same order,
            // but with '#' hidden and SupplierName widened to 218. Its hidden Invoice# and visible
            // Tax rows are appended later, though it gets no Report row as tblPurchase does.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', '#', '#',  false,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'P.ID', 'پی آئی ڈی',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'Date', 'تاریخ',  true,  98.0, " + id + ")");
            // The width 218 makes SupplierName the widest column in this block, whereas in
            // tblPurchase, Description at 147 is the widest.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'SupplierName', 'فروخت کار',  true,  218.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'OrderNo', 'آرڈر نمبر',  true,  103.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'RecQty', 'وصول شدہ مقدار',  true,  102.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'Discount', 'چھوٹ / کمیشن',  true,  118.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'PaidAmount', 'قابل ادائیگی رقم',  true,  101.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'Balance', 'کل رقم',  true,  111.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'Description', 'تفصیل',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  126.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'BankName', 'بینک کا نام',  true,  112.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'SlipNo', 'رسید نمبر',  true,  105.0, " + id + ")");
            // tblOverAllPurchaseReturn repeats tblOverAllPurchase exactly: nine visible rows with
            // the same widths and Urdu labels.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseReturn', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseReturn', 'Barcode', 'بارکوڈ',  true,  107.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseReturn', 'ProductName', 'شے کا نام',  true,  202.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseReturn', 'BatchNo', 'بیچ نمبر',  true,  104.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseReturn', 'UOM', 'یونٹ',  true,  105.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseReturn', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  121.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseReturn', 'RecQty', 'وصول شدہ مقدار',  true,  92.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseReturn', 'Amount', 'قیمت',  true,  83.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseReturn', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, " + id + ")");
            // The tblNewPurchaseReturn block has eleven rows with the same positions and widths as
            // tblNewPurchase. None of the rows appended later in the batch name this table, so it
            // gets no Retail, WholesalePrice or Comment rows.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', 'Barcode', 'بارکوڈ',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', 'Product', 'مصنوعات',  true,  285.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', 'BatchNo', 'بیچ نمبر',  true,  127.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', 'UOM', 'یونٹ',  true,  137.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  147.0, " + id + ")");
            // PurchaseQty and RetQty share width 147 with the columns around them.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', 'PurchaseQty', 'خریداری کی مقدار',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', 'RetQty', 'واپسی مقدار',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', 'Amount', 'قیمت',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseReturn', 'Action', 'عمل',  true,  147.0, " + id + ")");
            // The tblProduct block has ten rows. UOM is the only one with visible false, at width
            // 61. Location (hidden) and MaxStockQuantity (visible) rows are appended later.
            // tblOnlineStore reuses this block's first four widths, 67, 89, 226 and 202, with the
            // same labels.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'Barcode', 'بارکوڈ',  true,  89.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'ProductName', 'شے کا نام',  true,  226.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'CompanyName', 'کمپنی کا نام',  true,  202.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'Description', 'تفصیل',  true,  203.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'Model', 'ماڈل',  true,  86.0, " + id + ")");
            // UOM is hidden for tblProduct but visible in tblStock and in every order and purchase
            // table, so the visible flag is set per table rather than per column name.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'UOM', 'یونٹ',  false,  61.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'Color', 'رنگ',  true,  92.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'Size/Packing', 'سائز / پیکنگ',  true,  92.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'Weight', 'وزن',  true,  84.0, " + id + ")");
            // The tblPrice block has nine visible rows. Barcode and BatchNo both use 142, and
            // ProductName is narrower here at 128.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPrice', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPrice', 'Date', 'تاریخ',  true,  89.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPrice', 'Barcode', 'بارکوڈ',  true,  142.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPrice', 'ProductName', 'شے کا نام',  true,  128.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPrice', 'BatchNo', 'بیچ نمبر',  true,  142.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPrice', 'PurchasePrice', 'قیمت خرید',  true,  121.0, " + id + ")");
            // The WholesalePrice label here is the same as the one on the hidden WholesalePrice
            // rows later appended to tblNewPurchase and tblNewPurchaseItemReturn.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPrice', 'SalesPrice', 'فروخت کی قیمت',  true,  119.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPrice', 'WholesalePrice', 'تھوک قیمت',  true,  133.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPrice', 'Comment', 'تبصرہ',  true,  136.0, " + id + ")");
            // The tblUnit block has three rows at 78, 282 and 509. tblUserDetail later uses the
            // same three widths, but it has no '#' row.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUnit', '#', '#',  true,  78.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUnit', 'UnitName', 'یونٹ کا نام',  true,  282.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUnit', 'Description', 'تفصیل',  true,  509.0, " + id + ")");
            // tblCategories and tblSubCategories each queue three visible rows: '#', the name
            // column and Description. Their widths are 62, 152, 215 and 70, 238, 315.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCategories', '#', '#',  true,  62.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCategories', 'CategoryName', 'قسم کا نام',  true,  152.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCategories', 'Description', 'تفصیل',  true,  215.0, " + id + ")");
            // SubCategoryName's Urdu label differs from the SubCategories label used in tblStock
            // and tblOnlineStore.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSubCategories', '#', '#',  true,  70.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSubCategories', 'SubCategoryName', 'ذیلی قسم کا نام',  true,  238.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSubCategories', 'Description', 'تفصیل',  true,  315.0, " + id + ")");
            // The tblStock block has eight visible rows. CategoryName at 170 and SubCategories at
            // 143 are copied, with the same labels, into tblOnlineStore. A visible Location row at
            // width 100 is appended later, whereas the Location rows for tblProduct,
            // tblNewInvoice, tblNewInvoiceReturn and tblNewItemWiseReturn are hidden.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStock', '#', '#',  true,  66.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStock', 'Barcode', 'بارکوڈ',  true,  184.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStock', 'ProductName', 'شے کا نام',  true,  169.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStock', 'Company', 'کمپنی',  true,  198.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStock', 'CategoryName', 'قسم کا نام',  true,  170.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStock', 'SubCategories', 'ذیلی قسمیں',  true,  143.0, " + id + ")");
            // UOM here is the fractional 48.06640625, stored exactly as written.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStock', 'UOM', 'یونٹ',  true,  48.06640625, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStock', 'AvailQty', 'دستیاب مقدار',  true,  123.0, " + id + ")");
            // The tblStockDetail block has nine visible rows. Date and ExpiryDate share width 94,
            // and PurchasePrice and TotalPurPrice share 115.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockDetail', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockDetail', 'Date', 'تاریخ',  true,  94.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockDetail', 'BatchNo', 'بیچ نمبر',  true,  218.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockDetail', 'PurchasePrice', 'قیمت خرید',  true,  115.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockDetail', 'Quantity', 'مقدار',  true,  101.0, " + id + ")");
            // TotalPurPrice carries the same width as PurchasePrice. Its Urdu label is longer than
            // PurchasePrice's.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockDetail', 'TotalPurPrice', 'کل خریداری کی قیمت',  true,  115.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockDetail', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  94.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockDetail', 'StockType', 'مال کی قسم',  true,  111.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockDetail', 'Description', 'تفصیل',  true,  110.0, " + id + ")");
            // The tblStockReturn block has seven visible rows. Its '#' width of 27.08984375 is the
            // smallest width queued anywhere in the batch.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockReturn', '#', '#',  true,  27.08984375, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockReturn', 'Date', 'تاریخ',  true,  135.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockReturn', 'Quantity', '',  true,  141.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockReturn', 'Price', '',  true,  145.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockReturn', 'Amount', '',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockReturn', 'InvoiceStatus', '',  true,  133.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStockReturn', 'Action', '',  true,  139.0, " + id + ")");
            // The tblCustomer block has nine rows, with CNIC and Email set to visible false. A
            // visible OpeningBalance row at width 100 is appended later. tblSupplier hides the
            // same two columns.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCustomer', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCustomer', 'Date', 'تاریخ',  true,  103.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCustomer', 'Name', 'نام',  true,  217.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCustomer', 'PhoneNo', 'فون نمبر',  true,  122.0, " + id + ")");
            // CNIC is hidden here and in tblSupplier, but visible in tblStaff, so each table's
            // default follows its own literal.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCustomer', 'CNIC', 'شناختی کارڈ نمبر',  false,  100.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCustomer', 'Address', 'پتہ',  true,  206.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCustomer', 'Email', 'ای میل',  false,  130.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCustomer', 'Area', 'علاقہ',  true,  184.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCustomer', 'Description', 'تفصیل',  true,  177.0, " + id + ")");
            // The tblAccountCustomer block has four rows, with PhoneNo hidden at 102;
            // tblAccountSupplier keeps PhoneNo visible at 133.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountCustomer', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountCustomer', 'Name', 'نام',  true,  229.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountCustomer', 'PhoneNo', 'فون نمبر',  false,  102.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountCustomer', 'Area', 'علاقہ',  true,  195.0, " + id + ")");
            // The tblAccountReceivable block has five visible rows. tblAccountPayable has the same
            // columns plus Invoice#, but uses a different Urdu label for Amount.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountReceivable', '#', '#',  true,  68.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountReceivable', 'Date', 'تاریخ',  true,  95.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountReceivable', 'Description', 'تفصیل',  true,  232.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountReceivable', 'Amount', 'قیمت',  true,  101.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountReceivable', 'Comment', 'تبصرہ',  true,  80.0, " + id + ")");
            // The tblOutstanding block has eight visible rows. Its LastAdjustDate row, at width
            // 73, is queued separately as the first row that quotes the id.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOutstanding', '#', '#',  true,  70.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOutstanding', 'CustomerName', 'خریدار کا نام',  true,  217.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOutstanding', 'Area', 'علاقہ',  true,  171.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOutstanding', 'TotalInv', 'کل بل',  true,  83.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOutstanding', 'SalesAmount', 'کل خریداری کی رقم',  true,  110.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOutstanding', 'TotalPayable', 'قابل ادائیگی رقم',  true,  111.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOutstanding', 'TotalReceivable', 'قابل وصولی رقم',  true,  125.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOutstanding', 'LastInvDate', 'آخری بل کی تاریخ',  true,  110.0, " + id + ")");
            // The '#' width here is written as 30 with no decimal point. SQL still reads it as a
            // numeric literal, just like the 73.0 form used elsewhere.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSupplier', '#', '#',  true,  30, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSupplier', 'Date', 'تاریخ',  true,  98.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSupplier', 'SupplierName', 'فروخت کار',  true,  214.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSupplier', 'CompanyName', 'کمپنی کا نام',  true,  161.0, " + id + ")");
            // Email and CNIC in this block are queued with visible false, matching tblCustomer.
            // Their widths, 116 and 106, differ from tblCustomer's 130 and 100.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSupplier', 'Email', 'ای میل',  false,  116.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSupplier', 'PhoneNo', 'فون نمبر',  true,  108.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSupplier', 'CNIC', 'شناختی کارڈ نمبر',  false,  106.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSupplier', 'Address', 'پتہ',  true,  297.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSupplier', 'Description', 'تفصیل',  true,  203.0, " + id + ")");
            // The tblAccountSupplier block has three visible rows. Name at 303 is wider than in
            // tblAccountCustomer.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountSupplier', '#', '#',  true,  68.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountSupplier', 'Name', 'نام',  true,  303.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountSupplier', 'PhoneNo', 'فون نمبر',  true,  133.0, " + id + ")");
            // The tblAccountPayable block has six visible rows from '#' through Comment.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountPayable', '#', '#',  true,  70.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountPayable', 'Date', 'تاریخ',  true,  83.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountPayable', 'Invoice#', 'بل نمبر',  true,  103.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountPayable', 'Description', 'تفصیل',  true,  172.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountPayable', 'Amount', 'رقم',  true,  93.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblAccountPayable', 'Comment', 'تبصرہ',  true,  80.0, " + id + ")");
            // The tblCash block has five visible rows, and Description at 485 takes most of the
            // width.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCash', '#', '#',  true,  70.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCash', 'Date', 'تاریخ',  true,  147.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCash', 'Description', 'تفصیل',  true,  485.0, " + id + ")");
            // PaymentIn and PaymentOut use the same Urdu labels as Deposit and WithDraw in
            // tblBankLedger.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCash', 'PaymentIn', 'جمع کراے',  true,  125.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCash', 'PaymentOut', 'نکالے',  true,  131.0, " + id + ")");
            // The tblBank block has eight visible rows. AccountTitle and Address share width 180.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBank', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBank', 'Date', 'تاریخ',  true,  101.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBank', 'BankName', 'بینک کا نام',  true,  201.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBank', 'AccountNo', 'اکاؤنٹ نمبر',  true,  113.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBank', 'OpeningBalance', 'ابتدائی رقم',  true,  121.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBank', 'AccountTitle', 'اکاؤنٹ کا عنوان',  true,  180.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBank', 'Address', 'پتہ',  true,  180.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBank', 'PhoneNo', 'فون نمبر',  true,  108.0, " + id + ")");
            // The tblBankDetailLedger block has three visible rows: '#', BankName and Address.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBankDetailLedger', '#', '#',  true,  81.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBankDetailLedger', 'BankName', 'بینک کا نام',  true,  172.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBankDetailLedger', 'Address', 'پتہ',  true,  244.0, " + id + ")");
            // The tblBankLedger block has six visible rows from '#' through WithDraw.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBankLedger', '#', '#',  true,  72.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBankLedger', 'Date', 'تاریخ',  true,  86.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBankLedger', 'Description', 'تفصیل',  true,  274.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBankLedger', 'SlipNo', 'رسید نمبر',  true,  95.0, " + id + ")");
            // Deposit and WithDraw share labels with tblCash's PaymentIn and PaymentOut, even
            // though their col_name values differ.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBankLedger', 'Deposit', 'جمع کراے',  true,  82.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBankLedger', 'WithDraw', 'نکالے',  true,  90.0, " + id + ")");
            // The tblExpense block has seven rows with '#' hidden. tblRevenue below repeats the
            // same widths and labels, with RevenueBy in place of ExpenseBy.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblExpense', '#', '#',  false,  63.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblExpense', 'ID', 'آئی ڈی نمبر',  true,  90.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblExpense', 'Date', 'تاریخ',  true,  118.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblExpense', 'Category', 'قسم',  true,  187.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblExpense', 'Description', 'تفصیل',  true,  264.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblExpense', 'Amount', 'قیمت',  true,  126.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblExpense', 'ExpenseBy', 'خرچ کنندہ',  true,  212.0, " + id + ")");
            // tblExpenseCategory and tblRevenueCategory each queue three visible rows. They match
            // each other except that Description is 371 here and 424 in the revenue block.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblExpenseCategory', '#', '#',  true,  142.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblExpenseCategory', 'CategoryName', 'قسم کا نام',  true,  397.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblExpenseCategory', 'Description', 'تفصیل',  true,  371.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblRevenue', '#', '#',  false,  63.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblRevenue', 'ID', 'آئی ڈی نمبر',  true,  90.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblRevenue', 'Date', 'تاریخ',  true,  118.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblRevenue', 'Category', 'قسم',  true,  187.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblRevenue', 'Description', 'تفصیل',  true,  264.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblRevenue', 'Amount', 'قیمت',  true,  126.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblRevenue', 'RevenueBy', 'آمدنی کنندہ',  true,  212.0, " + id + ")");
            // Only this block's Description width, 424, differs from the expense category block's.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblRevenueCategory', '#', '#',  true,  142.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblRevenueCategory', 'CategoryName', 'قسم کا نام',  true,  397.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblRevenueCategory', 'Description', 'تفصیل',  true,  424.0, " + id + ")");
            // The tblTask block has eight visible rows, from '#' at 56 through Description at 180.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblTask', '#', '#',  true,  56.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblTask', 'AssignDate', 'ہدفیہ تاریخ',  true,  105.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblTask', 'Task', 'کام کا نام',  true,  189.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblTask', 'AssignBy', 'سونپنے والے کا نام',  true,  198.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblTask', 'AssignTo', 'سونپے جانے والے کا نام',  true,  202.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblTask', 'Status', 'درجہ',  true,  102.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblTask', 'FinishedDate', 'ختم ہونے کی تاریخ',  true,  101.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblTask', 'Description', 'تفصیل',  true,  180.0, " + id + ")");

            // The tblStaff block has seven visible rows, and CNIC is visible here, unlike in
            // tblCustomer and tblSupplier.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStaff', '#', '#',  true,  67.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStaff', 'Name', 'نام',  true,  214.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStaff', 'Designation', 'عہدہ',  true,  135.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStaff', 'PhoneNo', 'فون نمبر',  true,  122.0, " + id + ")");
            // This CNIC row uses the same Urdu label as the hidden CNIC rows of tblCustomer and
            // tblSupplier.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStaff', 'CNIC', 'شناختی کارڈ نمبر',  true,  115.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStaff', 'Address', 'پتہ',  true,  204.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStaff', 'DateOfJoining', 'شمولیت کی تاریخ',  true,  148.0, " + id + ")");
            // The tblSalesMan block has six visible rows. TotalProducts and InvoiceTotal share
            // width 180.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSalesMan', '#', '#',  true,  73.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSalesMan', 'Invoice#', 'بل نمبر',  true,  166.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSalesMan', 'Date', 'تاریخ',  true,  114.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSalesMan', 'Name', 'نام',  true,  184.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSalesMan', 'TotalProducts', 'کل مصنوعات',  true,  180.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSalesMan', 'InvoiceTotal', 'بل کی رقم',  true,  180.0, " + id + ")");
            // The tblDeleteHistry block has five visible rows, with table_name spelled exactly as
            // in this literal.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblDeleteHistry', '#', '#',  true,  74.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblDeleteHistry', 'Date', 'تاریخ',  true,  128.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblDeleteHistry', 'DeleteFrom', 'سے حزف کیا',  true,  365.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblDeleteHistry', 'DeleteBy', 'حزف کرنے والا',  true,  209.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblDeleteHistry', 'Reason', 'وجہ',  true,  278.0, " + id + ")");
            // The tblBackUp block has four visible rows. FileName at 640 is the largest width in
            // the batch.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBackUp', '#', '#',  true,  97.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBackUp', 'Date', 'تاریخ',  true,  151.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBackUp', 'Status', 'تاریخ',  true,  145.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblBackUp', 'FileName', 'تاریخ',  true,  640.0, " + id + ")");

            // The tblUserDetail block has three rows and no '#' row. Its widths, 78, 282 and 509,
            // match tblUnit's.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUserDetail', 'ID', 'آئی ڈی نمبر',  true,  78.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUserDetail', 'UserName', 'صارف کا نام',  true,  282.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUserDetail', 'RoleDescription', 'پاس ورڈ',  true,  509.0, " + id + ")");

            // The tblUser block has six visible rows: Title at 360, then Add, Edit, Delete, View
            // and Report at 63. It has no '#' row.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUser', 'Title', 'عنوان',  true,  360.0, " + id + ")");
            // Add's width is the integer literal 63 while its neighbors use 63.0. Both forms are
            // numeric literals in the SQL text.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUser', 'Add', 'شامل کریں',  true,  63, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUser', 'Edit', 'ترمیم کریں',  true,  63.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUser', 'Delete', 'حذف کریں',  true,  63.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUser', 'View', 'دیکھیں',  true,  63.0, " + id + ")");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblUser', 'Report', 'رپورٹ',  true,  63.0, " + id + ")");
                       // From this row to the end of the batch, id is wrapped in single quotes, so
                       // with id "7" the last value becomes '7' rather than 7. The database
                       // receives it as a string literal instead of a bare one. This row also adds
                       // a column to tblOutstanding, well after that table's main block.
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOutstanding', 'LastAdjustDate', 'آخری تاریخ ایڈجسٹ کریں',  true,  73.0, '" + id + "')");
                       // The rows from here through the tblSupplier OpeningBalance row add extra
                       // columns to tables queued earlier, mostly at width 100. The Location rows
                       // for tblProduct, tblNewInvoice and tblNewInvoiceReturn all start hidden.
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'Location', 'مقام',  false,  100, '" + id + "')");
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'Location', 'مقام',  false,  100, '" + id + "')");
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'Location', 'مقام',  false,  100, '" + id + "')");
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'Retail', 'تھوک',  false,  100, '" + id + "')");
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'WholesalePrice', 'تھوک قیمت',  false,  100, '" + id + "')");
                       // Invoice# is added hidden for tblPurchase and, two rows down, for
                       // tblPurchaseReturn. tblPurchaseItemReturn receives no Invoice# row.
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'Invoice#', 'بل نمبر',  false,  100, '" + id + "')");
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'Invoice#', 'بل نمبر',  false,  100, '" + id + "')");
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchase', 'Comment', 'تبصرہ',  false,  100, '" + id + "')");
                       // Tax is added visible at 100 for tblPurchase and tblPurchaseReturn, and
                       // Report for tblPurchase only.
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'Tax', 'ٹیکس',  true,  100, '" + id + "')");
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseReturn', 'Tax', 'ٹیکس',  true,  100, '" + id + "')");
                      stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchase', 'Report', 'رپورٹ',  true,  100, '" + id + "')");
                   // OpeningBalance is added visible at 100 for both tblCustomer and tblSupplier,
                   // with the same Urdu label that tblBank uses for its OpeningBalance.
                   stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblCustomer', 'OpeningBalance', 'ابتدائی رقم',  true,  100, '" + id + "')");
                        stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblSupplier', 'OpeningBalance', 'ابتدائی رقم',  true,  100, '" + id + "')");
                           // The tblOnlineStore block has seven visible rows. Its first four copy
                           // tblProduct's widths and labels, and CategoryName and SubCategories
                           // copy tblStock's.
                           stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOnlineStore', '#', '#',  true,  67.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOnlineStore', 'Barcode', 'بارکوڈ',  true,  89.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOnlineStore', 'ProductName', 'شے کا نام',  true,  226.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOnlineStore', 'CompanyName', 'کمپنی کا نام',  true,  202.0, '" + id + "')");
            // Status uses the same Urdu label as Status in tblTask, at width 90.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOnlineStore', 'Status', 'درجہ',  true,  90.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOnlineStore', 'CategoryName', 'قسم کا نام',  true,  170.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOnlineStore', 'SubCategories', 'ذیلی قسمیں',  true,  143.0, '" + id + "')");

            // Discount(%) and Tax(%) rows from here on all start hidden at width 70. This one
            // extends tblNewInvoice.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoice', 'Discount(%)', 'ڈسکاؤنٹ (%)',  false,  70.0, '" + id + "')");
            // tblInvoiceMemorizedOverAll appears only in this row and the next, so these two rows
            // make up that table's whole default set.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceMemorizedOverAll', 'Tax(%)', 'ٹیکس',  false,  70.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoiceMemorizedOverAll', 'Discount(%)', 'ڈسکاؤنٹ (%)',  false,  70.0, '" + id + "')");

            // tblOverAllInvoice gets its Tax(%) and Discount(%) columns here, both hidden;
            // tblOverAllInvoiceReturn and tblOverAllItemWiseReturn get the same pair.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoice', 'Tax(%)', 'ٹیکس',  false,  70.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoice', 'Discount(%)', 'ڈسکاؤنٹ (%)',  false,  70.0, '" + id + "')");

            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewInvoiceReturn', 'Discount(%)', 'ڈسکاؤنٹ (%)',  false,  70.0, '" + id + "')");

            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoiceReturn', 'Tax(%)', 'ٹیکس',  false,  70.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllInvoiceReturn', 'Discount(%)', 'ڈسکاؤنٹ (%)',  false,  70.0, '" + id + "')");
                        // tblStock's Location is queued visible, while the Location rows for
                        // tblProduct, tblNewInvoice, tblNewInvoiceReturn and tblNewItemWiseReturn
                        // are hidden.
                        stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblStock', 'Location', 'مقام',  true,  100, '" + id + "')");
            // tblNewOrder gets MaxStockQuantity and AvailQty here, both visible at width 100.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewOrder', 'MaxStockQuantity ', 'زیادہ سے زیادہ اسٹاک کی مقدار',  true,  100, '" + id + "')");
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewOrder', 'AvailQty ', 'دستیاب مقدار',  true,  100, '" + id + "')");
                      // The tblGenerateBarcode block has six visible rows, each at width 100, and
                      // every col_name value is stored exactly as written in its literal.
                      stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblGenerateBarcode', '# ', '#',  true,  100, '" + id + "')");
                     stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblGenerateBarcode', 'Barcode ', 'بار کوڈ',  true,  100, '" + id + "')");
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblGenerateBarcode', 'ProductName ', 'شے کا نام',  true,  100, '" + id + "')");
                      stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblGenerateBarcode', 'NoOfLabel ', 'لیبل کا نمبر',  true,  100, '" + id + "')");
                         stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblGenerateBarcode', 'SalePrice ', 'قیمت',  true,  100, '" + id + "')");
                            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblGenerateBarcode', 'Action ', 'عمل',  true,  100, '" + id + "')");
                            // tblProduct gets MaxStockQuantity here, visible at width 100, with
                            // the same Urdu label as tblNewOrder's.
                            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblProduct', 'MaxStockQuantity ', 'زیادہ سے زیادہ اسٹاک کی مقدار',  true,  100, '" + id + "')");
                            //============ Item Wise INVOICE RETURN =================================================
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblItemWiseReturn', '#', '#',  false,  73.0, '" + id + "')");
            // The tblItemWiseReturn block starts with the hidden '#' row just above. It repeats
            // tblInvoiceReturn's eight columns, widths and labels, with id quoted as in all later
            // rows.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblItemWiseReturn', 'Bill#', 'بل#',  true,  73.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblItemWiseReturn', 'Date', 'تاریخ',  true,  110.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblItemWiseReturn', 'CustomerName', 'خریدار کا نام',  true,  281.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblItemWiseReturn', 'Area', 'علاقہ',  true,  216.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblItemWiseReturn', 'TotalBill', 'مکمل بل',  true,  116.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblItemWiseReturn', 'Print', 'چھاپیں',  true,  83.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblItemWiseReturn', 'Report', 'رپورٹ',  true,  81.0, '" + id + "')");
            // tblOverAllItemWiseReturn repeats tblOverAllInvoice's five visible rows and widths.
            // Its hidden Tax(%) and Discount(%) pair follows after tblNewItemWiseReturn.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllItemWiseReturn', '#', '#',  true,  67.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllItemWiseReturn', 'Product', 'مصنوعات',  true,  285.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllItemWiseReturn', 'Qty', 'مقدار',  true,  127.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllItemWiseReturn', 'Price', 'رقم',  true,  137.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllItemWiseReturn', 'Total', 'کل قیمت',  true,  147.0, '" + id + "')");
            // The tblNewItemWiseReturn block repeats tblNewInvoice's eleven columns, widths and
            // Urdu labels, including the hidden Purch/Item. It is followed by hidden Location and
            // Discount(%) rows.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', '#', '#',  true,  60.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'ProductName', 'شے کا نام',  true,  233.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'BatchNo', 'بیچ نمبر',  true,  87.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'AvailQty', 'دستیاب مقدار',  true,  122.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'Qty', 'مقدار',  true,  70.0, '" + id + "')");
            // Purch/Item is queued hidden at 141 here, as in tblNewInvoice.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'Purch/Item', 'فروخت / آئٹم',  false,  141.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'SalePrice', 'قیمت',  true,  93.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'Tax(%)', 'ٹیکس',  true,  188.92578125, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'Total', 'کل قیمت',  true,  113.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'Comment', 'تبصرہ',  true,  125.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'Action', 'عمل',  true,  71.0, '" + id + "')");
                       // Location at width 100 and Discount(%) at width 70 extend
                       // tblNewItemWiseReturn, both hidden, as for tblNewInvoice.
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'Location', 'مقام',  false,  100, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewItemWiseReturn', 'Discount(%)', 'ڈسکاؤنٹ (%)',  false,  70.0, '" + id + "')");
            // These two hidden rows give tblOverAllItemWiseReturn the same Tax(%) and Discount(%)
            // pair as tblOverAllInvoice.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllItemWiseReturn', 'Tax(%)', 'ٹیکس',  false,  70.0, '" + id + "')");
              stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllItemWiseReturn', 'Discount(%)', 'ڈسکاؤنٹ (%)',  false,  70.0, '" + id + "')");
            // The tblPurchaseItemReturn block repeats tblPurchase's thirteen columns, widths and
            // labels, '#' visible included, and adds a Return column at the end.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', '#', '#',  true,  67.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'P.ID', 'پی آئی ڈی',  true,  67.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'Date', 'تاریخ',  true,  98.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'SupplierName', 'فروخت کار',  true,  127.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'OrderNo', 'آرڈر نمبر',  true,  103.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'RecQty', 'وصول شدہ مقدار',  true,  102.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'Discount', 'چھوٹ / کمیشن',  true,  118.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'PaidAmount', 'قابل ادائیگی رقم',  true,  101.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'Balance', 'کل رقم',  true,  111.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'Description', 'تفصیل',  true,  147.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'PaymentMethod', 'ادائیگی کا طریقہ',  true,  126.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'BankName', 'بینک کا نام',  true,  112.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'SlipNo', 'رسید نمبر',  true,  105.0, '" + id + "')");
                        // Return is queued at 105 with the same Urdu label tblInvoice gives its
                        // Return column.
                        stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblPurchaseItemReturn', 'Return', 'واہسی',  true,  105.0, '" + id + "')");
            // tblOverAllPurchaseItemReturn repeats tblOverAllPurchase's nine visible rows exactly.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseItemReturn', '#', '#',  true,  67.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseItemReturn', 'Barcode', 'بارکوڈ',  true,  107.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseItemReturn', 'ProductName', 'شے کا نام',  true,  202.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseItemReturn', 'BatchNo', 'بیچ نمبر',  true,  104.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseItemReturn', 'UOM', 'یونٹ',  true,  105.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseItemReturn', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  121.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseItemReturn', 'RecQty', 'وصول شدہ مقدار',  true,  92.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseItemReturn', 'Amount', 'قیمت',  true,  83.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblOverAllPurchaseItemReturn', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, '" + id + "')");
            // The tblNewPurchaseItemReturn block repeats tblNewPurchase's eleven columns and
            // widths, BkdQty and RecQty included, and is then extended by the four rows that
            // follow.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', '#', '#',  true,  67.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'Barcode', 'بارکوڈ',  true,  67.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'Product', 'مصنوعات',  true,  285.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'BatchNo', 'بیچ نمبر',  true,  127.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'UOM', 'یونٹ',  true,  137.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'ExpiryDate', 'خاتمے کی تاریخ',  true,  120.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'PurPrice/Item', 'خریداری کی قیمت / آئٹم',  true,  147.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'BkdQty', 'بک کی ہوئی مقدار',  true,  147.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'RecQty', 'وصول شدہ مقدار',  true,  147.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'Amount', 'قیمت',  true,  147.0, '" + id + "')");
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'Action', 'عمل',  true,  147.0, '" + id + "')");
                        // Retail, WholesalePrice and Comment are added hidden at 100, as for
                        // tblNewPurchase.
                        stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'Retail', 'تھوک',  false,  100, '" + id + "')");
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'WholesalePrice', 'تھوک قیمت',  false,  100, '" + id + "')");
                  stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'Comment', 'تبصرہ',  false,  100, '" + id + "')");
                       // Location is queued visible for this table, unlike the hidden Location
                       // rows of tblNewInvoice and tblNewItemWiseReturn.
                       stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblNewPurchaseItemReturn', 'Location', 'مقام',  true,  100, '" + id + "')");

            //============ INVOICE ALL =================================================
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblInvoice', 'PrintStatus', 'پرنٹ اسٹیٹس',  true,  67.0, '" + id + "')");

            // tblInvoice and tblMemorizeInvoiceDetail each get a visible PrintStatus column at 67,
            // with the same Urdu label.
            stm.addBatch("INSERT INTO tbl_user_setting (table_name, col_name, col_name_urdu, visible, width, user_id) "
                    + "VALUES('tblMemorizeInvoiceDetail', 'PrintStatus', 'پرنٹ اسٹیٹس',  true,  67.0, '" + id + "')");

            // This is the only point where SQL reaches the database: every queued INSERT is sent
            // in the order it was added. The returned update counts are discarded. If any
            // statement fails, a BatchUpdateException, which is a SQLException, lands in the catch
            // below; whether later statements still ran depends on the driver, and whether earlier
            // rows stay depends on the connection's commit mode, which this method does not set.
            stm.executeBatch();
            // Closes the connection that created the statement. It runs only when executeBatch
            // succeeds, because any SQLException jumps past it to the handler.
            stm.getConnection().close();
        } catch (SQLException ex) {
            // Logs the exception at SEVERE under the runtime class's name with a null message,
            // then returns normally. The caller cannot tell a failed seeding from a successful
            // one.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
