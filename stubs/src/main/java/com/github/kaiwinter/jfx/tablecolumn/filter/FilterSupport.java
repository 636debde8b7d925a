// Stand-in for FilterSupport of the jfx-tableview-filter library
// (com.github.kaiwinter.jfx.tablecolumn.filter.FilterSupport), which is not served on Maven Central.
// addFilter gives a column a filter field in its header's context menu (right click on the
// header); the table then shows only the rows whose text in every filtered column contains that
// column's filter text, ignoring case.
package com.github.kaiwinter.jfx.tablecolumn.filter;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

public class FilterSupport {

    private final TableView<Object> tableView;
    private final Map<TableColumn<Object, ?>, String> filterTexts = new HashMap<>();
    private ObservableList<Object> sourceItems;
    private FilteredList<Object> filteredItems;
    private SortedList<Object> sortedItems;

    private FilterSupport(TableView<Object> tableView) {
        this.tableView = tableView;
        // A list the program sets while a filter is on is filtered as well.
        tableView.itemsProperty().addListener((observable, oldItems, newItems) -> {
            if (newItems != sortedItems) {
                applyFilters();
            }
        });
    }

    /** A column that already has a filter keeps it. */
    @SuppressWarnings("unchecked")
    public static void addFilter(TableColumn<?, ?> column) {
        if (column.getProperties().containsKey(FilterSupport.class)) {
            return;
        }
        column.getProperties().put(FilterSupport.class, Boolean.TRUE);
        TextField txtFilter = new TextField();
        txtFilter.setPromptText("Filter");
        txtFilter.textProperty().addListener((observable, oldText, newText) -> {
            TableView<Object> tableView = (TableView<Object>) column.getTableView();
            if (tableView != null) {
                FilterSupport filterSupport = (FilterSupport) tableView.getProperties()
                        .computeIfAbsent(FilterSupport.class, key -> new FilterSupport(tableView));
                filterSupport.filterTexts.put((TableColumn<Object, ?>) column, newText.trim().toLowerCase());
                filterSupport.applyFilters();
            }
        });
        CustomMenuItem filterItem = new CustomMenuItem(txtFilter, false);
        if (column.getContextMenu() == null) {
            column.setContextMenu(new ContextMenu());
        }
        column.getContextMenu().getItems().add(filterItem);
        column.getContextMenu().setOnShown(event -> txtFilter.requestFocus());
    }

    private void applyFilters() {
        boolean filtering = filterTexts.values().stream().anyMatch(text -> !text.isEmpty());
        if (!filtering) {
            if (sortedItems != null && tableView.getItems() == sortedItems) {
                sortedItems.comparatorProperty().unbind();
                sortedItems = null;
                tableView.setItems(sourceItems);
            }
            return;
        }
        if (tableView.getItems() != sortedItems) {
            sourceItems = tableView.getItems();
            filteredItems = new FilteredList<>(sourceItems);
            sortedItems = new SortedList<>(filteredItems);
            sortedItems.comparatorProperty().bind(tableView.comparatorProperty());
            tableView.setItems(sortedItems);
        }
        filteredItems.setPredicate(row -> filterTexts.entrySet().stream().allMatch(filter -> {
            Object value = filter.getKey().getCellData(row);
            return String.valueOf(value == null ? "" : value).toLowerCase().contains(filter.getValue());
        }));
    }
}
