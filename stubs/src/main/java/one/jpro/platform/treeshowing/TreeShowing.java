// Stand-in for JPro platform's TreeShowing (one.jpro.platform.treeshowing.TreeShowing), which is not
// served by any registry: a node's "tree showing" value is true while the node is in a scene whose
// window is showing.
package one.jpro.platform.treeshowing;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Window;

public class TreeShowing {

    private final ReadOnlyBooleanWrapper showing = new ReadOnlyBooleanWrapper();
    private Scene scene;
    private Window window;
    private final InvalidationListener windowListener = observable -> setWindow(scene.getWindow());
    private final InvalidationListener showingListener = observable -> showing.set(window.isShowing());

    private TreeShowing(Node node) {
        node.sceneProperty().addListener((observable, oldScene, newScene) -> setScene(newScene));
        setScene(node.getScene());
    }

    /**
     * The value is kept in the node's properties, so it lives as long as the node, and every call
     * for one node gives the same value.
     */
    public static ReadOnlyBooleanProperty treeShowing(Node node) {
        TreeShowing treeShowing = (TreeShowing) node.getProperties().computeIfAbsent(TreeShowing.class, key -> new TreeShowing(node));
        return treeShowing.showing.getReadOnlyProperty();
    }

    private void setScene(Scene newScene) {
        if (scene != null) {
            scene.windowProperty().removeListener(windowListener);
        }
        scene = newScene;
        if (scene != null) {
            scene.windowProperty().addListener(windowListener);
        }
        setWindow(scene == null ? null : scene.getWindow());
    }

    private void setWindow(Window newWindow) {
        if (window != null) {
            window.showingProperty().removeListener(showingListener);
        }
        window = newWindow;
        if (window != null) {
            window.showingProperty().addListener(showingListener);
        }
        showing.set(window != null && window.isShowing());
    }
}
