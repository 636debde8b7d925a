package com.briverio.esalesanalyst.helper.view;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.GridPane;

/**
 * A text input dialog with a second label and a combo box under the text field. Its result is the
 * typed text; the combo box is read through getComboBox().
 */
public class TextInputAndComboBoxDialog extends TextInputDialog {

    private final Label comboBoxLabel = new Label();
    private final ComboBox<String> comboBox = new ComboBox<>();

    public TextInputAndComboBoxDialog() {
        // TextInputDialog lays out its own grid (label and text field) again whenever the content
        // text is set, so the combo box row is laid out after it each time.
        contentTextProperty().addListener(o -> layoutGrid());
        layoutGrid();
    }

    private void layoutGrid() {
        // A new label is bound on each layout, so the grid always shows the current content text.
        Label contentLabel = new Label();
        contentLabel.textProperty().bind(contentTextProperty());
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.add(contentLabel, 0, 0);
        // The same editor and combo box nodes are reused, so a relayout keeps the typed text,
        // items and selection.
        grid.add(getEditor(), 1, 0);
        grid.add(comboBoxLabel, 0, 1);
        grid.add(comboBox, 1, 1);
        getDialogPane().setContent(grid);
    }

    public void setComboBoxLabelText(String text) {
        comboBoxLabel.setText(text);
    }

    public void setComboBoxItems(String... items) {
        // setAll replaces the previous items, and calling it with no arguments clears the list.
        comboBox.getItems().setAll(items);
    }

    public ComboBox<String> getComboBox() {
        return comboBox;
    }
}
