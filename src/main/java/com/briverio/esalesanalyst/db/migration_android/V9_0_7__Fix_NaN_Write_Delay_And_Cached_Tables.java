package com.briverio.esalesanalyst.db.migration_android;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * These are HSQLDB settings for the whole database. They let DOUBLE columns store NaN, make every
 * commit write to disk at once, and move two tables to disk-backed storage.
 */
public class V9_0_7__Fix_NaN_Write_Delay_And_Cached_Tables extends BaseJavaMigration{
	private Statement stmt;
	
	@Override
	public void migrate(Context context) throws Exception {
		stmt = context.getConnection().createStatement();
		//Allow NaN doubles, write changes without delay and store the tables as cached tables
		stmt.addBatch("SET DATABASE SQL DOUBLE NAN TRUE");
		// A write delay of 0 trades write speed for not losing recent commits on a crash.
		stmt.addBatch("SET FILES WRITE DELAY 0");
		// Cached tables are kept on disk rather than fully in memory, which limits memory use as
		// these tables grow.
		stmt.addBatch("SET TABLE tbl_migrations TYPE CACHED");
		stmt.addBatch("SET TABLE tbl_sync_log TYPE CACHED");
		stmt.executeBatch();
	}
}
