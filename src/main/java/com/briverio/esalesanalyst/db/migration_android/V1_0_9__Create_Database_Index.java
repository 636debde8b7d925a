/*
 * Adds primary keys on id to tbl_user_role, tbl_module and tbl_user, then creates plain indexes on
 * the lookup and join columns of the business tables. Each primary key ALTER runs immediately in
 * its own PreparedStatement, so a later key is only attempted once the earlier one has succeeded.
 * The indexes are all queued on the statement field and sent in one executeBatch at the end. The
 * index names carry no IF NOT EXISTS, so none of them may already exist when this runs.
 */
package com.briverio.esalesanalyst.db.migration_android;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_0_9__Create_Database_Index extends BaseJavaMigration {

    /**
     * Holds the batch of CREATE INDEX statements; migrate assigns it just before the first
     * addBatch.
     */
    private Statement statement;

    @Override
    public void migrate(Context context) throws Exception {
        //Add Primary Key
        PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE tbl_user_role ADD CONSTRAINT tbl_user_role_pk PRIMARY KEY (id);");
        // Adding the key requires every existing id in tbl_user_role to be non-null and distinct,
        // or the ALTER fails before any index is queued.
        ps.executeUpdate();        
        
        PreparedStatement ps1 = context.getConnection().prepareStatement("ALTER TABLE tbl_module ADD CONSTRAINT tbl_module_pk PRIMARY KEY (id);");
        ps1.executeUpdate();
        
        PreparedStatement ps2 = context.getConnection().prepareStatement("ALTER TABLE tbl_user ADD CONSTRAINT tbl_user_pk PRIMARY KEY (id);");
        ps2.executeUpdate();
        
        //Create Index
        statement = context.getConnection().createStatement();
        
        // Names follow table_column_idx, e.g. tbl_user_role with user_id gives
        // tbl_user_role_user_id_idx; the two tbl_user_role indexes serve lookups by user_id and by
        // module_name.
        statement.addBatch("CREATE INDEX tbl_user_role_user_id_idx ON tbl_user_role (user_id);");
        statement.addBatch("CREATE INDEX tbl_user_role_module_name_idx ON tbl_user_role (module_name);");
        statement.addBatch("CREATE INDEX tbl_uom_category_name_idx ON tbl_uom (category_name);");
        // asignby_id and asignto_id each get their own single-column index rather than one
        // composite, so a filter on either column alone can use an index.
        statement.addBatch("CREATE INDEX tbl_task_asignby_id_idx ON tbl_task (asignby_id);");
        statement.addBatch("CREATE INDEX tbl_task_asignto_id_idx ON tbl_task (asignto_id);");               
        statement.addBatch("CREATE INDEX tbl_supplier_ledger_supplier_id_idx ON tbl_supplier_ledger (supplier_id);");
        // The ids column is indexed here and likewise on tbl_stock, tbl_product,
        // tbl_customer_ledger, tbl_cash_register and tbl_bank_statement.
        statement.addBatch("CREATE INDEX tbl_supplier_ledger_ids_idx ON tbl_supplier_ledger (ids);"); 
        // These index the supplier search columns name and phone_no; tbl_customer gets the
        // matching name and phone indexes further down.
        statement.addBatch("CREATE INDEX tbl_supplier_name_idx ON tbl_supplier (name);");
        statement.addBatch("CREATE INDEX tbl_supplier_phone_no_idx ON tbl_supplier (phone_no);");                
        statement.addBatch("CREATE INDEX tbl_sub_category_name_idx ON tbl_sub_category (name);");                        
        // tbl_stock gains batch_no and ids here; its product_id index already exists from V1_0_7
        // as idx_product_id.
        statement.addBatch("CREATE INDEX tbl_stock_batch_no_idx ON tbl_stock (batch_no);");
        statement.addBatch("CREATE INDEX tbl_stock_ids_idx ON tbl_stock (ids);");
        statement.addBatch("CREATE INDEX tbl_staff_name_idx ON tbl_staff (name);");                
        statement.addBatch("CREATE INDEX tbl_revenue_category_category_name_idx ON tbl_revenue_category (category_name);");
        // This index is named tbl_revenue_category_name_idx although it lies on tbl_revenue, which
        // keeps it distinct from the tbl_revenue_category index above; the expense tables repeat
        // this pattern.
        statement.addBatch("CREATE INDEX tbl_revenue_category_name_idx ON tbl_revenue (category_name);");
        statement.addBatch("CREATE INDEX tbl_revenue_revenue_by_id_idx ON tbl_revenue (revenue_by_id);");
        statement.addBatch("CREATE INDEX tbl_revenue_bank_name_idx ON tbl_revenue (bank_name);");                
        // Return detail rows are indexed by product_id, purchase_id and batch_no, the same three
        // keys used on tbl_purchase_detail below alongside order_no.
        statement.addBatch("CREATE INDEX tbl_purchase_return_detail_product_id_idx ON tbl_purchase_return_detail (product_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_return_detail_purchase_id_idx ON tbl_purchase_return_detail (purchase_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_return_detail_batch_no_idx ON tbl_purchase_return_detail (batch_no);");
        // tbl_purchase_return, tbl_purchase and tbl_order each index order_no, supplier_id and
        // bank_name.
        statement.addBatch("CREATE INDEX tbl_purchase_return_order_no_idx ON tbl_purchase_return (order_no);");
        statement.addBatch("CREATE INDEX tbl_purchase_return_supplier_id_idx ON tbl_purchase_return (supplier_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_return_bank_name_idx ON tbl_purchase_return (bank_name);");        
        statement.addBatch("CREATE INDEX tbl_purchase_detail_order_no_idx ON tbl_purchase_detail (order_no);");
        statement.addBatch("CREATE INDEX tbl_purchase_detail_product_id_idx ON tbl_purchase_detail (product_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_detail_purchase_id_idx ON tbl_purchase_detail (purchase_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_detail_batch_no_idx ON tbl_purchase_detail (batch_no);");
        statement.addBatch("CREATE INDEX tbl_purchase_order_no_idx ON tbl_purchase (order_no);");
        statement.addBatch("CREATE INDEX tbl_purchase_supplier_id_idx ON tbl_purchase (supplier_id);");
        statement.addBatch("CREATE INDEX tbl_purchase_bank_name_idx ON tbl_purchase (bank_name);");                
        // Products are indexed by p_name, barcode, product_type and ids; tbl_price_list below is
        // indexed on p_id and batch_no.
        statement.addBatch("CREATE INDEX tbl_product_p_name_idx ON tbl_product (p_name);");
        statement.addBatch("CREATE INDEX tbl_product_barcode_idx ON tbl_product (barcode);");
        statement.addBatch("CREATE INDEX tbl_product_product_type_idx ON tbl_product (product_type);");
        statement.addBatch("CREATE INDEX tbl_product_ids_idx ON tbl_product (ids);");
        statement.addBatch("CREATE INDEX tbl_price_list_p_id_idx ON tbl_price_list (p_id);");
        statement.addBatch("CREATE INDEX tbl_price_list_batch_no_idx ON tbl_price_list (batch_no);");
        statement.addBatch("CREATE INDEX tbl_order_detail_order_no_idx ON tbl_order_detail (order_no);");
        statement.addBatch("CREATE INDEX tbl_order_detail_product_id_idx ON tbl_order_detail (product_id);");
        statement.addBatch("CREATE INDEX tbl_order_order_no_idx ON tbl_order (order_no);");
        statement.addBatch("CREATE INDEX tbl_order_supplier_id_idx ON tbl_order (supplier_id);");
        statement.addBatch("CREATE INDEX tbl_order_bank_name_idx ON tbl_order (bank_name);");                
        // At this version, id in tbl_memorize_invoice_detail is the column that V2_0_4 renames to
        // invoice_id, and p_id stays the product column.
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_detail_id_idx ON tbl_memorize_invoice_detail (id);");
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_detail_p_id_idx ON tbl_memorize_invoice_detail (p_id);");
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_detail_batch_no_idx ON tbl_memorize_invoice_detail (batch_no);");
        // Memorized invoices index customer, sales_man_id, bank_name and invoice_id;
        // tbl_invoice_return and tbl_invoice below also index customer and sales_man_id.
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_customer_idx ON tbl_memorize_invoice (customer);");
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_sales_man_id_idx ON tbl_memorize_invoice (sales_man_id);");        
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_bank_name_idx ON tbl_memorize_invoice (bank_name);");         
        statement.addBatch("CREATE INDEX tbl_memorize_invoice_invoice_id_idx ON tbl_memorize_invoice (invoice_id);");                  
        // Return detail rows index invoice_id, batch_no and product_id, mirroring
        // tbl_invoice_detail below, where the matching column is still called id.
        statement.addBatch("CREATE INDEX tbl_invoice_return_detail_invoice_id_idx ON tbl_invoice_return_detail (invoice_id);");
        statement.addBatch("CREATE INDEX tbl_invoice_return_detail_batch_no_idx ON tbl_invoice_return_detail (batch_no);");
        statement.addBatch("CREATE INDEX tbl_invoice_return_detail_product_id_idx ON tbl_invoice_return_detail (product_id);");
        statement.addBatch("CREATE INDEX tbl_invoice_return_invoice_id_idx ON tbl_invoice_return (invoice_id);");
        statement.addBatch("CREATE INDEX tbl_invoice_return_customer_idx ON tbl_invoice_return (customer);");
        statement.addBatch("CREATE INDEX tbl_invoice_return_sales_man_id_idx ON tbl_invoice_return (sales_man_id);");              
        // As with the memorized detail table, V2_0_4 renames this id to invoice_id, and p_key then
        // takes the name id.
        statement.addBatch("CREATE INDEX tbl_invoice_detail_id_idx ON tbl_invoice_detail (id);");
        statement.addBatch("CREATE INDEX tbl_invoice_detail_batch_no_idx ON tbl_invoice_detail (batch_no);");
        statement.addBatch("CREATE INDEX tbl_invoice_detail_product_id_idx ON tbl_invoice_detail (product_id);");
        statement.addBatch("CREATE INDEX tbl_invoice_customer_idx ON tbl_invoice (customer);");
        statement.addBatch("CREATE INDEX tbl_invoice_sales_man_id_idx ON tbl_invoice (sales_man_id);");                
        // tbl_invoice indexes bank_id, while the purchase, order, memorized invoice, expense and
        // revenue tables index bank_name.
        statement.addBatch("CREATE INDEX tbl_invoice_bank_id_idx ON tbl_invoice (bank_id);");        
        // This follows the same pairing as revenue: tbl_expense_category_name_idx below sits on
        // tbl_expense, not on tbl_expense_category.
        statement.addBatch("CREATE INDEX tbl_expense_category_category_name_idx ON tbl_expense_category (category_name);");
        statement.addBatch("CREATE INDEX tbl_expense_category_name_idx ON tbl_expense (category_name);");
        statement.addBatch("CREATE INDEX tbl_expense_expense_by_id_idx ON tbl_expense (expense_by_id);");
        statement.addBatch("CREATE INDEX tbl_expense_bank_name_idx ON tbl_expense (bank_name);");                
        statement.addBatch("CREATE INDEX tbl_customer_name_idx ON tbl_customer (name);");
        statement.addBatch("CREATE INDEX tbl_customer_phone_idx ON tbl_customer (phone);");
        statement.addBatch("CREATE INDEX tbl_customer_area_idx ON tbl_customer (area);");        
        statement.addBatch("CREATE INDEX tbl_customer_ledger_customer_id_idx ON tbl_customer_ledger (customer_id);");
        statement.addBatch("CREATE INDEX tbl_customer_ledger_ids_idx ON tbl_customer_ledger (ids);");        
        statement.addBatch("CREATE INDEX tbl_category_category_name_idx ON tbl_category (category_name);");        
        statement.addBatch("CREATE INDEX tbl_cash_register_ids_idx ON tbl_cash_register (ids);");        
        // tbl_bank indexes bank_name and address, and tbl_bank_statement below indexes bank_name,
        // the same column name the transaction tables carry.
        statement.addBatch("CREATE INDEX tbl_bank_bank_name_idx ON tbl_bank (bank_name);");
        statement.addBatch("CREATE INDEX tbl_bank_address_idx ON tbl_bank (address);");
        statement.addBatch("CREATE INDEX tbl_bank_statement_ids_idx ON tbl_bank_statement (ids);");        
        statement.addBatch("CREATE INDEX tbl_bank_statement_bank_name_idx ON tbl_bank_statement (bank_name);");

        // Sends all 75 queued CREATE INDEX statements in one call after the three primary keys are
        // in place; if any of them fails, executeBatch throws an exception, which propagates out
        // of migrate.
        statement.executeBatch();
    }

}
