/*
 * Builds its own column menu for a table's show/hide-columns button: one checkbox per column,
 * bound two-way to that column's visibility, with optional Select all and Deselect all entries at
 * the top. The constructor waits for a skin. Whenever the menu button is visible,
 * registerListeners routes a press on that button, and a keyboard shortcut, to
 * createAndShowContextMenu. The header row and its button are looked up again among the skin's
 * children on each call, so they can be found only after a skin exists. The first column's
 * checkbox is forced on and disabled, and the bulk actions leave that column alone.
 */
package com.briverio.esalesanalyst.helper.table;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.skin.TableHeaderRow;
import javafx.scene.control.skin.TableViewSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;

public class TableViewContextMenuHelper {

    private TableView<?> tableView;
    private ContextMenu columnPopupMenu;
    /**
     * When true, each newly built menu starts with the Select all and Deselect all entries. It is
     * read only while a menu is being built.
     */
    private boolean showAllColumnsOperators = true;
    /**
     * Every label and checkbox placed in a menu is appended here so the width pass can size them
     * all. Entries are added each time a menu is built.
     */
    private List<Control> additionalMenuItems = new ArrayList<>();
    /**
     * The default trigger is Space with both Shortcut and Shift held. The key handler reads this
     * field on every press, so the setter takes effect on the next key event.
     */
    private Function<KeyEvent, Boolean> showMenuByKeyboardCheck = ke -> ke.getCode().equals(KeyCode.SPACE) && ke.isShortcutDown()
            && ke.isShiftDown();

    public TableViewContextMenuHelper(TableView<?> tableView) {
        this.tableView = tableView;
        // wait until skin is ready
        tableView.skinProperty().addListener((observable, oldSkin, newSkin) -> {
            // listen to the visibility of the 'hide control'
            tableView.tableMenuButtonVisibleProperty().addListener((observable1, oldValue, newValue) -> {
                // Each time the button becomes visible, another key handler is added through
                // addEventHandler. The handlers therefore accumulate rather than replace one
                // another.
                if (newValue) {
                    registerListeners();
                }
            });
            // standard call, as it might be initially visible by default
            if (tableView.isTableMenuButtonVisible()) {
                registerListeners();
            }
        });
    }

    private void registerListeners() {
        // find the 'hide control' button
        Node buttonNode = findButtonNode();

        tableView.addEventHandler(KeyEvent.KEY_PRESSED, ke -> {
            if (showMenuByKeyboardCheck.apply(ke)) {
                createAndShowContextMenu();
                // Consuming the event keeps the shortcut from reaching later handlers on the
                // table.
                ke.consume();
            }
        });

        // add 'on mouse pressed' listener to the 'hide column menu button'
        buttonNode.setOnMousePressed(me -> {
            createAndShowContextMenu();
            // setOnMousePressed replaces any earlier press handler on the button, so presses open
            // this menu.
            me.consume();
        });
    }

    protected void createAndShowContextMenu() {
        // find the 'hide control' button
        Node buttonNode = findButtonNode();
        // Pins the header's preferred height to its current height before the menu opens.
        setFixedHeader();
        // only showColumns the contextMenu if not already showing
        if (columnPopupMenu != null) {
            columnPopupMenu.hide();
        } else {
            ContextMenu newColumnPopupMenu = createContextMenu();
            newColumnPopupMenu.setId("my-context-menu");
            newColumnPopupMenu.setOnHidden(ev -> columnPopupMenu = null);
            columnPopupMenu = newColumnPopupMenu;
            positionContextMenu(buttonNode);
        }
    }

    private void positionContextMenu(Node buttonNode) {
        // move the showColumns' sub-menu to be positioned
        columnPopupMenu.show(buttonNode, Side.BOTTOM, 0, 0);
        // The menu is shown first so that it has a measured width. It is then shifted left so its
        // right edge lines up with the button's right edge on screen. For example, a button max X
        // of 800 and a menu width of 150 put the menu at X 650.
        columnPopupMenu.setX(buttonNode
                .localToScreen(buttonNode.getBoundsInLocal())
                .getMaxX()
                - columnPopupMenu.getWidth());
    }
    
    private void setFixedHeader(){
        // Get the table header
        Region tableHeaderRow = getTableHeaderRow();

        // Fix the height of the header
        double defaultHeight = tableHeaderRow.getHeight();
        tableHeaderRow.setPrefHeight(defaultHeight);
    }

