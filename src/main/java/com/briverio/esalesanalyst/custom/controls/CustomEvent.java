/*
 * Turns a mouse press held for holdTime into one call of the handler, passing that press event; a
 * release or drag start before the time runs out cancels it.
 */
package com.briverio.esalesanalyst.custom.controls;

import javafx.animation.PauseTransition;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

public class CustomEvent {        
    /**
     * Hold length in milliseconds, read by each control only when it is built.
     */
    public static double HOLD_TIME = 50.0;
    
    public static void addPressAndHoldHandler(Node node,
                                          Duration holdTime,
                                          EventHandler< MouseEvent> handler) {

        class Wrapper< T> {
            T content;
        }

        Wrapper< MouseEvent> eventWrapper = new Wrapper<>();

        PauseTransition holdTimer = new PauseTransition(holdTime);
        holdTimer.setOnFinished(e -> handler.handle(eventWrapper.content));

        node.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
            // Stored because the timer's callback receives only its own finish event; a new press
            // also restarts the count.
            eventWrapper.content = e;
            holdTimer.playFromStart();
        });

        node.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> holdTimer.stop());
        node.addEventHandler(MouseEvent.DRAG_DETECTED, e -> holdTimer.stop());
    }

}
