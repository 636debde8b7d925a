/*
 * Builds the whole base schema in one migration. Each table is a CREATE TABLE IF NOT EXISTS string
 * held in a local constant. All of them, plus the creation of the super schema, are queued on one
 * JDBC Statement and sent together by executeBatch. IF NOT EXISTS lets the run succeed when some
 * tables already exist, leaving those tables as they are. Queue order matters once: the super
 * schema is created just before super.tbl_user_setting. The later migrations build on these
 * tables: the views join them, the triggers write into tbl_sync_log, and tbl_setting gains a
 * column.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Flyway takes version 1.0.1 from the class name, so this runs before the views (1.0.2) and
 * triggers (1.0.3) that read these tables.
 */
public class V1_0_1__Create_Database_Table extends BaseJavaMigration { 
    /**
     * Nothing reaches the database until executeBatch at the end. A failing statement surfaces
     * there as an exception thrown out to Flyway, and the statements queued after it may not have
     * run.
     */
    @Override
    public void migrate(Context cntxt) throws Exception {
        // Most tables here declare id as Int PRIMARY KEY with no generator, so inserts must supply
        // a unique id, and a duplicate id fails the insert. The exceptions are tbl_user,
        // tbl_module, tbl_user_role, tbl_user_setting, tbl_sync_log and the four p_key tables. In
        // this table expiry_date is VarChar(100), not Date, so comparing or sorting it works on
        // the text, not on calendar order.
        final String TBL_ALERT = "CREATE TABLE IF NOT EXISTS tbl_alert ("
            + "     id                                      Int PRIMARY KEY,"
            + "     alert_status                            VarChar(1000),"
            + "     qty                                     Int,"
            + "     p_name                                  VarChar(1000),"
            + "     expiry_date                             VarChar(100),"
            + "     expiry_status                           VarChar(100) )"; 

        // status and file_name are capped at 10 and 50 characters, far below the 1000 used by most
        // text columns, so longer values do not fit.
        final String TBL_BACKUP = "CREATE TABLE IF NOT EXISTS tbl_backup ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date,"
            + "     status                                  VarChar(10),"
            + "     file_name                               VarChar(50) )";
		
        // payment_in and payment_out are separate Float columns, and Float holds approximate
        // binary values. Summing many amounts can therefore drift from exact decimal totals; for
        // example, 0.1 plus 0.2 is not exactly 0.3.
        final String TBL_BANK_STATEMENT = "CREATE TABLE IF NOT EXISTS tbl_bank_statement ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date,"
            + "     ids                                     VarChar(1000),"
            + "     bank_name                               VarChar(1000),"
            + "     slip                                    VarChar(1000),"
            + "     payment_in                              Float,"
            + "     payment_out                             Float,"
            + "     description                             VarChar(1000) )";


        // Every column except id and date is free text, so account numbers and phone numbers are
        // stored as strings.
        final String TBL_BANK = "CREATE TABLE IF NOT EXISTS tbl_bank ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date,"
            + "     bank_name                               VarChar(1000),"
            + "     account                                 VarChar(1000),"
            + "     account_title                           VarChar(1000),"
            + "     address                                 VarChar(1000),"
            + "     phone                                   VarChar(1000) )";
        
        // Has the same in/out pair as tbl_bank_statement, with both columns as Float, plus the
        // free-text ids column also found in several ledgers.
        final String TBL_CASH_REGISTER = "CREATE TABLE IF NOT EXISTS tbl_cash_register ("
                    + "     id                                      Int PRIMARY KEY,"
                    + "     description                             VarChar(1000),"
                    + "     payment_in                              Float,"
                    + "     payment_out                             Float,"
                    + "     date                                    Date,"
                    + "     ids                                     VarChar(1000) )";

        // Has the same three-column shape as tbl_expense_category, tbl_revenue_category and
        // tbl_uom.
        final String TBL_CATEGORY = "CREATE TABLE IF NOT EXISTS tbl_category ("
            + "     id                                      Int PRIMARY KEY,"
            + "     category_name                           VarChar(1000),"
            + "     description                             VarChar(1000) )";

        // date_created is a real Date column, but cnic and phone are text with no length or format
        // check beyond 1000 characters.
        final String TBL_CUSTOMER = "CREATE TABLE IF NOT EXISTS tbl_customer ("
            + "     id                                      Int PRIMARY KEY,"
            + "     name                                    VarChar(1000),"
            + "     email                                   VarChar(1000),"
            + "     phone                                   VarChar(1000),"
            + "     cnic                                    VarChar(1000),"
            + "     address                                 VarChar(1000),"
            + "     description                             VarChar(1000),"
            + "     date_created                            Date,"
            + "     area                                    VarChar(1000) )";

        // customer_id is a plain Int with no foreign key, so the database does not stop ledger
        // rows pointing at a missing customer. Deleting a customer leaves its ledger rows behind.
        final String TBL_CUSTOMER_LEDGER = "CREATE TABLE IF NOT EXISTS tbl_customer_ledger ("
            + "     id                                      Int PRIMARY KEY,"
            + "     customer_id                             Int,"
            + "     date                                    Date,"
            + "     description                             VarChar(1000),"
            + "     amount                                  Float,"
            + "     ids                                     VarChar(1000),"
            + "     comment                                 VarChar(1000) )";

        // amount is Int here, while the other money columns are Float or Double, so this table
        // cannot hold fractional amounts.
        final String TBL_DELETE_HISTORY = "CREATE TABLE IF NOT EXISTS tbl_delete_history ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date,"
            + "     delete_reason                           VarChar(1000),"
            + "     description                             VarChar(1000),"
            + "     delete_from                             VarChar(1000),"
            + "     amount                                  Int,"
            + "     delete_by                               VarChar(1000) )";

        // vew_expense joins category_name to tbl_expense_category.id, so this column holds a
        // category id, not a name. When expense_by is NULL, the view resolves the name from
        // expense_by_id against tbl_staff.
        final String TBL_EXPENSE = "CREATE TABLE IF NOT EXISTS tbl_expense ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date,"
            + "     category_name                           VarChar(1000),"
            + "     description                             VarChar(1000),"
            + "     amount                                  Float,"
            + "     expense_by                              VarChar(1000),"
            + "     expense_by_id                           VarChar(1000),"
            + "     payment_method                          VarChar(1000),"
            + "     bank_name                               VARCHAR(100),"
            + "     slip_no                                 VARCHAR(100),"
            + "     bank_description                        VARCHAR(100) )";

        // Its id is what tbl_expense.category_name is matched against in vew_expense.
        final String TBL_EXPENSE_CATEGORY = "CREATE TABLE IF NOT EXISTS tbl_expense_category ("
            + "     id                                      Int PRIMARY KEY,"
            + "     category_name                           VarChar(1000),"
            + "     description                             VarChar(1000) )";

        // Mirrors tbl_expense column for column, and vew_revenue resolves category_name and
        // revenue_by in the same way.
        final String TBL_REVENUE = "CREATE TABLE IF NOT EXISTS tbl_revenue ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date,"
            + "     category_name                           VarChar(1000),"
            + "     description                             VarChar(1000),"
            + "     amount                                  Float,"
            + "     revenue_by                              VarChar(1000),"
            + "     revenue_by_id                           VarChar(1000),"
            + "     payment_method                          VarChar(1000),"
            + "     bank_name                               VARCHAR(100),"
            + "     slip_no                                 VARCHAR(100),"
            + "     bank_description                        VARCHAR(100) )";

        // Its id is what tbl_revenue.category_name is matched against in vew_revenue.
        final String TBL_REVENUE_CATEGORY = "CREATE TABLE IF NOT EXISTS tbl_revenue_category ("
            + "     id                                      Int PRIMARY KEY,"
            + "     category_name                           VarChar(1000),"
            + "     description                             VarChar(1000) )";
        
        // The only table with two Date columns, the sub-domain create and expire dates. Everything
        // else here is text.
        final String TBL_EXPIRE_PROJECT = "CREATE TABLE IF NOT EXISTS tbl_expire_project ("
            + "     id                                      Int PRIMARY KEY,"
            + "     email                                   VarChar(1000),"
            + "     phone_no                                VarChar(1000),"
            + "     address                                 VarChar(1000),"
            + "     country                                 VarChar(1000),"
            + "     business_reg                            VarChar(1000),"
            + "     business_ntn                            VarChar(1000),"
            + "     business_category                       VarChar(1000),"
            + "     sub_domain_create_date                  Date,"
            + "     sub_domain_expire_date                  Date,"
            + "     status                                  VarChar(1000),"
            + "     business_name                           VarChar(1000),"
            + "     business_name_and_id                    VarChar(1000) )";

        // product_id is VarChar here but Int in tbl_stock and tbl_invoice_detail, so matching
        // across these tables compares text with numbers.
        final String TBL_EXPIRY_ALERT = "CREATE TABLE IF NOT EXISTS tbl_expiry_alert ("
            + "     id                                      Int PRIMARY KEY,"
            + "     expire_status                           VarChar(1000),"
            + "     p_name                                  VarChar(1000),"
            + "     expiry_days                             Int,"
            + "     batch_no                                VarChar(1000),"
            + "     expiry_date                             Date,"
            + "     product_id                              VarChar(1000) )";

        // quantity and pur_price are Double, so stock arithmetic keeps fractional quantities. The
        // narrower ids column is VarChar(100).
        final String TBL_STOCK = "CREATE TABLE IF NOT EXISTS tbl_stock ("
            + "     id                                       Int PRIMARY KEY,"
            + "     date                                     Date,"
            + "     batch_no                                 VarChar(1000),"
            + "     quantity                                 Double,"
            + "     pur_price                                Double,"
            + "     expiry_date                              Date,"
            + "     product_id                               Int,"
            + "     update_id                                VarChar(1000),"
            + "     expiry_status                            VarChar(1000),"
            + "     stock_type                               VarChar(1000),"
            + "     description                              VarChar(1000),"
            + "     ids                                      VarChar(100) )";

        // qty and low_qty are Double, while expiry_days is Int. ids is an Int here, although most
        // tables store ids as text.
        final String TBL_PRODUCT = "CREATE TABLE IF NOT EXISTS tbl_product ("
            + "     id                                      Int PRIMARY KEY,"
            + "     p_name                                  VarChar(1000),"
            + "     p_name_urdu                             VarChar(1000),"
            + "     company_name                            VarChar(1000),"
            + "     company_name_urdu                       VarChar(1000),"
            + "     model                                   VarChar(1000),"
            + "     description                             VarChar(1000),"
            + "     description_urdu                        VarChar(1000),"
            + "     category                                VarChar(1000),"
            + "     sub_category                            VarChar(1000),"
            + "     uom                                     VarChar(1000),"
            + "     barcode                                 VarChar(1000),"
            + "     colour                                  VarChar(1000),"
            + "     size                                    VarChar(1000),"
            + "     weight                                  VarChar(1000),"
            + "     product_type                            VarChar(1000),"
            + "     qty                                     Double,"
            + "     tax                                     Double,"
            + "     expiry_date                             Date,"
            + "     ids                                     Int,"
            + "     expire_status                           VarChar(1000),"
            + "     date                                    Date,"
            + "     low_qty                                 Double,"
            + "     expiry_days                             Int )";
        
        // p_id is VarChar(1000) rather than Int, and purchase_price, sales_price and
        // whole_sale_price are kept per row, each with its own batch_no and date.
        final String TBL_PRICE_LIST = "CREATE TABLE IF NOT EXISTS tbl_price_list ("
            + "     id                                      Int PRIMARY KEY,"
            + "     p_id                                    VarChar(1000),"
            + "     batch_no                                VarChar(1000),"
            + "     comment                                 VarChar(1000),"
            + "     purchase_price                          Double,"
            + "     sales_price                             Double,"
            + "     whole_sale_price                        Double,"
            + "     date                                    Date )";

        // The views look staff names up by this id. Because id is the primary key, each scalar
        // subquery there returns one name or NULL, never several rows.
        final String TBL_STAFF = "CREATE TABLE IF NOT EXISTS tbl_staff ("
            + "     id                                      Int PRIMARY KEY,"
            + "     name                                    VarChar(1000),"
            + "     designation                             VarChar(1000),"
            + "     contact                                 VarChar(1000),"
            + "     cnic                                    VarChar(1000),"
            + "     address                                 VarChar(1000),"
            + "     date_of_joining                         Date )";

        // Uses name where the other category tables use category_name.
        final String TBL_SUB_CATEGORY = "CREATE TABLE IF NOT EXISTS tbl_sub_category ("
            + "     id                                      Int PRIMARY KEY,"
            + "     name                                    VarChar(1000),"
            + "     description                             VarChar(1000) )";

        // Has no link column to tbl_supplier_ledger beyond the ledger's supplier_id value.
        final String TBL_SUPPLIER = "CREATE TABLE IF NOT EXISTS tbl_supplier ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date,"
            + "     name                                    VarChar(1000),"
            + "     company_name                            VarChar(1000),"
            + "     phone_no                                VarChar(1000),"
            + "     cnic                                    VarChar(1000),"
            + "     email                                   VarChar(1000),"
            + "     address                                 VarChar(1000),"
            + "     description                             VarChar(1000) )";

        // supplier_id is a plain Int with no foreign key, so ledger rows can outlive the supplier
        // they name.
        final String TBL_SUPPLIER_LEDGER = "CREATE TABLE IF NOT EXISTS tbl_supplier_ledger ("
            + "     id                                      Int PRIMARY KEY,"
            + "     supplier_id                             Int,"
            + "     date                                    Date,"
            + "     invoice_no                              VarChar(1000),"
            + "     description                             VarChar(1000),"
            + "     amount                                  Float,"
            + "     comment                                 VarChar(1000),"
            + "     ids                                     VARCHAR(100) )";

        // Each person appears as a name column and an id column (asignby/asignby_id,
        // asignto/asignto_id). vew_task falls back to the staff name from the id when the name is
        // NULL.
        final String TBL_TASK = "CREATE TABLE IF NOT EXISTS tbl_task ("
            + "     id                                      Int PRIMARY KEY,"
            + "     assign_date                             Date,"
            + "     name                                    VarChar(1000),"
            + "     asignby                                 VarChar(1000),"
            + "     asignby_id                              VarChar(1000),"
            + "     asignto                                 VarChar(1000),"
            + "     asignto_id                              VarChar(1000),"
            + "     status                                  VarChar(1000),"
            + "     finished_date                           Date,"
            + "     description                             VarChar(1000) )";

        // sales_man and sales_man_id follow the name-or-id pattern resolved by vew_salesman.
        // bank_id and slip_no are limited to 100 characters.
        final String TBL_INVOICE = "CREATE TABLE IF NOT EXISTS tbl_invoice ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date,"
            + "     customer                                VarChar(1000),"
            + "     sales_man                               VarChar(1000),"
            + "     sales_man_id                            VarChar(1000),"
            + "     invoice_type                            VarChar(1000),"
            + "     invoice_on                              VarChar(1000),"
            + "     paid                                    Float,"
            + "     balance                                 Float,"
            + "     total                                   Float,"
            + "     items                                   VarChar(1000),"
            + "     charges                                 Float,"
            + "     discount                                Float,"
            + "     discount_in_per                         Float,"
            + "     payable                                 Float,"
            + "     inv_note                                VarChar(1000),"
            + "     inv_note_status                         VarChar(1000),"
            + "     inv_receipt_note                        VarChar(1000),"
            + "     bank_id                                 VARCHAR(100),"
            + "     slip_no                                 VARCHAR(100) )";

        // Keyed by p_key, while id is a plain Int, so many detail rows can share one id value. The
        // trigger migration logs P_KEY for this table.
        final String TBL_INVOICE_DETAIL = "CREATE TABLE IF NOT EXISTS tbl_invoice_detail ("
            + "     p_key                                   Int PRIMARY KEY,"
            + "     id                                      Int,"
            + "     product_id                              Int,"
            + "     batch_no                                VarChar(1000),"
            + "     qty                                     Double,"
            + "     price                                   Float,"
            + "     amt                                     Float,"
            + "     tax                                     Double,"
            + "     comment                                 VarChar(1000),"
            + "     pur_price                               DOUBLE )";
		
        // Repeats the tbl_invoice columns and adds invoice_id, m_status and description. It uses
        // bank_name where tbl_invoice has bank_id.
        final String TBL_MEMORIZE_INVOICE = "CREATE TABLE IF NOT EXISTS tbl_memorize_invoice ("
            + "     id                                      Int PRIMARY KEY,"
            + "     invoice_id                              Int,"
            + "     date                                    Date,"
            + "     customer                                VarChar(1000),"
            + "     sales_man                               VarChar(1000),"
            + "     sales_man_id                            VarChar(1000),"
            + "     invoice_type                            VarChar(1000),"
            + "     invoice_on                              VarChar(1000),"
            + "     paid                                    Float,"
            + "     balance                                 Float,"
            + "     total                                   Float,"
            + "     items                                   VarChar(1000),"
            + "     charges                                 Float,"
            + "     discount                                Float,"
            + "     discount_in_per                         Float,"
            + "     payable                                 Float,"
            + "     inv_note                                VarChar(1000),"
            + "     inv_note_status                         VarChar(1000),"
            + "     inv_receipt_note                        VarChar(1000),"
            + "     bank_name                               VarChar(1000),"
            + "     slip_no                                 VarChar(1000),"
            + "     m_status                                VarChar(1000),"
            + "     description                             VarChar(1000) )";
            
        // Keyed by p_key, like tbl_invoice_detail. It stores the product as p_id VarChar rather
        // than product_id Int.
        final String TBL_MEMORIZE_INVOICE_DETAIL = "CREATE TABLE IF NOT EXISTS tbl_memorize_invoice_detail ("
            + "     p_key                                   Int PRIMARY KEY,"
            + "     id                                      Int,"
            + "     p_id                                    VarChar(1000),"
            + "     batch_no                                VarChar(1000),"
            + "     qty                                     Double,"
            + "     price                                   Float,"
            + "     amt                                     Float,"
            + "     tax                                     Double,"
            + "     comment                                 VarChar(1000) )";

        // Has no id column. p_key is the key and invoice_id is a plain Int, so several return rows
        // may name one invoice. vew_salesman_invoice_return exposes invoice_id, not p_key.
        final String TBL_INVOICE_RETURN = "CREATE TABLE IF NOT EXISTS tbl_invoice_return ("
            + "     p_key                                   Int PRIMARY KEY,"
            + "     invoice_id                              Int,"
            + "     date                                    Date ,"
            + "     customer                                VarChar(1000),"
            + "     sales_man                               VarChar(1000),"
            + "     sales_man_id                            VarChar(1000),"
            + "     invoice_type                            VarChar(1000),"
            + "     invoice_on                              VarChar(1000),"
            + "     paid                                    Float,"
            + "     balance                                 Float ,"
            + "     total                                   Float,"
            + "     items                                   VarChar(1000),"
            + "     charges                                 Float,"
            + "     discount                                Float,"
            + "     discount_in_per                         Float,"
            + "     payable                                 Float )";

        // Keyed by p_key, and the trigger migration logs P_KEY for it.
        final String TBL_INVOICE_RETURN_DETAIL = "CREATE TABLE IF NOT EXISTS tbl_invoice_return_detail ("
            + "     p_key                                   Int PRIMARY KEY,"
            + "     invoice_id                              Int,"
            + "     product_id                              Int,"
            + "     batch_no                                VarChar(1000),"
            + "     qty                                     Double,"
            + "     price                                   Float,"
            + "     amt                                     Float,"
            + "     tax                                     Double,"
            + "     comment                                 VarChar(1000) )";

        // order_no is VarChar(1000), the same type used by tbl_order_detail, tbl_purchase and
        // tbl_purchase_detail.
        final String TBL_ORDER = "CREATE TABLE IF NOT EXISTS tbl_order ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date,"
            + "     order_no                                VarChar(1000),"
            + "     supplier_id                             VarChar(1000),"
            + "     adv_payment                             Double,"
            + "     payment_method                          VarChar(1000),"
            + "     bank_name                               VarChar(1000),"
            + "     slip_no                                 VarChar(1000),"
            + "     description                             VarChar(1000) )";

        // A row's order_no text is the only thing that ties it to an order; the database enforces
        // no constraint.
        final String TBL_ORDER_DETAIL = "CREATE TABLE IF NOT EXISTS tbl_order_detail ("
            + "     id                                      Int PRIMARY KEY,"
            + "     order_no                                VarChar(1000),"
            + "     product_id                              Int,"
            + "     pur_price                               Double,"
            + "     qty                                     Double )";

        // payable is Double but paid is VarChar, so arithmetic between them needs paid converted
        // from text first.
        final String TBL_PURCHASE = "CREATE TABLE IF NOT EXISTS tbl_purchase ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date,"
            + "     order_no                                VarChar(1000),"
            + "     supplier_id                             VarChar(1000),"
            + "     discount_in_amt                         Double,"
            + "     discount_in_per                         Double,"
            + "     payable                                 Double,"
            + "     paid                                    VarChar(1000) ,"
            + "     payment_method                          VarChar(1000) ,"
            + "     bank_name                               VarChar(1000),"
            + "     slip_no                                 VarChar(1000),"
            + "     description                             VarChar(1000) )";

        // product_id and purchase_id are text columns here, unlike the Int product_id in
        // tbl_stock.
        final String TBL_PURCHASE_DETAIL = "CREATE TABLE IF NOT EXISTS tbl_purchase_detail ("
            + "     id                                      Int PRIMARY KEY,"
            + "     order_no                                VarChar(1000),"
            + "     product_id                              VarChar(1000),"
            + "     purchase_id                             VarChar(1000),"
            + "     batch_no                                VarChar(1000),"
            + "     pur_price                               Double,"
            + "     rec_qty                                 Double,"
            + "     amount                                  Double,"
            + "     expiry_date                             Date )";

        // Has the same columns as tbl_purchase, including paid stored as text.
        final String TBL_PURCHASE_RETURN = "CREATE TABLE IF NOT EXISTS tbl_purchase_return ("
            + "     id                                      Int PRIMARY KEY,"
            + "     date                                    Date ,"
            + "     order_no                                VarChar(1000),"
            + "     supplier_id                             VarChar(1000),"
            + "     discount_in_amt                         Double,"
            + "     discount_in_per                         Double,"
            + "     payable                                 Double,"
            + "     paid                                    VarChar(1000) ,"
            + "     payment_method                          VarChar(1000) ,"
            + "     bank_name                               VarChar(1000),"
            + "     slip_no                                 VarChar(1000),"
            + "     description                             VarChar(1000) )";

        // Has the same columns as tbl_purchase_detail.
        final String TBL_PURCHASE_RETURN_DETAIL = "CREATE TABLE IF NOT EXISTS tbl_purchase_return_detail ("
            + "     id                                      Int PRIMARY KEY,"
            + "     order_no                                VarChar(1000),"
            + "     product_id                              VarChar(1000),"
            + "     purchase_id                             VarChar(1000),"
            + "     batch_no                                VarChar(1000),"
            + "     pur_price                               Double ,"
            + "     rec_qty                                 Double,"
            + "     amount                                  Double,"
            + "     expiry_date                             Date )";

        // A unit is stored in a column named category_name.
        final String TBL_UOM = "CREATE TABLE IF NOT EXISTS tbl_uom ("
            + "     id                                      Int PRIMARY KEY,"
            + "     category_name                           VarChar(1000),"
            + "     description                             VarChar(1000) )";

        // inv_note_status is BOOLEAN here but VarChar(1000) in tbl_invoice and
        // tbl_memorize_invoice. The 1.0.4 migration adds invoice_report_status to this table.
        final String TBL_SETTING = "CREATE TABLE IF NOT EXISTS tbl_setting ("
            + "     id                                      Int PRIMARY KEY,"
            + "     lang                                    VarChar(1000),"
            + "     chart_name                              VarChar(1000),"
            + "     qty                                     Double,"
            + "     gst_rate                                Double,"
            + "     expiry_days                             Int,"
            + "     inv_note                                VarChar(1000),"
            + "     inv_receipt_note                        VarChar(1000),"
            + "     inv_note_status                         BOOLEAN,"
            + "     overdue_days                            INTEGER )";
        // Has no primary key, so duplicate ids are accepted. The 1.0.3 triggers still log this
        // table's ID column.
        final String TBL_USER = "CREATE TABLE IF NOT EXISTS tbl_user ("
            + "     id                                      INTEGER,"
            + "     name                                    VARCHAR(100),"
            + "     password                                VARCHAR(100),"
            + "     role                                    VARCHAR(100),"
            + "     business_id                             VARCHAR(100) )";

        // Has no primary key, like tbl_user and tbl_user_role.
        final String TBL_MODULE = "CREATE TABLE IF NOT EXISTS tbl_module ("
            + "     id                                      INTEGER,"
            + "     module_name                             VARCHAR(255) )";

        // Holds one row per user and module, with five boolean permission flags. user_id is a
        // plain INTEGER with no foreign key.
        final String TBL_USER_ROLE = "CREATE TABLE IF NOT EXISTS tbl_user_role ("
            + "     id                                      INTEGER,"
            + "     user_id                                 INTEGER,"
            + "     module_name                             VARCHAR(255),"
            + "     add                                     BOOLEAN,"
            + "     edit                                    BOOLEAN,"
            + "     view                                    BOOLEAN,"
            + "     delete                                  BOOLEAN,"
            + "     report                                  BOOLEAN )";

        // Lives in the super schema, which must already exist when this statement runs. id is
        // IDENTITY, so the database generates it. The trigger migration addresses this table only
        // through the SUPER. prefix.
        final String TBL_USER_SETTING = "CREATE TABLE IF NOT EXISTS super.tbl_user_setting ("
            + "     id                                      INTEGER IDENTITY,"
            + "     table_name                              VARCHAR(100),"
            + "     col_name                                VARCHAR(100),"
            + "     col_name_urdu                           VARCHAR(100),"
            + "     visible                                 BOOLEAN,"
            + "     width                                   DOUBLE,"
            + "     user_id                                 VARCHAR(100) )";

        // The 1.0.3 triggers fill this table. Each row gets a generated id, the operation, a
        // timestamp, the lower-case table name and the affected row's key. effected_row_id is
        // INTEGER to match the Int keys.
        final String TBL_SYNC_LOG = "CREATE TABLE IF NOT EXISTS tbl_sync_log ("
            + "     id                                      INTEGER IDENTITY PRIMARY KEY,"
            + "     update_time                             TIMESTAMP,"
            + "     effected_table_name                     VARCHAR(120),"
            + "     effected_row_id                         INTEGER,"
            + "     operation                               VARCHAR(30) )";
        
        // Creates the schema that holds tbl_user_setting.
        final String CREATE_CUSTOM_SCHEMA = "CREATE schema IF NOT EXISTS super";

        // One Statement carries every DDL string; it runs them in the order added.
        Statement stmt = cntxt.getConnection().createStatement();
        stmt.addBatch(TBL_ALERT);
        stmt.addBatch(TBL_BACKUP);
		stmt.addBatch(TBL_BANK_STATEMENT);
        stmt.addBatch(TBL_BANK);
        stmt.addBatch(TBL_CASH_REGISTER);
        stmt.addBatch(TBL_CATEGORY);
        stmt.addBatch(TBL_CUSTOMER);
        stmt.addBatch(TBL_CUSTOMER_LEDGER);
        stmt.addBatch(TBL_DELETE_HISTORY);
        stmt.addBatch(TBL_EXPENSE);
        stmt.addBatch(TBL_EXPENSE_CATEGORY);
        stmt.addBatch(TBL_REVENUE);
        stmt.addBatch(TBL_REVENUE_CATEGORY);
        stmt.addBatch(TBL_EXPIRE_PROJECT);
        stmt.addBatch(TBL_EXPIRY_ALERT);
        stmt.addBatch(TBL_STOCK);
        stmt.addBatch(TBL_PRODUCT);
        stmt.addBatch(TBL_PRICE_LIST);
        stmt.addBatch(TBL_STAFF);
        stmt.addBatch(TBL_SUB_CATEGORY);
        stmt.addBatch(TBL_SUPPLIER);
        stmt.addBatch(TBL_SUPPLIER_LEDGER);
        stmt.addBatch(TBL_TASK);
        stmt.addBatch(TBL_INVOICE);
        stmt.addBatch(TBL_INVOICE_DETAIL);
		stmt.addBatch(TBL_MEMORIZE_INVOICE);
        stmt.addBatch(TBL_MEMORIZE_INVOICE_DETAIL);
        stmt.addBatch(TBL_INVOICE_RETURN);
        stmt.addBatch(TBL_INVOICE_RETURN_DETAIL);
        stmt.addBatch(TBL_ORDER);
        stmt.addBatch(TBL_ORDER_DETAIL);
        stmt.addBatch(TBL_PURCHASE);
        stmt.addBatch(TBL_PURCHASE_DETAIL);
        stmt.addBatch(TBL_PURCHASE_RETURN);
        stmt.addBatch(TBL_PURCHASE_RETURN_DETAIL);
        stmt.addBatch(TBL_UOM);
        stmt.addBatch(TBL_SETTING);
        stmt.addBatch(TBL_USER);
        stmt.addBatch(TBL_MODULE);
        stmt.addBatch(TBL_USER_ROLE);
        // Must stay ahead of TBL_USER_SETTING. Moved after it, the CREATE TABLE would name a
        // schema that does not yet exist.
        stmt.addBatch(CREATE_CUSTOM_SCHEMA);
        stmt.addBatch(TBL_USER_SETTING);
        // The log table is queued last. Nothing else in this batch depends on it.
        stmt.addBatch(TBL_SYNC_LOG);
        
        // Runs all 43 statements. The returned update counts are not used.
        stmt.executeBatch();
    }
}
