package com.briverio.esalesanalyst.helper.table;

import com.github.kaiwinter.jfx.tablecolumn.filter.FilterSupport;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Persists per-user column order, visibility and width in tbl_user_setting, keyed by "<caller file
 * name>.<tableName>".
 */
public class TableSettingsManager {

    private final Model model;
    private final DbConnection dbCon;
    private final Trans hTrans;

    public TableSettingsManager(Model model) {
        this.model = model;
        dbCon = new DbConnection(model);
        hTrans = new Trans(model);
    }

    /**
     * A filter column gets one addFilter call for each of the two conditions below that holds. The
     * loop in the three-argument initialize may add another.
     */
    public void initialize(TableView<?> tableView, String tableName, List<TableColumn<?, ?>> initialColumns, List<TableColumn<?, ?>> filterColumns) {
        initialize(tableView, tableName, initialColumns);
        for (TableColumn column : filterColumns) {
            // Add filters using FilterSupport
            if (!Setting.ANDROID_RUN()) {
                FilterSupport.addFilter(column);
            }
            if (Setting.WEB_RUN) {
                FilterSupport.addFilter(column);
            }
        }
    }

    /**
     * Step order matters. Rows must exist before step 4 sets visibility, because that fires the
     * step 2 listeners, whose UPDATE needs a matching row. The table-list listener is attached
     * only after step 4 adds the columns.
     */
    public void initialize(TableView<?> tableView, String tableName, List<TableColumn<?, ?>> initialColumns) {
        new TableViewContextMenuHelper(tableView);
        TableColumnUtil tableColumnUtil = new TableColumnUtil(model);

        // Step 1: Fetch the calling class dynamically using the stack trace
        String className = Thread.currentThread().getStackTrace()[2].getFileName().replace(".java", "");
        // Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is the caller. When
        // entered through the four-argument overload, frame 2 is this class's own file, so one
        // more frame is skipped. For example, "SalesController.java" with tableName "tblSales"
        // gives "SalesController.tblSales".
        if (className.equals(this.getClass().getSimpleName())) {
            // If the class is this class name, then get the main caller
            className = Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "");
        }
        // Construct a field table name
        String fieldName = className + "." + tableName;

        // Step 2: Setup listeners based on dynamically constructed table name
        tableColumnUtil.setupColumnListeners(initialColumns, fieldName);

        // Step 3: Insert or update column metadata based on constructed table name
        checkAndInsertOrUpdateColumnMetadata(initialColumns, fieldName);

        // Step 4: Apply stored preferences for the table based on constructed table name
        applyTablePreferences(tableView, initialColumns, fieldName);

        // Step 5: Set up tableView listeners based on constructed table name
        tableColumnUtil.setupTableListeners(tableView, fieldName);

        // Define platform-specific behavior
        if (!Setting.DESKTOP_RUN()) {
            PlatformSpecific platformSpecific = new PlatformSpecific();
            platformSpecific.runOnCloseOrEsc(model, tableView);
        }

