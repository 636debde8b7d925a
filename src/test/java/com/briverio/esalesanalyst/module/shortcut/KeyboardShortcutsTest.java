/*
 * Checks that a shortcut label on the shortcuts view opens its screen only on a double click.
 * Clicks are built as MouseEvents and fired straight at the label, and labels are found by their
 * text before and after each click.
 */
package com.briverio.esalesanalyst.module.shortcut;

import static com.briverio.esalesanalyst.module.user.AdminTestKit.find;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.fx;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.model;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.briverio.esalesanalyst.helper.Model;

import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.junit.Test;

public class KeyboardShortcutsTest {

    /**
     * Builds a MOUSE_CLICKED event for the primary button with clickCount set to count. fireEvent
     * delivers it to the label's handlers with no real pointer, so the coordinates are all zero.
     */
    private static void click(Label label, int count) {
        label.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, count,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    @Test
    public void aDoubleClickedShortcutOpensItsScreen() throws Exception {
        Model model = model();
        StackPane view = fx(() -> new KeyboardShortcuts(model).getView());
        Label backup = find(view, Label.class, l -> "Backup".equals(l.getText()));
        // A single click has clickCount 1 and must not open the details screen.
        fx(() -> click(backup, 1));
        assertNull(find(view, Label.class, l -> "Backup Details".equals(l.getText())));
        fx(() -> click(backup, 2));
        // After the double click the details label is present and the shortcut label is gone, so
        // the view's content is replaced, not layered on top.
        assertNotNull(find(view, Label.class, l -> "Backup Details".equals(l.getText())));
        assertNull(find(view, Label.class, l -> "Backup".equals(l.getText())));
    }
}
