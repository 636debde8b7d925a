/*
 * Shows two Alerts dialogs on the FX thread and checks each through answerShownDialog, which polls
 * the open windows for a DialogPane, records its header, content and button types, and presses OK.
 * The error dialog must carry only OK; the confirmation dialog must carry OK and Cancel and return
 * true once OK is pressed.
 */
package com.briverio.esalesanalyst.helper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.ModelImpl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.junit.Test;

/** The program's dialogs as the desktop alert service shows them. */
public class AlertsTest {

    /** Header, content and buttons of the dialog shown now, which is then answered with OK. */
    private static List<Object> answerShownDialog() throws Exception {
        // Up to 100 rounds 100 ms apart, about ten seconds, each looking once on the FX thread; a
        // null result means no dialog is showing yet.
        for (int i = 0; i < 100; i++) {
            CompletableFuture<List<Object>> shown = new CompletableFuture<>();
            Platform.runLater(() -> shown.complete(Window.getWindows().stream()
                    .filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst()
                    .map(pane -> {
                        // The values are captured before OK is fired, since firing it closes the
                        // dialog.
                        List<Object> seen = Arrays.asList(pane.getHeaderText(), pane.getContentText(), pane.getButtonTypes());
                        ((Button) pane.lookupButton(ButtonType.OK)).fire();
                        return seen;
                    }).orElse(null)));
            // The look itself runs on the FX thread; the test thread waits up to ten seconds for
            // its answer.
            List<Object> seen = shown.get(10, TimeUnit.SECONDS);
            if (seen != null) {
                return seen;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog shown");
    }

    @Test
    public void threePartDialogsShowHeaderAndContentWithTheirUsualButtons() throws Exception {
        // startup throws when the toolkit already runs in this JVM, so this class must be the
        // first to start it.
        Platform.startup(() -> { });
        // Keeps the toolkit alive when a dialog closes, since no other window is open here.
        Platform.setImplicitExit(false);
        Alerts alerts = new Alerts(new ModelImpl());

        Platform.runLater(() -> alerts.showErrorAlert("Error", "An error occurred", "No internet is available."));
        assertEquals(Arrays.asList("An error occurred", "No internet is available.", Arrays.asList(ButtonType.OK)), answerShownDialog());

        CompletableFuture<Boolean> answer = new CompletableFuture<>();
        // The confirmation blocks until it is answered, so it is queued with runLater and its
        // result completed into answer, leaving the test thread free to press OK.
        Platform.runLater(() -> answer.complete(alerts.showConfirmationAlert("Update", "Installing Update", "Install now?")));
        assertEquals(Arrays.asList("Installing Update", "Install now?", Arrays.asList(ButtonType.OK, ButtonType.CANCEL)), answerShownDialog());
        assertTrue(answer.get(10, TimeUnit.SECONDS));
    }
}