        // Filters are added automatically only to columns whose first row holds a String.
        // getCellData(0) returns null on an empty table, so no filters are added then.
        ObservableList<? extends TableColumn<?, ?>> columns = tableView.getColumns();
        for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
            TableColumn column = (TableColumn) iterator.next();
            if (column.getCellData(0) != null && column.getCellData(0) instanceof String && !Setting.ANDROID_RUN()) {
                FilterSupport.addFilter(column);
            }
        }
    }

    /**
     * Keeps the first character of each segment split before a capital letter. "SalesInvoice"
     * gives "SI" and "salesInvoice" gives "sI". An empty string gives "", and null throws.
     */
    public static String getFirstLetters(String input) {
        // Use a regex to split the string by capital letters
        String[] words = input.split("(?=[A-Z])"); // Split at positions before capital letters

        // Create a StringBuilder to store the result
        StringBuilder result = new StringBuilder();

        // Iterate through the resulting array and append the first letters
        for (String word : words) {
            if (!word.isEmpty()) {
                result.append(word.charAt(0));
            }
        }

        return result.toString();
    }

    /**
     * Syncs stored rows with defaultColumns: it inserts missing ones, renumbers default_order to
     * the list index, and deletes rows whose column is gone. col_order of existing rows is left
     * untouched, so a user's reorder survives. Comparisons use header text against the transToUrdu
     * form of stored names.
     */
    public void checkAndInsertOrUpdateColumnMetadata(List<TableColumn<?, ?>> defaultColumns, String tableName) {
        try {

            // An empty user id maps to user 1. A non-numeric id throws NumberFormatException,
            // which is not caught.
            int userId = model.getUserId().isEmpty() ? 1 : Integer.parseInt(model.getUserId());

            // Step 1: Check if data exists for the given table name and user ID (arrange by default_order)
            String selectQuery
                    = "SELECT col_name FROM tbl_user_setting WHERE table_name = ? AND user_id = ? ORDER BY default_order";
            PreparedStatement selectStatement = dbCon.prepareStatement(selectQuery);
            selectStatement.setString(1, tableName);
            selectStatement.setInt(2, userId);
            ResultSet resultSet = selectStatement.executeQuery();

            List<String> existingColumnsOnline = new ArrayList<>();

            // Collect all existing column names from the DB
            while (resultSet.next()) {
                String colNameValue = resultSet.getString("col_name");
                // Converted so they compare directly with column header text below.
                existingColumnsOnline.add(hTrans.transToUrdu(colNameValue));
            }

            // Step 3: Close the select statement and its connection
            selectStatement.getConnection().close();

            // Step 4: Iterate over the provided columns and insert or update the database
            for (int i = 0; i < defaultColumns.size(); i++) {
                TableColumn<?, ?> column = defaultColumns.get(i);
                String columnName = column.getText();

                // Step 5: If the column is not found in the DB, insert it
                if (!existingColumnsOnline.contains(columnName)) {
                    // New rows start with col_order equal to default_order (the list index), plus
                    // the column's current width and visibility.
                    PreparedStatement preparedStatement = dbCon.prepareStatement(
                            "INSERT INTO tbl_user_setting (table_name, col_name, default_order, col_order, width, visible, user_id) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?)");

                    preparedStatement.setString(1, tableName);
                    preparedStatement.setString(2, hTrans.transToEng(columnName));
                    preparedStatement.setInt(3, i);
                    preparedStatement.setInt(4, i);
                    preparedStatement.setDouble(5, column.getWidth());
                    preparedStatement.setBoolean(6, column.isVisible());
                    preparedStatement.setInt(7, userId);

                    preparedStatement.executeUpdate();
                    preparedStatement.getConnection().close();
                } else {
                    // Step 6: If the column exists, update the default_order in the DB
                    PreparedStatement preparedStatement = dbCon.prepareStatement(
                            "UPDATE tbl_user_setting SET default_order = ? WHERE table_name = ? AND col_name = ? AND user_id = ?");

                    preparedStatement.setInt(1, i);
                    preparedStatement.setString(2, tableName);
                    preparedStatement.setString(3, hTrans.transToEng(columnName));
                    preparedStatement.setInt(4, userId);

                    preparedStatement.executeUpdate();
                    preparedStatement.getConnection().close();
                }
            }

            // Step 7: Identify columns in the DB that are no longer in defaultColumns and delete them
            for (String dbColumnName : existingColumnsOnline) {
                // Runs after the insert/update loop, but uses the names read before it, so rows
                // just inserted are never candidates.
                if (!findColumnByText(defaultColumns, dbColumnName)) {
                    // Column exists in DB but not in defaultColumns, delete it
                    PreparedStatement deleteStatement = dbCon.prepareStatement(
                            "DELETE FROM tbl_user_setting WHERE table_name = ? AND col_name = ? AND user_id = ?");

                    deleteStatement.setString(1, tableName);
                    deleteStatement.setString(2, hTrans.transToEng(dbColumnName));
                    deleteStatement.setInt(3, userId);

                    deleteStatement.executeUpdate();
                    deleteStatement.getConnection().close();
                }
            }

        } catch (SQLException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Appends the matching columns to tableView in stored col_order. Rows naming no known column
     * are skipped, and columns without a row are not added at all. The columns must not already be
     * in tableView, since TableView rejects duplicate columns.
     */
    public void applyTablePreferences(TableView tableView, List<TableColumn<?, ?>> tableColumns, String tableName) {

        int userId = model.getUserId().isEmpty() ? 1 : Integer.parseInt(model.getUserId());

        String selectQuery = "SELECT col_name, visible, width FROM tbl_user_setting WHERE table_name = ? AND user_id = ? ORDER BY col_order";

        try {
            // Use a PreparedStatement to safely execute the query and avoid SQL injection
            PreparedStatement selectStatement = dbCon.prepareStatement(selectQuery);
            selectStatement.setString(1, tableName);
            selectStatement.setInt(2, userId);
            ResultSet resultSet = selectStatement.executeQuery();

            // Use a list to hold the filtered columns
            List<TableColumn<?, ?>> columns = new ArrayList<>();

            while (resultSet.next()) {
                String colNameValue = resultSet.getString("col_name");

                boolean isVisible = resultSet.getBoolean("visible");
                double columnWidth = resultSet.getDouble("width");

                // Find the corresponding TableColumn from the list
                TableColumn<?, ?> tableColumn = findColumnByName(tableColumns, hTrans.transToUrdu(colNameValue));

                // Apply the stored preferences to the found column
                if (tableColumn != null) {
                    tableColumn.setVisible(isVisible);
                    // Width is read-only, so the preferred width is set and the actual width
                    // follows at layout.
                    tableColumn.setPrefWidth(columnWidth);

                    // Add the filtered column to the list
                    columns.add(tableColumn);
                }
            }

            // Add the entire list of filtered columns to the TableView using addAll()
            tableView.getColumns().addAll(columns);

            // Close the PreparedStatement and its connection
            selectStatement.getConnection().close();

        } catch (SQLException e) {
            Logger.getLogger(this.getClass().getName()).severe("Error while applying table preferences: " + e.getMessage());
        }
    }

    /**
     * Exact, case-sensitive match on header text.
     */
    public boolean findColumnByText(List<TableColumn<?, ?>> columns, String columnName) {
        for (TableColumn<?, ?> column : columns) {
            if (column.getText().equals(columnName)) {
                return true; // Column found
            }
        }
        return false; // Column not found
    }

    private TableColumn<?, ?> findColumnByName(List<TableColumn<?, ?>> columns, String columnName) {
        for (TableColumn<?, ?> column : columns) {
            if (column.getText().equals(columnName)) {
                return column;
            }
        }
        return null; // Return null if no column with the matching name is found
    }

}
