/*
 * Saves each user's column layout for JavaFX tables into tbl_user_setting by attaching listeners
 * that turn UI changes into UPDATE statements. Both listener setups end in saveColumnPreferences,
 * which finds the row by table name, by the column header converted through Trans.transToEng, and
 * by user id. An UPDATE changes nothing when no matching row exists, so rows have to be inserted
 * beforehand.
 */
package com.briverio.esalesanalyst.helper.table;

import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class TableColumnUtil {

    private final Model model;
    private final DbConnection dbCon;
    private final Trans hTrans;

    public TableColumnUtil(Model model) {
        this.model = model;
        dbCon = new DbConnection(model);
        hTrans = new Trans(model);
    }

    /**
     * Each visibility or width change writes one row. The order saved is the column's current
     * position in its table. Changes made before the column is in its table, as the stored
     * preferences are applied, are not saved, so they cannot overwrite the stored order.
     */
    public void setupColumnListeners(List<TableColumn<?, ?>> tableColumns, String tableViewName) {
        tableColumns.forEach(column -> {
            column.visibleProperty().addListener((observable, oldValue, newValue) -> {
                if (column.getTableView() != null) {
                    // indexOf gives the column's position among the table's top-level columns, so
                    // a nested column is saved with order -1.
                    saveColumnPreferences(column, column.getTableView().getColumns().indexOf(column), newValue, column.getWidth(), tableViewName);
                }
            });
            column.widthProperty().addListener((observable, oldValue, newValue) -> {
                if (column.getTableView() != null) {
                    saveColumnPreferences(column, column.getTableView().getColumns().indexOf(column), column.isVisible(), (double) newValue, tableViewName);
                }
            });
        });
    }

    public void setupTableListeners(TableView<?> tableView, String tableViewName) {
        // Any change to the column list, such as a drag reorder, rewrites the row of every column
        // and stores each new index, not only the index of the moved column. The width written
        // here is prefWidth, while the width listener writes the rendered width.
        tableView.getColumns().addListener((ListChangeListener<TableColumn<?, ?>>) c -> {
            ObservableList<? extends TableColumn<?, ?>> list = c.getList();
            list.forEach(column -> saveColumnPreferences(column, column.getTableView().getColumns().indexOf(column), column.isVisible(), column.getPrefWidth(), tableViewName));
        });
    }

    private void saveColumnPreferences(TableColumn<?, ?> column, int order, boolean isVisible, double width, String tableName) {
        try {
            // An empty user id falls back to user 1. A non-numeric id throws
            // NumberFormatException, which the SQLException handler below does not catch.
            int userId = model.getUserId().isEmpty() ? 1 : Integer.parseInt(model.getUserId());
            String updateQuery = "UPDATE tbl_user_setting SET col_order = ?, visible = ?, width = ? WHERE table_name = ? AND col_name = ? AND user_id = ?";
            PreparedStatement preparedStatement = dbCon.prepareStatement(updateQuery);
            preparedStatement.setInt(1, order);
            preparedStatement.setBoolean(2, isVisible);
            preparedStatement.setDouble(3, width);
            preparedStatement.setString(4, tableName);
            // Rows are matched on the English form of the header, so the displayed text has to
            // convert back to the same key that was used when the row was inserted.
            preparedStatement.setString(5, hTrans.transToEng(column.getText()));
            preparedStatement.setInt(6, userId);
            preparedStatement.executeUpdate();
            // Closes the connection behind the statement once the update has run.
            preparedStatement.getConnection().close();
        } catch (SQLException e) {
            // Failures are only logged, so the change stays applied in the UI even when it was not
            // stored.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
        }
    }
}
