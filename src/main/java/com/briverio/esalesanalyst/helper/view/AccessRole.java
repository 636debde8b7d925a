/*
 * Builds a StackPane that holds a fully transparent pane and, if requested, a bold permission
 * message label on top. Callers place getView() in their layout, and setMargin can push it down
 * from the top.
 */
package com.briverio.esalesanalyst.helper.view;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class AccessRole{
     
    /**
     * Created once per instance and filled by initUI during construction, so getView always
     * returns the same populated node.
     */
    private final StackPane view;

    public AccessRole() {
        this.view = new StackPane();
        initUI(view,true);      
    }
    public AccessRole(boolean showMessage) {
        this.view = new StackPane();
        initUI(view,showMessage);       
    }

    private void initUI(StackPane view,boolean showMessage) {
        Pane pane = new Pane();
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0");
        Label lblMessage = new Label("You don't have permission to view this content");
        lblMessage.setStyle("-fx-padding: 0; -fx-font-size: 17; -fx-font-weight: bold; -fx-text-fill: #00acd6; -fx-background-color: transparent; -fx-prompt-text-fill: #323232");
        // StackPane paints later children above earlier ones, so the label is added after the pane
        // to sit on top of it.
        if(showMessage)
            view.getChildren().addAll(pane, lblMessage);
        else
            view.getChildren().add(pane);
    }
    
    public StackPane getView() {
        return view;
    }
    
    /**
     * Sets only the top inset. It is a StackPane constraint, so it affects layout only while the
     * view's parent is a StackPane.
     */
    public void setMargin(int margin){
        StackPane.setMargin(view, new Insets(margin,0,0,0));
    }
     
}
