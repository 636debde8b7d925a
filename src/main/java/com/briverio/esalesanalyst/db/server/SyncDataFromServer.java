/*
 * Pulls changes recorded in the remote MariaDB tbl_sync_log into the local HSQLDB copy, once, when
 * the class is constructed. The local tbl_sync_log keeps the highest remote log id already
 * applied. syncData reads that id, asks MariaDB for the newer log rows grouped into consecutive
 * runs of the same table and operation, and replays each run as a JDBC batch of inserts, updates
 * or deletes on one HSQLDB connection with auto-commit off. Each run is committed on its own and
 * the stored id then moves to that run's max_row_id, so a later failure rolls back only the
 * current run. The private builders produce the SQL text those batches use.
 */
package com.briverio.esalesanalyst.db.server;

import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyncDataFromServer {
    /**
     * Supplies the login business name that selects the remote schema dbesalesanalyst_<name> for
     * column lookups, and is handed to both connection wrappers.
     */
    private final Model model;  
    private final DbConnection dbCon; // Local Database (HSQLDB)
    private final ConnectionMaria dbConMaria; // Remote Database (MariaDB)
       
    public SyncDataFromServer(Model model) throws SQLException {
        this.model = model;
        dbCon = new DbConnection(model);
        dbConMaria = new ConnectionMaria(model);
        // The sync runs inside the constructor, so creating an instance performs it. syncData
        // catches and logs its own SQLExceptions, so the declared throws can only come from the
        // two connection wrapper constructors.
        syncData();
    }

    // Method to sync the data effected from logs
    private void syncData() {
        try {
            // Retrieve last updated id from HSQLDB
            int id = 0;
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MAX(last_updated_id) AS id FROM tbl_sync_log");
                if(rs.next()) {
                    // MAX over an empty table yields SQL NULL, which getInt reports as 0, so a
                    // first run replays every remote log entry.
                    id = rs.getInt("id");
                }
            } catch (SQLException ex) {
                // A failure here is only logged; id stays 0 and the sync continues from the start
                // of the remote log.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }            

            // Do the sync stuff
            java.sql.Connection hsqlCon = dbCon.getConnection();
            // With auto-commit off, each run's deletes and batch form one transaction, committed
            // once the batch has executed or rolled back by the outer catch.
            hsqlCon.setAutoCommit(false);

            PreparedStatement pStmt = null;
            int tableLogId = 0;

            try (java.sql.Connection con = dbConMaria.getConnection();) {
                // Sql Query to get the log grouped result data
                String qry = "SELECT effected_table_name, min(id) min_row_id, max(id) max_row_id, (max(id) - min(id) + 1) row_count, operation FROM ("
                + "   SELECT *, @groupNumber := if(@prev_effectedTableName != effected_table_name or @prev_operation != operation, @groupNumber + 1, @groupNumber) as gn, "
                + "    @prev_effectedTableName := effected_table_name, @prev_operation := operation"
                + "   FROM tbl_sync_log, ("
                + "     select @groupNumber := 0, @prev_effectedTableName := null, @prev_status := null"
                + "   ) var_init_subquery"
                + " ) tsl"
                + " WHERE id > " + id
                + " GROUP BY gn, effected_table_name, operation"
                + " ORDER BY min(id);";

                // The user variables number consecutive log rows: gn increases whenever the table
                // name or operation differs from the previous row. Log ids 5 and 6 inserting into
                // A, 7 updating A and 8 inserting into A give the runs 5-6, 7 and 8. Grouping by
                // gn yields one row per run with its min and max log id, and ordering by min(id)
                // replays the runs in log order.
                ResultSet rs = dbConMaria.csExecuteQuery(con, qry);        
                while (rs.next()) {
                    // Retrieve sync log table data through a ResultSet
                    String tableName = rs.getString("effected_table_name");
                    // Stays false when a run finds no rows; then no batch runs and nothing is
                    // committed, though the stored id below still advances.
                    boolean isDataExists = false; // Data handing flag

                    // Handling the data
                    switch(rs.getString("operation")) {
                        // Inserts first load the remote table's lowercase column names, excluding
                        // SYNC_FIRST and SERIAL_CODE, so the HSQLDB statement lists exactly the
                        // columns copied from each row. Operation strings matching no case leave
                        // isDataExists false, and the run is only stepped past.
                        case "insert":
                            int totalColumns = 0;
                            ArrayList<String> colNames = new ArrayList<>();

                            try (java.sql.Connection con1 = dbConMaria.getConnection();) {
                                String qryGetCols = "SELECT LOWER(column_name) AS column_name FROM information_schema.columns WHERE table_schema = 'dbesalesanalyst_" + model.getLoginBusinessName() + "' AND table_name = '" + tableName + "' AND column_name != 'SYNC_FIRST' AND column_name != 'SERIAL_CODE' ORDER BY table_name";
                                ResultSet rsCols = dbConMaria.csExecuteQuery(con1, qryGetCols);

                                while(rsCols.next()) {
                                    colNames.add(rsCols.getString("column_name"));
                                    ++totalColumns;
                                }
                            }

                            // The column list and the placeholder count both come from colNames,
                            // so placeholder i always receives colNames.get(i), whatever order the
                            // lookup returns. Columns id and name give INSERT INTO t (id,name)
                            // VALUES (?,?).
                            String qryInsertBatch = getInsertQry(tableName, getColumns(colNames), getPlaceholders(totalColumns));
                            pStmt = hsqlCon.prepareStatement(qryInsertBatch);
                            // A row the phone already holds (tbl_module 20 of its own migrations) is replaced
                            PreparedStatement pStmtDelete = hsqlCon.prepareStatement(getDeleteQry(tableName, "id"));
                            
                            try (java.sql.Connection con1 = dbConMaria.getConnection();) {
                                // The log rows in this run's id range name the affected row ids,
                                // and the remote table's current rows with those ids are fetched,
                                // so an insert copies the row as it is now rather than as it was
                                // when logged.
                                String qryGetData = "SELECT * FROM " + tableName + " WHERE id IN ("
                                + "   SELECT effected_row_id FROM tbl_sync_log"
                                + "   WHERE effected_table_name = '" + tableName + "'"
                                + "   AND id >= " + rs.getInt("min_row_id")
                                + "   AND id <= " + rs.getInt("max_row_id") + " )";

                                ResultSet rs1 = dbConMaria.csExecuteQuery(con1, qryGetData);

                                while (rs1.next()) {         
                                    // For clearing prepared statement values
                                    if (!rs1.isFirst()) {
                                        pStmt.clearParameters();
                                    }

                                    int parameterIndex;

                                    for (int i = 0; i < totalColumns; i++) {
                                        // 0 + 1 -> 1, 1 + 1 -> 2, 2 + 1 -> 3
                                        parameterIndex = i + 1;
                                        pStmt.setObject(parameterIndex, rs1.getObject(colNames.get(i)));
                                    }
                                    // Each row's delete executes immediately while its insert
                                    // waits in the batch, so every delete for the run happens
                                    // before any insert, all inside the uncommitted transaction.
                                    pStmtDelete.setInt(1, rs1.getInt("id"));
                                    pStmtDelete.executeUpdate();
                                    
                                    pStmt.addBatch();
                                    isDataExists = true;
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                // Rethrowing sends control to the outer catch, which rolls back
                                // the uncommitted run and ends the loop over runs.
                                throw ex;
                            }            
                        break;

                        case "update":
                            int totalColumnsUpdate = 0;
                            ArrayList<String> colNamesUpdate = new ArrayList<>();

                            try (java.sql.Connection con1 = dbConMaria.getConnection();) {
                                String qryGetCols = "SELECT LOWER(column_name) AS column_name FROM information_schema.columns WHERE table_schema = 'dbesalesanalyst_" + model.getLoginBusinessName() + "' AND table_name = '" + tableName + "' AND column_name != 'SYNC_FIRST' AND column_name != 'SERIAL_CODE' ORDER BY table_name";
                                ResultSet rsCols = dbConMaria.csExecuteQuery(con1, qryGetCols);

                                while(rsCols.next()) {
                                    colNamesUpdate.add(rsCols.getString("column_name"));
                                    ++totalColumnsUpdate;
                                }
                            }

                            // Updates use the same column lookup but set every column and bind the
                            // id last. Columns id and name give UPDATE t SET id=?,name=? WHERE
                            // id=?.
                            String qryUpdateBatch = getUpdateQry(tableName, getColumnsParms(colNamesUpdate));
                            pStmt = hsqlCon.prepareStatement(qryUpdateBatch);

                            try (java.sql.Connection con1 = dbConMaria.getConnection();) {
                                String qryGetData = "SELECT * FROM " + tableName + " WHERE id IN ("
                                + "   SELECT effected_row_id FROM tbl_sync_log"
                                + "   WHERE effected_table_name = '" + tableName + "'"
                                + "   AND id >= " + rs.getInt("min_row_id")
                                + "   AND id <= " + rs.getInt("max_row_id") + " )";

                                ResultSet rs1 = dbConMaria.csExecuteQuery(con1, qryGetData);

                                while (rs1.next()) {
                                    // For clearing prepared statement values
                                    if (!rs1.isFirst()) {
                                        pStmt.clearParameters();
                                    }

                                    // Accept the parameter values
                                    int parameterIndex = 0;

                                    for (int i = 0; i < totalColumnsUpdate; i++) {
                                        // 0 + 1 -> 1, 1 + 1 -> 2, 2 + 1 -> 3
                                        parameterIndex = i + 1;
                                        pStmt.setObject(parameterIndex, rs1.getObject(colNamesUpdate.get(i)));
                                    }

                                    // parameterIndex ends at the column count, so with two columns
                                    // the WHERE id takes parameter 3; with no columns it stays 0
                                    // and the id binds to parameter 1.
                                    pStmt.setObject(parameterIndex + 1, rs1.getInt("id")); // Where clause
                                    pStmt.addBatch();
                                    isDataExists = true;
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                throw ex;
                            }            
                        break;

                        case "delete":
                            String qryDeleteBatch = getDeleteQry(tableName, "id");
                            pStmt = hsqlCon.prepareStatement(qryDeleteBatch);

                            try (java.sql.Connection con1 = dbConMaria.getConnection();) {
                                // Deletes need only the logged row ids, since the remote row may
                                // no longer exist; each id becomes one batched DELETE.
                                String qryGetData = "SELECT effected_row_id AS id FROM tbl_sync_log WHERE effected_table_name = '" + tableName + "' AND id >= " + rs.getInt("min_row_id") + " AND id <= " + rs.getInt("max_row_id");
                                ResultSet rs1 = dbConMaria.csExecuteQuery(con1, qryGetData);

                                while (rs1.next()) {
                                    // For clearing prepared statement values
                                    if (!rs1.isFirst()) {
                                        pStmt.clearParameters();
                                    }

                                    // Accept the parameter values
                                    int parameterIndex = 1;
                                    pStmt.setInt(parameterIndex, rs1.getInt("id"));
                                    pStmt.addBatch();
                                    isDataExists = true;
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                throw ex;
                            }
                        break;
                    }

                    if (isDataExists) {
                        pStmt.clearParameters();
                        // The whole run is applied in one executeBatch and made durable by the
                        // commit that follows, before the next run starts.
                        pStmt.executeBatch();
                        hsqlCon.commit();
                    }

                    // Update the last updated log id in local database
                    tableLogId = rs.getInt("max_row_id");

                    // The local log is emptied and refilled with one row holding this run's
                    // max_row_id, so the next sync's MAX(last_updated_id) resumes after it.
                    if (tableLogId > 0) {
                        // Clear the logs
                        clearLogTable();

                        // Insert into sync table log
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_sync_log (last_updated_id) VALUES (?)");
                        ps.setInt(1, tableLogId);
                        ps.executeUpdate();
                        // dbCon.prepareStatement hands back a statement whose connection must be
                        // closed here; the same is done in clearLogTable.
                        ps.getConnection().close();
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                hsqlCon.rollback();
            }
            // Reached after the loop ends or after a successful rollback; auto-commit is restored
            // before the connection is closed.
            hsqlCon.setAutoCommit(true);
            hsqlCon.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    // Method to create a comma separated column list from an array list
    private String getColumns(ArrayList<String> columns) 
    {
        // Joins names with commas, so [id, name] gives id,name. The comma check relies on indexOf,
        // so it assumes the names are distinct.
        StringBuilder colParms = new StringBuilder();
        
        for(String column: columns) 
        {
            colParms.append(column);
            
            if (columns.indexOf(column) + 1 != columns.size()) {
                colParms.append(",");
            }
        }
        
        return colParms.toString();
    }
    
    // Method to create dynamic value parameters from an array list
    private String getColumnsParms(ArrayList<String> columns) 
    {
        // Builds the SET list, so [id, name] gives id=?,name=?; like getColumns it relies on
        // distinct names for comma placement.
        StringBuilder colParms = new StringBuilder();
        
        for(String column: columns) 
        {
            colParms.append(column).append("=").append("?");

            if (columns.indexOf(column) + 1 != columns.size()) {
                colParms.append(",");
            }
        }
        
        return colParms.toString();
    }
    
    // Method to create dynamic parameter placeholders
    private String getPlaceholders(int placeholderCount) {
        // Wraps one ? per column in parentheses: a count of 3 gives (?,?,?) and 0 gives ().
        StringBuilder builder = new StringBuilder("(");
        
        for (int i = 0; i < placeholderCount; i++) {
            if (i != 0) {
                builder.append(",");
            }
            
            builder.append("?");
        }
        
        return builder.append(")").toString();
    }

    // Method to get insert query
    private String getInsertQry(String table, String columns, String values) throws SQLException {
        // Table and column names go into the text verbatim; only the row values are bound as
        // parameters.
        return String.format("INSERT INTO %s (%s) VALUES %s", table, columns, values);
    }

    // Method to get update query
    private String getUpdateQry(String table, String values) throws SQLException {
        // WHERE id=? is always the final parameter, bound after all SET values.
        return String.format("UPDATE %s SET %s WHERE id=?", table, values);
    }

    // Method to get delete query
    private String getDeleteQry(String tableName, String colName) throws SQLException {
        // Builds a single-parameter delete, e.g. table t and column id give DELETE FROM t WHERE
        // id=?.
        return "DELETE FROM " + tableName + " WHERE " + colName + "=?";
    }

    // Method to clear log data after successfully synced the data
    private void clearLogTable() {
        PreparedStatement ps;

        try {
            // Removes every local log row so the table keeps only the id inserted right after; a
            // failure is logged, not raised, so that insert still runs.
            ps = dbCon.prepareStatement("DELETE FROM tbl_sync_log");
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
