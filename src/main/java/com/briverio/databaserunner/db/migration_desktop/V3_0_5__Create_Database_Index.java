/*
 * Adds primary keys on the id columns of tbl_user_role, tbl_module and tbl_user. It then creates
 * single-column indexes on columns such as names, phone numbers, barcodes, order and batch
 * numbers, and columns ending in _id across the sales, purchase, stock, ledger and bank tables.
 * The keys run one by one with executeUpdate. The indexes are queued on the statement field and
 * sent in a single executeBatch at the end. Flyway runs it after V3_0_4_1, which renumbers
 * tbl_user_role ids before the key is added.
 */
package com.briverio.databaserunner.db.migration_desktop;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_5__Create_Database_Index extends BaseJavaMigration {

    /**
     * Only migrate uses this field. It holds every queued CREATE INDEX until the final
     * executeBatch, so none of these indexes exists before that call.
     */
    private Statement statement;

    /**
     * migrate takes its connection from the Flyway context for both the key statements and the
     * index batch.
     */
    public void migrate(Context context) throws Exception {

        PreparedStatement userRolePrimaryKey;
        // A PRIMARY KEY needs unique, non-null ids, so any duplicate or null id left in
        // tbl_user_role makes this throw and stops migrate before the other keys and all the
        // indexes.
        userRolePrimaryKey = context.getConnection().prepareStatement("ALTER TABLE tbl_user_role ADD CONSTRAINT tbl_user_role_pk PRIMARY KEY (id);");
        userRolePrimaryKey.executeUpdate();

        PreparedStatement modulePrimaryKey;
        // Each key statement runs immediately, so a failure on tbl_module comes after the
        // tbl_user_role key has already executed.
        modulePrimaryKey = context.getConnection().prepareStatement("ALTER TABLE tbl_module ADD CONSTRAINT tbl_module_pk PRIMARY KEY (id);");
        modulePrimaryKey.executeUpdate();

        PreparedStatement userPrimaryKey;
        // These three tables are the only ones given primary keys here; the rest receive plain
        // indexes only.
        userPrimaryKey = context.getConnection().prepareStatement("ALTER TABLE tbl_user ADD CONSTRAINT tbl_user_pk PRIMARY KEY (id);");
        userPrimaryKey.executeUpdate();

        //-------------- user role -------
        statement = context.getConnection().createStatement();
        // Index names are built from the table name, then the column name, then _idx.
        statement.addBatch("CREATE INDEX tbl_user_role_user_id_idx ON tbl_user_role (user_id);");
        // user_id and module_name are the same columns V3_0_4_1 matches on when it renumbers.
        statement.addBatch("CREATE INDEX tbl_user_role_module_name_idx ON tbl_user_role (module_name);");
        //-------------- ends user role -------

        //-------------- uom category -------//
        statement.addBatch("CREATE INDEX tbl_uom_category_name_idx ON tbl_uom (category_name);");
        //-------------- ends uom category -------//

        //--------------------task-------------------//
        statement.addBatch("CREATE INDEX tbl_task_asignby_id_idx ON tbl_task (asignby_id);");
        // The indexes are separate single-column ones, so asignby_id and asignto_id are each
        // indexed on their own.
        statement.addBatch("CREATE INDEX tbl_task_asignto_id_idx ON tbl_task (asignto_id);");
        //--------------------ends task-------------------//

        //-------------- supplier ledger -------//
        statement.addBatch("CREATE INDEX tbl_supplier_ledger_supplier_id_idx ON tbl_supplier_ledger (supplier_id);");
        // ids is a separate column from id. Supplier ledger, stock, product, customer ledger, cash
        // register and bank statement each get an index on it.
        statement.addBatch("CREATE INDEX tbl_supplier_ledger_ids_idx ON tbl_supplier_ledger (ids);");
        //-------------- ends supplier ledger ---//

        //-------------- supplier -------//
        statement.addBatch("CREATE INDEX tbl_supplier_name_idx ON tbl_supplier (name);");
        // Supplier name and phone_no are indexed separately, in the same way as tbl_customer name
        // and phone.
        statement.addBatch("CREATE INDEX tbl_supplier_phone_no_idx ON tbl_supplier (phone_no);");
        //------------- ends supplier ---------//

        //-------------- sub category -------//
        statement.addBatch("CREATE INDEX tbl_sub_category_name_idx ON tbl_sub_category (name);");
        //------------- ends sub category ---------//

        //-------------- stock -------//
        statement.addBatch("CREATE INDEX tbl_stock_batch_no_idx ON tbl_stock (batch_no);");
        // tbl_stock gets batch_no and ids here, and product_id is left out because V3_0_3 already
        // indexes it.
        statement.addBatch("CREATE INDEX tbl_stock_ids_idx ON tbl_stock (ids);");
        //------------- ends stock ---------//

        //-------------- staff -------//
        statement.addBatch("CREATE INDEX tbl_staff_name_idx ON tbl_staff (name);");
        //-------------- ends staff ---------//

        //-------------- revenue category -------//
        statement.addBatch("CREATE INDEX tbl_revenue_category_category_name_idx ON tbl_revenue_category (category_name);");
        // From here the indexes are on tbl_revenue, not tbl_revenue_category. Both tables get a
        // category_name index, as tbl_expense_category and tbl_expense do below.
        statement.addBatch("CREATE INDEX tbl_revenue_category_name_idx ON tbl_revenue (category_name);");
        statement.addBatch("CREATE INDEX tbl_revenue_revenue_by_id_idx ON tbl_revenue (revenue_by_id);");
        // bank_name is indexed on revenue, expense, purchase, purchase return, order, memorize
        // invoice and bank statement, and on tbl_bank itself. tbl_invoice indexes bank_id instead.
        statement.addBatch("CREATE INDEX tbl_revenue_bank_name_idx ON tbl_revenue (bank_name);");
        //-------------- ends revenue category -------//

        //------------- purchase return detail -----------//
        statement.addBatch("CREATE INDEX tbl_purchase_return_detail_product_id_idx ON tbl_purchase_return_detail (product_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_return_detail_purchase_id_idx ON tbl_purchase_return_detail (purchase_id);");
        // batch_no is indexed on the purchase, purchase return, invoice, invoice return and
        // memorize invoice detail tables, and on tbl_stock and tbl_price_list. The V3_0_7 price
        // lookup filters tbl_stock on batch_no together with product_id.
        statement.addBatch("CREATE INDEX tbl_purchase_return_detail_batch_no_idx ON tbl_purchase_return_detail (batch_no);");
        //------------ ends purchase return detail ---------//

        //----------------- peruchase return ---------------//
        statement.addBatch("CREATE INDEX tbl_purchase_return_order_no_idx ON tbl_purchase_return (order_no);");
        statement.addBatch("CREATE INDEX tbl_purchase_return_supplier_id_idx ON tbl_purchase_return (supplier_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_return_bank_name_idx ON tbl_purchase_return (bank_name);");
        //-------------- ends puchase return ---------//

        //---------------- purchase detail ---------//
        statement.addBatch("CREATE INDEX tbl_purchase_detail_order_no_idx ON tbl_purchase_detail (order_no);");
        // Purchase detail indexes both order_no and purchase_id, while tbl_purchase_return_detail
        // indexes purchase_id but not order_no.
        statement.addBatch("CREATE INDEX tbl_purchase_detail_product_id_idx ON tbl_purchase_detail (product_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_detail_purchase_id_idx ON tbl_purchase_detail (purchase_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_detail_batch_no_idx ON tbl_purchase_detail (batch_no);");
        //---------------- ends purchase detail ---------//

        //---------------- purchase --------//
        statement.addBatch("CREATE INDEX tbl_purchase_order_no_idx ON tbl_purchase (order_no);");
        statement.addBatch("CREATE INDEX tbl_purchase_supplier_id_idx ON tbl_purchase (supplier_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_bank_name_idx ON tbl_purchase (bank_name);");
        //------------ ends purchase ---------//

        //------------ product ----------------//
        statement.addBatch("CREATE INDEX tbl_product_p_name_idx ON tbl_product (p_name);");
        statement.addBatch("CREATE INDEX tbl_product_barcode_idx ON tbl_product (barcode);");
        statement.addBatch("CREATE INDEX tbl_product_product_type_idx ON tbl_product (product_type);");
        statement.addBatch("CREATE INDEX tbl_product_ids_idx ON tbl_product (ids);");
        //----------- ends product ------------//

        //------------ price list----------------//
        statement.addBatch("CREATE INDEX tbl_price_list_p_id_idx ON tbl_price_list (p_id);");
        // tbl_price_list names its product column p_id, like tbl_memorize_invoice_detail, where
        // the other tables use product_id.
        statement.addBatch("CREATE INDEX tbl_price_list_batch_no_idx ON tbl_price_list (batch_no);");
        //----------- ends price list ------------//

        //---------------- orderh detail -------------//
        statement.addBatch("CREATE INDEX tbl_order_detail_order_no_idx ON tbl_order_detail (order_no);");
        // tbl_order_detail gets order_no and product_id only, with no batch_no index, unlike the
        // other detail tables.
        statement.addBatch("CREATE INDEX tbl_order_detail_product_id_idx ON tbl_order_detail (product_id);");
        //---------------- ends order detail -------------//

        //--------------------- order ----------//
        statement.addBatch("CREATE INDEX tbl_order_order_no_idx ON tbl_order (order_no);");
        // tbl_order is indexed on supplier_id, as tbl_purchase and tbl_purchase_return are.
        statement.addBatch("CREATE INDEX tbl_order_supplier_id_idx ON tbl_order (supplier_id);");
        statement.addBatch("CREATE INDEX tbl_order_bank_name_idx ON tbl_order (bank_name);");
        //------------------ ends order ---------//

        //---------------- momrize invoice detail---------//
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_detail_id_idx ON tbl_memorize_invoice_detail (id);");
        // id on both memorize invoice detail and invoice detail gets a plain index, not the
        // primary key given to the three tables at the top.
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_detail_p_id_idx ON tbl_memorize_invoice_detail (p_id);");
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_detail_batch_no_idx ON tbl_memorize_invoice_detail (batch_no);");
        //---------------- ends momrize invoice detail---------//

        //----------------- memorize invoice -----------//
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_customer_idx ON tbl_memorize_invoice (customer);");
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_sales_man_id_idx ON tbl_memorize_invoice (sales_man_id);");
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_bank_name_idx ON tbl_memorize_invoice (bank_name);");
        // Memorize invoice also indexes invoice_id, like tbl_invoice_return and
        // tbl_invoice_return_detail.
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_invoice_id_idx ON tbl_memorize_invoice (invoice_id);");
        //-----------------ends memorize invoice -----------//

        //------------------- iinvoice return detail -----------//
        statement.addBatch("CREATE INDEX tbl_invoice_return_detail_invoice_id_idx ON tbl_invoice_return_detail (invoice_id);");
        statement.addBatch("CREATE INDEX tbl_invoice_return_detail_batch_no_idx ON tbl_invoice_return_detail (batch_no);");
        statement.addBatch("CREATE INDEX tbl_invoice_return_detail_product_id_idx ON tbl_invoice_return_detail (product_id);");
        //--------------------- ends invoice return detail -----------------//

        //----------------------- iinvoice return ------------//
        statement.addBatch("CREATE INDEX tbl_invoice_return_invoice_id_idx ON tbl_invoice_return (invoice_id);");
        statement.addBatch("CREATE INDEX tbl_invoice_return_customer_idx ON tbl_invoice_return (customer);");
        // The customer column is indexed on invoice, invoice return and memorize invoice, while
        // tbl_customer_ledger uses customer_id.
        statement.addBatch("CREATE INDEX tbl_invoice_return_sales_man_id_idx ON tbl_invoice_return (sales_man_id);");
        //------------------ ends invoice return ------------------//

        //----------------- iviice deyai l ------------//
        statement.addBatch("CREATE INDEX tbl_invoice_detail_id_idx ON tbl_invoice_detail (id);");
        statement.addBatch("CREATE INDEX tbl_invoice_detail_batch_no_idx ON tbl_invoice_detail (batch_no);");
        statement.addBatch("CREATE INDEX tbl_invoice_detail_product_id_idx ON tbl_invoice_detail (product_id);");
        //----------------- ends invoice detail -------//

        //----------------- invoice -------------//
        statement.addBatch("CREATE INDEX tbl_invoice_customer_idx ON tbl_invoice (customer);");
        statement.addBatch("CREATE INDEX tbl_invoice_sales_man_id_idx ON tbl_invoice (sales_man_id);");
        statement.addBatch("CREATE INDEX tbl_invoice_bank_id_idx ON tbl_invoice (bank_id);");
        //--------------- ends invoice ---------//

        //--------------- expense category ----------//
        statement.addBatch("CREATE INDEX tbl_expense_category_category_name_idx ON tbl_expense_category (category_name);");
        statement.addBatch("CREATE INDEX tbl_expense_category_name_idx ON tbl_expense (category_name);");
        // tbl_expense mirrors tbl_revenue, with indexes on category_name, its *_by_id column and
        // bank_name.
        statement.addBatch("CREATE INDEX tbl_expense_expense_by_id_idx ON tbl_expense (expense_by_id);");
        statement.addBatch("CREATE INDEX tbl_expense_bank_name_idx ON tbl_expense (bank_name);");
        //------------ ends expense categorory ---------//

        //-------------- customer --------//
        statement.addBatch("CREATE INDEX tbl_customer_name_idx ON tbl_customer (name);");
        statement.addBatch("CREATE INDEX tbl_customer_phone_idx ON tbl_customer (phone);");
        statement.addBatch("CREATE INDEX tbl_customer_area_idx ON tbl_customer (area);");
        //-------------- ends customer --------//

        //------------- customer ldeger ---------//
        statement.addBatch("CREATE INDEX tbl_customer_ledger_customer_id_idx ON tbl_customer_ledger (customer_id);");
        // Customer ledger and supplier ledger both index their owner id column and ids.
        statement.addBatch("CREATE INDEX tbl_customer_ledger_ids_idx ON tbl_customer_ledger (ids);");
        //------------ ends customer ledger ---------//

        //--------------- category ------------//
        statement.addBatch("CREATE INDEX tbl_category_category_name_idx ON tbl_category (category_name);");
        //------------- ends category -------------//

        //-------------- cash registrr -------------//
        statement.addBatch("CREATE INDEX tbl_cash_register_ids_idx ON tbl_cash_register (ids);");
        //------------- ends cash register -------//

        //-------------- bank -----------//
        statement.addBatch("CREATE INDEX tbl_bank_bank_name_idx ON tbl_bank (bank_name);");
        statement.addBatch("CREATE INDEX tbl_bank_address_idx ON tbl_bank (address);");
        //------------- ends bank-------------//

        //-------------- bank rtateemnt -----------//
        statement.addBatch("CREATE INDEX tbl_bank_statement_ids_idx ON tbl_bank_statement (ids);");
        // This is the last queued index. The executeBatch below sends them all at once, and a
        // failure there throws from migrate. Whether later statements in the batch still run
        // depends on the JDBC driver.
        statement.addBatch("CREATE INDEX tbl_bank_statement_bank_name_idx ON tbl_bank_statement (bank_name);");
        //-------------- ends bank statement -------------------//

        statement.executeBatch();
    }
}