    private Node findButtonNode() {
        TableHeaderRow tableHeaderRow = getTableHeaderRow();
        if (tableHeaderRow == null) {
            return null;
        }
        Node buttonNode = null;
        for (Node child : tableHeaderRow.getChildren()) {
            // The button is found by this style class. If no child has it, null is returned.
            if (child.getStyleClass().contains("show-hide-columns-button")) {
                buttonNode = child;
                break;
            }
        }
        return buttonNode;
    }

    private TableHeaderRow getTableHeaderRow() {
        // The cast expects the table's skin to be a TableViewSkin. Before any skin exists, null is
        // returned.
        TableViewSkin<?> tableSkin = (TableViewSkin<?>) tableView.getSkin();
        if (tableSkin == null) {
            return null;
        }
        ObservableList<Node> children = tableSkin.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Node node = children.get(i);
            if (node instanceof TableHeaderRow) {
                return (TableHeaderRow) node;
            }
        }
        return null;
    }

    private ContextMenu createContextMenu() {
        ContextMenu cm = new ContextMenu();

        // show / hide all operators
        if (showAllColumnsOperators) {
            Label selectAll = new Label("Select all");
            additionalMenuItems.add(selectAll);
            CustomMenuItem cmi = new CustomMenuItem(selectAll);
            cmi.setOnAction(e -> setAllColumnsVisibility(true));
            cmi.setHideOnClick(false);

            cm.getItems().add(cmi);

            Label deselectAll = new Label("Deselect all");
            additionalMenuItems.add(deselectAll);
            cmi = new CustomMenuItem(deselectAll);
            cmi.setOnAction(e -> setAllColumnsVisibility(false));
            cmi.setHideOnClick(false);
            cm.getItems().add(cmi);
            cm.getItems().add(new SeparatorMenuItem());
        }

        // one checkbox for each column
        for (int i = 0; i < tableView.getColumns().size(); i++) {
            // Effectively final copy of the counter so the lambdas below can capture it.
            int index = i;

            TableColumn<?, ?> tableColumn = tableView.getColumns().get(index);
            CheckBox cb = new CheckBox(tableColumn.getText());
            // Because of the bidirectional binding, ticking a box shows or hides the column
            // directly, and the box follows later visibility changes made elsewhere.
            cb.selectedProperty().bindBidirectional(tableColumn.visibleProperty());
            additionalMenuItems.add(cb);
            CustomMenuItem cmi = new CustomMenuItem(cb);
            cmi.setOnAction(e -> {
                // The item action flips the box for every column except the first.
                if (index != 0) {
                    cb.setSelected(!cb.isSelected());
                }
            });
            cmi.setHideOnClick(false);
            cm.getItems().add(cmi);

            // disable the first checkbox
            // => that is inconvenient to let all columns disabled
            if (index == 0) {
                // Through the binding, this also makes the first column visible.
                cb.setSelected(true);
                cb.setDisable(true);
            }
        }

        // Deferred to a later pulse so the controls have been laid out and report real widths.
        // Every control then gets the widest width, so widths of 80, 120 and 95 all become 120.
        Platform.runLater(() -> {
            if (!additionalMenuItems.isEmpty()) {
                // A one-element array lets the lambda update the running maximum.
                final Double[] width = {0.0};
                additionalMenuItems.forEach(control -> {
                    if (control.getWidth() > width[0]) {
                        width[0] = control.getWidth();
                    }
                });
                additionalMenuItems.forEach(control -> control.setPrefWidth(width[0]));
            }
        });
        return cm;
    }

    protected void setAllColumnsVisibility(boolean visible) {
        // skip the first column
        for (int i = 1; i < tableView.getColumns().size(); i++) {
            TableColumn<?, ?> tableColumn = tableView.getColumns().get(i);
            tableColumn.setVisible(visible);
        }
    }

    public boolean isShowAllColumnsOperators() {
        return showAllColumnsOperators;
    }

    public void setShowAllColumnsOperators(boolean showAllColumnsOperators) {
        this.showAllColumnsOperators = showAllColumnsOperators;
    }

    public List<Control> getAdditionalMenuItems() {
        return additionalMenuItems;
    }

    public Function<KeyEvent, Boolean> getShowMenuByKeyboardCheck() {
        return showMenuByKeyboardCheck;
    }

    public void setShowMenuByKeyboardCheck(Function<KeyEvent, Boolean> showMenuByKeyboardCheck) {
        this.showMenuByKeyboardCheck = showMenuByKeyboardCheck;
    }
}
