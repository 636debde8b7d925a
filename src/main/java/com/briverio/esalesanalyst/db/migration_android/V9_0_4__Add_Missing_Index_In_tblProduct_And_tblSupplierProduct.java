package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Added Index: <br> tbl_product : category <br>
 * tbl_product : sub_category  <br>
 * tbl_product : uom <br>
 * tbl_supplier_product : supplier_id <br>
 * tbl_supplier_product : product_id <br>
 * Dropped Index :  tbl_supplier_product : id
 */
public class V9_0_4__Add_Missing_Index_In_tblProduct_And_tblSupplierProduct extends BaseJavaMigration {
	/**
	 * Indexes the lookup columns on the product and supplier-product tables, and drops the old id
	 * index on tbl_supplier_product.
	 */
	private Statement stmt;

	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();

		//Adding Index in tble tbl_product
		stmt.addBatch("CREATE INDEX tbl_product_category_idx ON tbl_product (category)");
		// CREATE INDEX has no IF NOT EXISTS here, so the migration fails if any of these index
		// names is already present.
		stmt.addBatch("CREATE INDEX tbl_product_sub_category_idx ON tbl_product (sub_category)");
		stmt.addBatch("CREATE INDEX tbl_product_uom_idx ON tbl_product (uom)");

		//Adding Index in table tbl_supplier_product
		stmt.addBatch("CREATE INDEX tbl_supplier_product_supplier_id_idx ON tbl_supplier_product (supplier_id)");
		stmt.addBatch("CREATE INDEX tbl_supplier_product_product_id_idx ON tbl_supplier_product (product_id)");
		// The DROP has no IF EXISTS, so the whole batch fails if this index is missing.
		stmt.addBatch("DROP INDEX tbl_supplier_product_id_idx");

		//Executing all the index queries.
		stmt.executeBatch();

	}
}
