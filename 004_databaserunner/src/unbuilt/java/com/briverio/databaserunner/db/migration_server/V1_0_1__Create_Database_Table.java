package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_1__Create_Database_Table extends BaseJavaMigration
{
    @Override
    public void migrate(Context context) throws Exception
    {
        // addBatch only queues SQL text, and nothing reaches the server until executeBatch. An
        // error in any statement therefore surfaces there as a BatchUpdateException, not at the
        // addBatch call that queued it.
        Statement stmt = context.getConnection().createStatement();
            // Ids are not generated here or in most tables below, so every INSERT must supply an
            // id, and a repeated id is rejected by the primary key. In this table expiry_date is
            // text, so its values compare as strings, unlike the Date-typed expiry_date in
            // tbl_expiry_alert and tbl_stock.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_alert " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     alert_status                            VarChar(1000)," +
                    "     qty                                     Int," +
                    "     p_name                                  VarChar(1000)," +
                    "     expiry_date                             VarChar(100)," +
                    "     expiry_status                           VarChar(100) )");
            // status is limited to 10 characters and file_name to 50. A longer value is either
            // rejected or cut off, depending on the server's SQL mode.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_backup " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     date                                    Date," +
                    "     status                                  VarChar(10)," +
                    "     file_name                               VarChar(50) )");
            // payment_in and payment_out are FLOAT, a single-precision type with roughly seven
            // significant digits, so an amount such as 1234567.89 can read back rounded. The stock
            // and purchase tables use Double instead. ids is free text with no declared link to
            // other rows.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_bank_statement " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     date                                    Date," +
                    "     ids                                     VarChar(1000)," +
                    "     bank_name                               VarChar(1000)," +
                    "     slip                                    VarChar(1000)," +
                    "     payment_in                              Float," +
                    "     payment_out                             Float," +
                    "     description                             VarChar(1000) )");
            // Every detail column, including account and phone, is VarChar(1000), so leading zeros
            // in account or phone numbers are kept as typed.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_bank " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     date                                    Date," +
                    "     bank_name                               VarChar(1000)," +
                    "     account                                 VarChar(1000)," +
                    "     account_title                           VarChar(1000)," +
                    "     address                                 VarChar(1000)," +
                    "     phone                                   VarChar(1000) )");
            // Each row records one cash movement with separate payment_in and payment_out columns
            // and no stored balance. A balance has to be summed from the rows: for example, in 100
            // and out 30 gives 70.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_cash_register " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     description                             VarChar(1000)," +
                    "     payment_in                              Float," +
                    "     payment_out                             Float," +
                    "     date                                    Date," +
                    "     ids                                     VarChar(1000) )");
            // Nothing in the schema ties tbl_product.category, a VarChar, to this table's id or
            // category_name.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_category " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     category_name                           VarChar(1000)," +
                    "     description                             VarChar(1000) )");
            // Only id is unique, so two rows with the same cnic, phone or email are accepted.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_customer " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     name                                    VarChar(1000)," +
                    "     email                                   VarChar(1000)," +
                    "     phone                                   VarChar(1000)," +
                    "     cnic                                    VarChar(1000)," +
                    "     address                                 VarChar(1000)," +
                    "     description                             VarChar(1000)," +
                    "     date_created                            Date," +
                    "     area                                    VarChar(1000) )");
            // customer_id holds a tbl_customer id but has no foreign key, so deleting a customer
            // leaves its ledger rows in place. Unlike the in/out pair in tbl_cash_register, the
            // amount is a single FLOAT column.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_customer_ledger " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     customer_id                             Int," +
                    "     date                                    Date," +
                    "     description                             VarChar(1000)," +
                    "     amount                                  Float," +
                    "     ids                                     VarChar(1000)," +
                    "     comment                                 VarChar(1000) )");
            // amount is Int here, while other amount columns are Float, so a fractional value
            // written to it is rounded to a whole number by the server; for example, 12.6 is
            // stored as 13.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_delete_history " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     date                                    Date," +
                    "     delete_reason                           VarChar(1000)," +
                    "     description                             VarChar(1000)," +
                    "     delete_from                             VarChar(1000)," +
                    "     amount                                  Int," +
                    "     delete_by                               VarChar(1000) )");
            // Despite its name, category_name stores the id of a tbl_expense_category row, because
            // vew_expense joins e.category_name to ec.id. expense_by holds a typed name and
            // expense_by_id a tbl_staff id. The view shows the staff name only when expense_by is
            // null.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_expense " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     date                                    Date," +
                    "     category_name                           VarChar(1000)," +
                    "     description                             VarChar(1000)," +
                    "     amount                                  Float," +
                    "     expense_by                              VarChar(1000)," +
                    "     expense_by_id                           VarChar(1000)," +
                    "     payment_method                          VarChar(1000)," +
                    "     bank_name                               VARCHAR(100)," +
                    "     slip_no                                 VARCHAR(100)," +
                    "     bank_description                        VARCHAR(100) )");
            // Provides the category_name that vew_expense shows for each expense, matched through
            // this table's id.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_expense_category " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     category_name                           VarChar(1000)," +
                    "     description                             VarChar(1000) )");
            // Same column layout as tbl_expense and read by vew_revenue in the same way:
            // category_name holds a tbl_revenue_category id, and revenue_by_id is a tbl_staff id
            // used only when revenue_by is null.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_revenue " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     date                                    Date," +
                    "     category_name                           VarChar(1000)," +
                    "     description                             VarChar(1000)," +
                    "     amount                                  Float," +
                    "     revenue_by                              VarChar(1000)," +
                    "     revenue_by_id                           VarChar(1000)," +
                    "     payment_method                          VarChar(1000)," +
                    "     bank_name                               VARCHAR(100)," +
                    "     slip_no                                 VARCHAR(100)," +
                    "     bank_description                        VARCHAR(100) )");
            // vew_revenue looks rows up here through rc.id = r.category_name. A revenue row whose
            // value matches no id still appears, with a null category name, because that join is a
            // LEFT JOIN.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_revenue_category " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     category_name                           VarChar(1000)," +
                    "     description                             VarChar(1000) )");
            // The tbl_user update trigger from V1_0_3 reads this table: it matches
            // business_name_and_id against the old tbl_user.business_id to find business_name.
            // That lookup is a scalar subquery, so two rows sharing one business_name_and_id make
            // the tbl_user update fail.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_expire_project " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     email                                   VarChar(1000)," +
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
                    "     business_name_and_id                    VarChar(1000) )");
            // expiry_date is a Date here, but product_id is text. Comparing it with the Int
            // tbl_product.id relies on the server converting the string to a number; for example,
            // '12' matches 12.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_expiry_alert " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     expire_status                           VarChar(1000)," +
                    "     p_name                                  VarChar(1000)," +
                    "     expiry_days                             Int," +
                    "     batch_no                                VarChar(1000)," +
                    "     expiry_date                             Date," +
                    "     product_id                              VarChar(1000) )");
            // Each row is one batch of a product, with product_id as Int and batch_no as text.
            // quantity and pur_price are Double, and stock_type and description are free text with
            // no fixed set of values in the schema.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_stock " +
                    "(     id                                       Int PRIMARY KEY," +
                    "     date                                     Date," +
                    "     batch_no                                 VarChar(1000)," +
                    "     quantity                                 Double," +
                    "     pur_price                                Double," +
                    "     expiry_date                              Date," +
                    "     product_id                               Int," +
                    "     update_id                                VarChar(1000)," +
                    "     expiry_status                            VarChar(1000)," +
                    "     stock_type                               VarChar(1000)," +
                    "     description                              VarChar(1000)," +
                    "     ids                                      VARCHAR(100) )");
            // Created after V1_0_0_1 changed the database default, this table inherits utf8mb4. A
            // VarChar(1000) limit counts characters, so the _urdu columns hold up to 1000 Urdu
            // characters of up to four bytes each. qty, low_qty and tax are Double. The 24 columns
            // need an explicit id on insert.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_product " +
                    "(     id                                      Int PRIMARY KEY," +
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
                    "     expiry_days                             Int )");
            // p_id is text even though tbl_product.id is Int. Only id is unique, so one product
            // can have any number of price rows, for example one per batch_no or date.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_price_list " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     p_id                                    VarChar(1000)," +
                    "     batch_no                                VarChar(1000)," +
                    "     comment                                 VarChar(1000)," +
                    "     purchase_price                          Double," +
                    "     sales_price                             Double," +
                    "     whole_sale_price                        Double," +
                    "     date                                    Date )");
            // The views use this table to turn ids into names: vew_expense, vew_revenue, the three
            // salesman views and vew_task each look up name by id. Because id is the primary key,
            // each lookup yields at most one name, and an unknown id yields null.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_staff " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     name                                    VarChar(1000)," +
                    "     designation                             VarChar(1000)," +
                    "     contact                                 VarChar(1000)," +
                    "     cnic                                    VarChar(1000)," +
                    "     address                                 VarChar(1000)," +
                    "     date_of_joining                         Date )");
            // Sub-categories are stored separately from tbl_category, with no column linking the
            // two.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_sub_category " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     name                                    VarChar(1000)," +
                    "     description                             VarChar(1000) )");
            // Other tables refer to suppliers inconsistently: tbl_order, tbl_purchase and
            // tbl_purchase_return store supplier_id as VarChar, while tbl_supplier_ledger stores
            // it as Int.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_supplier " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     date                                    Date," +
                    "     name                                    VarChar(1000)," +
                    "     company_name                            VarChar(1000)," +
                    "     phone_no                                VarChar(1000)," +
                    "     cnic                                    VarChar(1000)," +
                    "     email                                   VarChar(1000)," +
                    "     address                                 VarChar(1000)," +
                    "     description                             VarChar(1000) )");
            // Mirrors tbl_customer_ledger for suppliers and adds an invoice_no text column.
            // supplier_id is not checked against tbl_supplier.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_supplier_ledger " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     supplier_id                             Int," +
                    "     date                                    Date," +
                    "     invoice_no                              VarChar(1000)," +
                    "     description                             VarChar(1000)," +
                    "     amount                                  Float," +
                    "     comment                                 VarChar(1000)," +
                    "     ids                                     VARCHAR(100) )");
            // asignby and asignto hold typed names, and asignby_id and asignto_id hold tbl_staff
            // ids. vew_task uses the staff name only when the typed name is null, so an empty
            // string is shown as it is rather than replaced.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_task " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     assign_date                             Date," +
                    "     name                                    VarChar(1000)," +
                    "     asignby                                 VarChar(1000)," +
                    "     asignby_id                              VarChar(1000)," +
                    "     asignto                                 VarChar(1000)," +
                    "     asignto_id                              VarChar(1000)," +
                    "     status                                  VarChar(1000)," +
                    "     finished_date                           Date," +
                    "     description                             VarChar(1000) )");
            // Invoice header read by vew_salesman through sales_man and sales_man_id. Its line
            // items live in tbl_invoice_detail, whose id column carries this table's id. paid,
            // balance, total, charges, discount and payable are FLOAT columns stored as written;
            // the database does not derive any of them from the others.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_invoice " +
                    "(     id                                      Int PRIMARY KEY," +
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
                    "     bank_id                                 VARCHAR(100)," +
                    "     slip_no                                 VARCHAR(100) )");
            // Keyed by p_key, so several detail rows can share one id; this is why the V1_0_3
            // trigger logs P_KEY instead of ID for this table. Each line carries both price and
            // pur_price.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_invoice_detail " +
                    "(     p_key                                   Int PRIMARY KEY," +
                    "     id                                      Int," +
                    "     product_id                              Int," +
                    "     batch_no                                VarChar(1000)," +
                    "     qty                                     Double," +
                    "     price                                   Float," +
                    "     amt                                     Float," +
                    "     tax                                     Double," +
                    "     comment                                 VarChar(1000)," +
                    "     pur_price                               DOUBLE )");
            // Has the same header columns as tbl_invoice plus invoice_id, m_status and
            // description, with bank_name in place of bank_id. vew_salesman_memorize_invoice reads
            // its sales_man and sales_man_id.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_memorize_invoice " +
                    "(     id                                      Int PRIMARY KEY," +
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
                    "     description                             VarChar(1000) )");
            // Keyed by p_key like tbl_invoice_detail, so its rows are also logged by P_KEY. Here,
            // though, the product reference is p_id as VarChar, and there is no pur_price column.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_memorize_invoice_detail " +
                    "(     p_key                                   Int PRIMARY KEY," +
                    "     id                                      Int," +
                    "     p_id                                    VarChar(1000)," +
                    "     batch_no                                VarChar(1000)," +
                    "     qty                                     Double," +
                    "     price                                   Float," +
                    "     amt                                     Float," +
                    "     tax                                     Double," +
                    "     comment                                 VarChar(1000) )");
            // The primary key is p_key, so invoice_id may repeat: two partial returns of invoice 7
            // get distinct p_key values and both have invoice_id 7. vew_salesman_invoice_return
            // shows invoice_id, while the V1_0_3 trigger logs P_KEY. There are no note or bank
            // columns here.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_invoice_return " +
                    "(     p_key                                   Int PRIMARY KEY," +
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
                    "     payable                                 Float )");
            // Rows link to their return through invoice_id rather than an id column, and p_key is
            // the only unique column.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_invoice_return_detail " +
                    "(     p_key                                   Int PRIMARY KEY," +
                    "     invoice_id                              Int," +
                    "     product_id                              Int," +
                    "     batch_no                                VarChar(1000)," +
                    "     qty                                     Double," +
                    "     price                                   Float," +
                    "     amt                                     Float," +
                    "     tax                                     Double," +
                    "     comment                                 VarChar(1000) )");
            // Detail rows and purchases link to an order through the order_no text, not through
            // id: tbl_order_detail, tbl_purchase and tbl_purchase_return all carry order_no.
            // adv_payment is Double.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_order " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     date                                    Date," +
                    "     order_no                                VarChar(1000)," +
                    "     supplier_id                             VarChar(1000)," +
                    "     adv_payment                             Double," +
                    "     payment_method                          VarChar(1000)," +
                    "     bank_name                               VarChar(1000)," +
                    "     slip_no                                 VarChar(1000)," +
                    "     description                             VarChar(1000) )");
            // Lines belong to an order through a shared order_no. Only id is unique, so the same
            // product_id can appear twice in one order.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_order_detail " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     order_no                                VarChar(1000)," +
                    "     product_id                              Int," +
                    "     pur_price                               Double," +
                    "     qty                                     Double )");
            // paid is VarChar even though payable and both discount columns are Double. Arithmetic
            // on paid relies on the server converting text to a number, and a non-numeric string
            // converts to 0.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase " +
                    "(     id                                      Int PRIMARY KEY," +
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
                    "     description                             VarChar(1000) )");
            // product_id and purchase_id are text. amount is stored as written rather than
            // computed from rec_qty and pur_price.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_detail " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     order_no                                VarChar(1000)," +
                    "     product_id                              VarChar(1000)," +
                    "     purchase_id                             VarChar(1000)," +
                    "     batch_no                                VarChar(1000)," +
                    "     pur_price                               Double," +
                    "     rec_qty                                 Double," +
                    "     amount                                  Double," +
                    "     expiry_date                             Date )");
            // Column-for-column copy of tbl_purchase, including paid as VarChar.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_return " +
                    "(     id                                      Int PRIMARY KEY," +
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
                    "     description                             VarChar(1000) )");
            // Column-for-column copy of tbl_purchase_detail.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_return_detail " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     order_no                                VarChar(1000)," +
                    "     product_id                              VarChar(1000)," +
                    "     purchase_id                             VarChar(1000)," +
                    "     batch_no                                VarChar(1000)," +
                    "     pur_price                               Double ," +
                    "     rec_qty                                 Double," +
                    "     amount                                  Double," +
                    "     expiry_date                             Date )");
            // Units of measure are kept under a column named category_name, the same name used in
            // the category tables.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_uom " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     category_name                           VarChar(1000)," +
                    "     description                             VarChar(1000) )");
            // Unlike the tables above, this statement has no IF NOT EXISTS, so it fails if
            // tbl_user already exists, and executeBatch then throws. There is no primary key, so
            // duplicate ids are accepted. business_id is matched against
            // tbl_expire_project.business_name_and_id by the update trigger from V1_0_3.
            stmt.addBatch("CREATE TABLE tbl_user " +
                    "(     id                                      INTEGER, " +
                    "     name                                    VARCHAR(100), " +
                    "     password                                VARCHAR(100), " +
                    "     role                                    VARCHAR(100), " +
                    "     business_id                             VARCHAR(100))");
            // Each row holds one user's five BOOLEAN permissions for one module_name; BOOLEAN is
            // stored as TINYINT(1), so the flags read back as 0 or 1. add, view and delete are
            // backquoted so the server reads them as column names rather than keywords.
            stmt.addBatch("CREATE TABLE tbl_user_role " +
                    "(     id                                      INTEGER," +
                    "     user_id                                 INTEGER," +
                    "     module_name                             VARCHAR(255)," +
                    "     `add`                                   BOOLEAN, " +
                    "     edit                                    BOOLEAN," +
                    "     `view`                                  BOOLEAN," +
                    "     `delete`                                BOOLEAN," +
                    "     report                                  BOOLEAN )");
            // Neither id nor module_name is unique. tbl_user_role refers to modules by module_name
            // text, not by id.
            stmt.addBatch("CREATE TABLE tbl_module " +
                    "(     id                                      INTEGER," +
                    "     module_name                             VARCHAR(255))");
            // id is AUTO_INCREMENT, so inserts may leave it out and the server assigns the next
            // number. Each row stores one column's display settings (visibility, width and Urdu
            // caption) for a table_name and user_id pair.
            stmt.addBatch("CREATE TABLE tbl_user_setting " +
                    "(     id                                      INTEGER AUTO_INCREMENT PRIMARY KEY, " +
                    "     table_name                              VARCHAR(100), " +
                    "     col_name                                VARCHAR(100), " +
                    "     col_name_urdu                           VARCHAR(100), " +
                    "     visible                                 BOOLEAN, " +
                    "     width                                   DOUBLE," +
                    "     user_id                                 VARCHAR(100))");

            // Every trigger from V1_0_3 writes here, one row per insert, update or delete,
            // recording the table name, the row key and the operation. That migration leaves this
            // table out when creating triggers, so writing a log row is never logged itself.
            // AUTO_INCREMENT gives each new row a larger id.
            stmt.addBatch("CREATE TABLE tbl_sync_log " +
                    "(     id                                      INTEGER AUTO_INCREMENT PRIMARY KEY," +
                    "     update_time                             TIMESTAMP," +
                    "     effected_table_name                     VARCHAR(120)," +
                    "     effected_row_id                         INTEGER," +
                    "     operation                               VARCHAR(30))");
            // Created with IF NOT EXISTS, unlike the five tables before it. inv_note_status is
            // BOOLEAN here, but VarChar in the invoice tables.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_setting " +
                    "(     id                                      Int PRIMARY KEY," +
                    "     lang                                    VarChar(1000)," +
                    "     chart_name                              VarChar(1000)," +
                    "     qty                                     Double," +
                    "     gst_rate                                Double," +
                    "     expiry_days                             Int," +
                    "     inv_note                                VarChar(1000)," +
                    "     inv_receipt_note                        VarChar(1000)," +
                    "     inv_note_status                         BOOLEAN )");
        // Sends the 42 statements in the order they were queued. The server commits each CREATE
        // TABLE on its own, so if one statement fails, the tables created before it remain. A
        // rerun skips those created with IF NOT EXISTS, but the five created without it fail if
        // they already exist.
        stmt.executeBatch();
    }
}
