/*
 * Builds a fixed permission-denied notice as a JavaFX StackPane. The constructor fills it once,
 * getView hands it to callers, and setMargin can push it down.
 */
package com.briverio.esalesanalyst.helper.view;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class AccessRole{
    
    private StackPane view;
    private Pane pane;
    private Label lblMessage;

    public AccessRole() {
        this.view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane root) {
        pane = new Pane();
        // Zero opacity hides this layer while it still sits beneath the label in the stack.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0");

        lblMessage = new Label("You don't have permission to view this content");
        lblMessage.setStyle("-fx-padding: 0; -fx-font-size: 17; -fx-font-weight: bold; -fx-text-fill: #00acd6; "
                + "-fx-background-color: transparent; -fx-prompt-text-fill: #323232");

        root.getChildren().addAll(pane, lblMessage);
    }

    public StackPane getView() {
        return this.view;
    }

    /**
     * The top inset is stored as a StackPane constraint on view, so it takes effect only when
     * view's parent is a StackPane.
     */
    public void setMargin(int margin) {
        StackPane.setMargin(view, new Insets(margin, 0, 0, 0));
    }
}
