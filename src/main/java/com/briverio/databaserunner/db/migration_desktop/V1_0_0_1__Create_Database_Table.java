/*
 * Creates the base schema of 37 tables covering stock, products, customers, suppliers, invoices,
 * purchases, orders, ledgers, cash and bank records, staff, tasks and settings. Flyway calls
 * migrate once, on a database whose schema history does not yet hold this version. Each CREATE
 * TABLE is queued on one Statement, and executeBatch sends them all together at the end. Every
 * table declares only column types and a single-column primary key, with no foreign keys, defaults
 * or NOT NULL. The tables can therefore be created in any order, and the later migrations in this
 * package add columns and views on top of them.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_0_1__Create_Database_Table extends BaseJavaMigration {

    /**
     * If any exception escapes from here, the migration fails and Flyway does not record this
     * version as successfully applied.
     */
    @Override
    public void migrate(Context context) throws Exception {
        // The statement is created on the connection Flyway passes in, so the batch runs under
        // Flyway's handling of this migration rather than on a separate connection.
        Statement stmt = context.getConnection().createStatement();
        // Each table definition is assigned to this variable in turn and queued, so nothing
        // reaches the database until executeBatch.
        String sql;
        // tbl_alert keeps expiry_date and expiry_status as VarChar(100) rather than Date, so
        // sorting or comparing them compares text, not dates. IF NOT EXISTS makes each statement a
        // no-op when the table is already present, but it also leaves an existing table's columns
        // untouched even if they differ from this list.
        sql = "CREATE TABLE IF NOT EXISTS tbl_alert (" +
                "     id                                      Int PRIMARY KEY," +
                "     alert_status                            VarChar(1000)," +
                "     qty                                     Int," +
                "     p_name                                  VarChar(1000)," +
                "     expiry_date                             VarChar(100)," +
                "     expiry_status                           VarChar(100)" +
                " )";
        // addBatch only queues the DDL, so an error in any one of these definitions surfaces at
        // executeBatch, not here.
        stmt.addBatch(sql);
        // tbl_backup has tight limits: status holds at most 10 characters and file_name at most
        // 50, so longer values do not fit.
        sql="CREATE TABLE IF NOT EXISTS tbl_backup (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date," +
                "     status                                  VarChar(10)," +
                "     file_name                               VarChar(50)" +
                " )";
        stmt.addBatch(sql);
        // tbl_bank_statement stores money in and money out as separate Float columns, plus a
        // description and an ids string. Later migrations select rows by the text in description
        // ('Invoice #', 'Purchase #', 'Order #') and rewrite ids with an IB, PB or OB prefix.
        sql="CREATE TABLE IF NOT EXISTS tbl_bank_statement (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date," +
                "     ids                                     VarChar(1000)," +
                "     bank_name                               VarChar(1000)," +
                "     slip                                    VarChar(1000)," +
                "     payment_in                              Float," +
                "     payment_out                             Float," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // tbl_bank holds account details as free text, and no table here refers to it through a
        // declared key.
        sql="CREATE TABLE IF NOT EXISTS tbl_bank (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date," +
                "     bank_name                               VarChar(1000)," +
                "     account                                 VarChar(1000)," +
                "     account_title                           VarChar(1000)," +
                "     address                                 VarChar(1000)," +
                "     phone                                   VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // tbl_cash_register has the same in/out shape as tbl_bank_statement, without bank_name or
        // slip. Later migrations put IC, PC or OC in front of its ids, depending on whether
        // description contains 'Invoice #', 'Purchase #' or 'Order #'.
        sql="CREATE TABLE IF NOT EXISTS tbl_cash_register (" +
                "     id                                      Int PRIMARY KEY," +
                "     description                             VarChar(1000)," +
                "     payment_in                              Float," +
                "     payment_out                             Float," +
                "     date                                    Date," +
                "     ids                                     VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // tbl_category, tbl_expense_category, tbl_revenue_category and tbl_uom share the same
        // three columns: id, category_name and description.
        sql="CREATE TABLE IF NOT EXISTS tbl_category (" +
                "     id                                      Int PRIMARY KEY," +
                "     category_name                           VarChar(1000)," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // tbl_customer keeps date_created as a Date, while area, cnic and the contact fields are
        // plain VarChar(1000) text.
        sql="CREATE TABLE IF NOT EXISTS tbl_customer (" +
                "     id                                      Int PRIMARY KEY," +
                "     name                                    VarChar(1000)," +
                "     email                                   VarChar(1000)," +
                "     phone                                   VarChar(1000)," +
                "     cnic                                    VarChar(1000)," +
                "     address                                 VarChar(1000)," +
                "     description                             VarChar(1000)," +
                "     date_created                            Date," +
                "     area                                    VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // A customer ledger row has one Float amount rather than separate in and out columns.
        // customer_id is a plain Int that no key checks against tbl_customer.
        sql="CREATE TABLE IF NOT EXISTS tbl_customer_ledger (" +
                "     id                                      Int PRIMARY KEY," +
                "     customer_id                             Int," +
                "     date                                    Date," +
                "     description                             VarChar(1000)," +
                "     amount                                  Float," +
                "     ids                                     VarChar(1000)," +
                "     comment                                 VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // In tbl_delete_history, amount is Int, unlike the Float amounts in the other money
        // tables, so a fractional amount cannot be stored as is.
        sql="CREATE TABLE IF NOT EXISTS tbl_delete_history (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date," +
                "     delete_reason                           VarChar(1000)," +
                "     description                             VarChar(1000)," +
                "     delete_from                             VarChar(1000)," +
                "     amount                                  Int," +
                "     delete_by                               VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // category_name holds the id of a tbl_expense_category row, not the category's text,
        // because vew_expense joins e.category_name to ec.id to show the name. expense_by and
        // expense_by_id are alternatives: the view shows expense_by when it is set and otherwise
        // looks up tbl_staff by expense_by_id.
        sql="CREATE TABLE IF NOT EXISTS tbl_expense (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date," +
                "     category_name                           VarChar(1000)," +
                "     description                             VarChar(1000)," +
                "     amount                                  Float," +
                "     expense_by                              VarChar(1000)," +
                "     expense_by_id                           VarChar(1000)," +
                "     payment_method                          VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // The id in this table is the value tbl_expense.category_name stores. Because of the LEFT
        // JOIN in vew_expense, an expense whose stored value matches no row here still appears,
        // with a null category_name.
        sql="CREATE TABLE IF NOT EXISTS tbl_expense_category (" +
                "     id                                      Int PRIMARY KEY," +
                "     category_name                           VarChar(1000)," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // tbl_revenue matches tbl_expense column for column, with revenue_by in place of
        // expense_by. vew_revenue resolves category_name against tbl_revenue_category.id and
        // revenue_by_id against tbl_staff in the same way.
        sql="CREATE TABLE IF NOT EXISTS tbl_revenue (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date," +
                "     category_name                           VarChar(1000)," +
                "     description                             VarChar(1000)," +
                "     amount                                  Float," +
                "     revenue_by                              VarChar(1000)," +
                "     revenue_by_id                           VarChar(1000)," +
                "     payment_method                          VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // This is the lookup table whose id values tbl_revenue.category_name holds, so vew_revenue
        // can show the category text.
        sql="CREATE TABLE IF NOT EXISTS tbl_revenue_category (" +
                "     id                                      Int PRIMARY KEY," +
                "     category_name                           VarChar(1000)," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // Each row carries sub-domain create and expire dates as Date plus a status string. Every
        // other column is VarChar(1000), with no constraint beyond the primary key.
        sql="CREATE TABLE IF NOT EXISTS tbl_expire_project (" +
                "     id                                      Int PRIMARY KEY," +
                "     sub_user_name                           VarChar(1000)," +
                "     email                                   VarChar(1000)," +
                "     password                                VarChar(1000)," +
                "     phone_no                                VarChar(1000)," +
                "     address                                 VarChar(1000)," +
                "     country                                 VarChar(1000)," +
                "     business_reg                            VarChar(1000)," +
                "     business_ntn                            VarChar(1000)," +
                "     business_category                       VarChar(1000)," +
                "     sub_domain_create_date                  Date," +
                "     sub_domain_expire_date                  Date," +
                "     status                                  VarChar(1000)," +
                "     business_name                           VarChar(1000)," +
                "     business_name_and_id                    VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // Unlike tbl_alert, this table stores expiry_date as a real Date and expiry_days as an
        // Int. product_id is text, so comparing it with the Int tbl_product.id relies on the
        // database converting types.
        sql="CREATE TABLE IF NOT EXISTS tbl_expiry_alert (" +
                "     id                                      Int PRIMARY KEY," +
                "     expire_status                           VarChar(1000)," +
                "     p_name                                  VarChar(1000)," +
                "     expiry_days                             Int," +
                "     batch_no                                VarChar(1000)," +
                "     expiry_date                             Date," +
                "     product_id                              VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // Each row is one stock entry, with quantity and pur_price as Double and a batch_no. The
        // table has no ids column yet: V1_0_1 adds one. V1_0_1 and V1_0_2 then fill it from
        // description for rows whose stock_type is 'Invoice' or 'Purchase'.
        sql="CREATE TABLE IF NOT EXISTS tbl_stock (" +
                "     id                                       Int PRIMARY KEY," +
                "     date                                     Date," +
                "     batch_no                                 VarChar(1000)," +
                "     quantity                                 Double," +
                "     pur_price                                Double," +
                "     expiry_date                              Date," +
                "     product_id                               Int," +
                "     update_id                                VarChar(1000)," +
                "     expiry_status                            VarChar(1000)," +
                "     stock_type                               VarChar(1000)," +
                "     description                              VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // tbl_product keeps Urdu copies of the name, company and description, and qty, tax and
        // low_qty as Double. It holds both an expiry_date and an expiry_days value. Its ids column
        // is an Int, unlike the VarChar ids columns of the cash and bank tables.
        sql="CREATE TABLE IF NOT EXISTS tbl_product (" +
                "     id                                      Int PRIMARY KEY," +
                "     p_name                                  VarChar(1000)," +
                "     p_name_urdu                             VarChar(1000)," +
                "     company_name                            VarChar(1000)," +
                "     company_name_urdu                       VarChar(1000)," +
                "     model                                   VarChar(1000)," +
                "     description                             VarChar(1000)," +
                "     description_urdu                        VarChar(1000)," +
                "     category                                VarChar(1000)," +
                "     sub_category                            VarChar(1000)," +
                "     uom                                     VarChar(1000)," +
                "     barcode                                 VarChar(1000)," +
                "     colour                                  VarChar(1000)," +
                "     size                                    VarChar(1000)," +
                "     weight                                  VarChar(1000)," +
                "     product_type                            VarChar(1000)," +
                "     qty                                     Double," +
                "     tax                                     Double," +
                "     expiry_date                             Date," +
                "     ids                                     Int," +
                "     expire_status                           VarChar(1000)," +
                "     date                                    Date," +
                "     low_qty                                 Double," +
                "     expiry_days                             Int" +
                " )";
        stmt.addBatch(sql);
        // Prices are stored per p_id and batch_no, so one product can have several rows. p_id is
        // VarChar, while tbl_product.id is Int.
        sql="CREATE TABLE IF NOT EXISTS tbl_price_list (" +
                "     id                                      Int PRIMARY KEY," +
                "     p_id                                    VarChar(1000)," +
                "     batch_no                                VarChar(1000)," +
                "     comment                                 VarChar(1000)," +
                "     purchase_price                          Double," +
                "     sales_price                             Double," +
                "     whole_sale_price                        Double," +
                "     date                                    Date" +
                " )";
        stmt.addBatch(sql);
        // Every view in V1_0_0_2 falls back to tbl_staff.name, looked up by id, when its free-text
        // name column is null. Because id is the primary key here, each of those subqueries finds
        // at most one name.
        sql="CREATE TABLE IF NOT EXISTS tbl_staff (" +
                "     id                                      Int PRIMARY KEY," +
                "     name                                    VarChar(1000)," +
                "     designation                             VarChar(1000)," +
                "     contact                                 VarChar(1000)," +
                "     cnic                                    VarChar(1000)," +
                "     address                                 VarChar(1000)," +
                "     date_of_joining                         Date" +
                " )";
        stmt.addBatch(sql);
        // Unlike the other lookup tables, tbl_sub_category uses name rather than category_name for
        // its text column.
        sql="CREATE TABLE IF NOT EXISTS tbl_sub_category (" +
                "     id                                      Int PRIMARY KEY," +
                "     name                                    VarChar(1000)," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // Supplier details are all free text apart from the id and a Date. Other tables refer to
        // suppliers only through supplier_id columns, which are Int in tbl_supplier_ledger and
        // VarChar in the order and purchase tables.
        sql="CREATE TABLE IF NOT EXISTS tbl_supplier (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date," +
                "     name                                    VarChar(1000)," +
                "     company_name                            VarChar(1000)," +
                "     phone_no                                VarChar(1000)," +
                "     cnic                                    VarChar(1000)," +
                "     email                                   VarChar(1000)," +
                "     address                                 VarChar(1000)," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // The table has no ids column yet: V1_0_2 adds one and fills it from descriptions of the
        // form 'Purchase # n (Cash)' or 'Purchase # n (Bank)'.
        sql="CREATE TABLE IF NOT EXISTS tbl_supplier_ledger (" +
                "     id                                      Int PRIMARY KEY," +
                "     supplier_id                             Int," +
                "     date                                    Date," +
                "     invoice_no                              VarChar(1000)," +
                "     description                             VarChar(1000)," +
                "     amount                                  Float," +
                "     comment                                 VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // asignby and asignto are each paired with an _id column. vew_task shows the text when it
        // is present and otherwise the tbl_staff name for the id.
        sql="CREATE TABLE IF NOT EXISTS tbl_task (" +
                "     id                                      Int PRIMARY KEY," +
                "     assign_date                             Date," +
                "     name                                    VarChar(1000)," +
                "     asignby                                 VarChar(1000)," +
                "     asignby_id                              VarChar(1000)," +
                "     asignto                                 VarChar(1000)," +
                "     asignto_id                              VarChar(1000)," +
                "     status                                  VarChar(1000)," +
                "     finished_date                           Date," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // In the invoice header, paid, balance, total, charges, discount, discount_in_per and
        // payable are Floats, and items is text. vew_salesman takes the salesman from sales_man,
        // or from sales_man_id when sales_man is null. V1_0_3 later adds bank_id and slip_no.
        sql="CREATE TABLE IF NOT EXISTS tbl_invoice (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date," +
                "     customer                                VarChar(1000)," +
                "     sales_man                               VarChar(1000)," +
                "     sales_man_id                            VarChar(1000)," +
                "     invoice_type                            VarChar(1000)," +
                "     invoice_on                              VarChar(1000)," +
                "     paid                                    Float," +
                "     balance                                 Float," +
                "     total                                   Float," +
                "     items                                   VarChar(1000)," +
                "     charges                                 Float," +
                "     discount                                Float," +
                "     discount_in_per                         Float," +
                "     payable                                 Float," +
                "     inv_note                                VarChar(1000)," +
                "     inv_note_status                         VarChar(1000)," +
                "     inv_receipt_note                        VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // Rows are keyed on p_key, so id is not unique and several rows can carry the same id
        // value. V1_0_3 later adds a pur_price Double.
        sql="CREATE TABLE IF NOT EXISTS tbl_invoice_detail (" +
                "     p_key                                   Int PRIMARY KEY," +
                "     id                                      Int," +
                "     product_id                              Int," +
                "     batch_no                                VarChar(1000)," +
                "     qty                                     Double," +
                "     price                                   Float," +
                "     amt                                     Float," +
                "     tax                                     Double," +
                "     comment                                 VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // This table has the same columns as tbl_invoice plus invoice_id, bank_name, slip_no,
        // m_status and description. Its own id is the key, so one invoice_id value may appear on
        // more than one row.
        sql="CREATE TABLE IF NOT EXISTS tbl_memorize_invoice (" +
                "     id                                      Int PRIMARY KEY," +
                "     invoice_id                              Int," +
                "     date                                    Date," +
                "     customer                                VarChar(1000)," +
                "     sales_man                               VarChar(1000)," +
                "     sales_man_id                            VarChar(1000)," +
                "     invoice_type                            VarChar(1000)," +
                "     invoice_on                              VarChar(1000)," +
                "     paid                                    Float," +
                "     balance                                 Float," +
                "     total                                   Float," +
                "     items                                   VarChar(1000)," +
                "     charges                                 Float," +
                "     discount                                Float," +
                "     discount_in_per                         Float," +
                "     payable                                 Float," +
                "     inv_note                                VarChar(1000)," +
                "     inv_note_status                         VarChar(1000)," +
                "     inv_receipt_note                        VarChar(1000)," +
                "     bank_name                               VarChar(1000)," +
                "     slip_no                                 VarChar(1000)," +
                "     m_status                                VarChar(1000)," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // This table has the same shape as tbl_invoice_detail, except that the product column is
        // p_id VarChar rather than product_id Int.
        sql="CREATE TABLE IF NOT EXISTS tbl_memorize_invoice_detail (" +
                "     p_key                                   Int PRIMARY KEY," +
                "     id                                      Int," +
                "     p_id                                    VarChar(1000)," +
                "     batch_no                                VarChar(1000)," +
                "     qty                                     Double," +
                "     price                                   Float," +
                "     amt                                     Float," +
                "     tax                                     Double," +
                "     comment                                 VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // Rows are keyed on p_key, and invoice_id is a plain Int, so several rows can carry the
        // same invoice_id. vew_salesman_invoice_return exposes invoice_id, not p_key.
        sql="CREATE TABLE IF NOT EXISTS tbl_invoice_return (" +
                "     p_key                                   Int PRIMARY KEY," +
                "     invoice_id                              Int," +
                "     date                                    Date ," +
                "     customer                                VarChar(1000)," +
                "     sales_man                               VarChar(1000)," +
                "     sales_man_id                            VarChar(1000)," +
                "     invoice_type                            VarChar(1000)," +
                "     invoice_on                              VarChar(1000)," +
                "     paid                                    Float," +
                "     balance                                 Float ," +
                "     total                                   Float," +
                "     items                                   VarChar(1000)," +
                "     charges                                 Float," +
                "     discount                                Float," +
                "     discount_in_per                         Float," +
                "     payable                                 Float" +
                " )";
        stmt.addBatch(sql);
        // This table is keyed on p_key and carries invoice_id, where tbl_invoice_detail and
        // tbl_memorize_invoice_detail carry id.
        sql="CREATE TABLE IF NOT EXISTS tbl_invoice_return_detail (" +
                "     p_key                                   Int PRIMARY KEY," +
                "     invoice_id                              Int," +
                "     product_id                              Int," +
                "     batch_no                                VarChar(1000)," +
                "     qty                                     Double," +
                "     price                                   Float," +
                "     amt                                     Float," +
                "     tax                                     Double," +
                "     comment                                 VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // order_no and supplier_id are both VarChar, whereas tbl_supplier_ledger.supplier_id is
        // Int. adv_payment is a Double.
        sql="CREATE TABLE IF NOT EXISTS tbl_order (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date," +
                "     order_no                                VarChar(1000)," +
                "     supplier_id                             VarChar(1000)," +
                "     adv_payment                             Double," +
                "     payment_method                          VarChar(1000)," +
                "     bank_name                               VarChar(1000)," +
                "     slip_no                                 VarChar(1000)," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // Only the shared order_no value relates these rows to tbl_order, with no declared key.
        // quantity and purchase price are Double.
        sql="CREATE TABLE IF NOT EXISTS tbl_order_detail (" +
                "     id                                      Int PRIMARY KEY," +
                "     order_no                                VarChar(1000)," +
                "     product_id                              Int," +
                "     pur_price                               Double," +
                "     qty                                     Double" +
                " )";
        stmt.addBatch(sql);
        // paid is VarChar while payable and both discounts are Double, so arithmetic between paid
        // and the other amounts needs a conversion.
        sql="CREATE TABLE IF NOT EXISTS tbl_purchase (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date," +
                "     order_no                                VarChar(1000)," +
                "     supplier_id                             VarChar(1000)," +
                "     discount_in_amt                         Double," +
                "     discount_in_per                         Double," +
                "     payable                                 Double," +
                "     paid                                    VarChar(1000) ," +
                "     payment_method                          VarChar(1000) ," +
                "     bank_name                               VarChar(1000)," +
                "     slip_no                                 VarChar(1000)," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // product_id and purchase_id are VarChar, rec_qty, pur_price and amount are Double, and
        // each row carries its own batch_no and expiry_date.
        sql="CREATE TABLE IF NOT EXISTS tbl_purchase_detail (" +
                "     id                                      Int PRIMARY KEY," +
                "     order_no                                VarChar(1000)," +
                "     product_id                              VarChar(1000)," +
                "     purchase_id                             VarChar(1000)," +
                "     batch_no                                VarChar(1000)," +
                "     pur_price                               Double," +
                "     rec_qty                                 Double," +
                "     amount                                  Double," +
                "     expiry_date                             Date" +
                " )";
        stmt.addBatch(sql);
        // tbl_purchase_return repeats tbl_purchase column for column, including the VarChar paid.
        sql="CREATE TABLE IF NOT EXISTS tbl_purchase_return (" +
                "     id                                      Int PRIMARY KEY," +
                "     date                                    Date ," +
                "     order_no                                VarChar(1000)," +
                "     supplier_id                             VarChar(1000)," +
                "     discount_in_amt                         Double," +
                "     discount_in_per                         Double," +
                "     payable                                 Double," +
                "     paid                                    VarChar(1000) ," +
                "     payment_method                          VarChar(1000) ," +
                "     bank_name                               VarChar(1000)," +
                "     slip_no                                 VarChar(1000)," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // tbl_purchase_return_detail repeats tbl_purchase_detail column for column.
        sql="CREATE TABLE IF NOT EXISTS tbl_purchase_return_detail (" +
                "     id                                      Int PRIMARY KEY," +
                "     order_no                                VarChar(1000)," +
                "     product_id                              VarChar(1000)," +
                "     purchase_id                             VarChar(1000)," +
                "     batch_no                                VarChar(1000)," +
                "     pur_price                               Double ," +
                "     rec_qty                                 Double," +
                "     amount                                  Double," +
                "     expiry_date                             Date" +
                " )";
        stmt.addBatch(sql);
        // tbl_uom uses category_name for the unit's text.
        sql="CREATE TABLE IF NOT EXISTS tbl_uom (" +
                "     id                                      Int PRIMARY KEY," +
                "     category_name                           VarChar(1000)," +
                "     description                             VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // Settings are stored as ordinary rows keyed by id, and nothing in the schema limits the
        // table to a single row.
        sql="CREATE TABLE IF NOT EXISTS tbl_setting (" +
                "     id                                      Int PRIMARY KEY," +
                "     lang                                    VarChar(1000)," +
                "     chart_name                              VarChar(1000)," +
                "     qty                                     Double," +
                "     gst_rate                                Double," +
                "     expiry_days                             Int," +
                "     inv_note                                VarChar(1000)," +
                "     inv_receipt_note                        VarChar(1000)" +
                " )";
        stmt.addBatch(sql);
        // Sends all 37 queued statements in the order they were added. If one fails, the driver
        // throws BatchUpdateException and the migration fails. Whether tables created earlier in
        // the batch remain depends on whether Flyway could run this migration inside a
        // transaction.
        stmt.executeBatch();
    }
}
