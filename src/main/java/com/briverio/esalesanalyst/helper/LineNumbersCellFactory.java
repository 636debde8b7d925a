package com.briverio.esalesanalyst.helper;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell factory of a serial column: each filled row shows its row number, starting at 1, in the
 * table's current order.
 */
public class LineNumbersCellFactory<T, E> implements Callback<TableColumn<T, E>, TableCell<T, E>> {

    @Override
    public TableCell<T, E> call(TableColumn<T, E> param) {
        return new TableCell<T, E>() {
            @Override
            protected void updateItem(E item, boolean empty) {
                super.updateItem(item, empty);
                // Blank cells below the data and rows without an item show nothing; row index 0
                // shows 1.
                setText(empty || getTableRow() == null || getTableRow().getItem() == null
                        ? null : Integer.toString(getIndex() + 1));
            }
        };
    }
}
