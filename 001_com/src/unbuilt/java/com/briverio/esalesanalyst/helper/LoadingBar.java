/*
 * Builds a dimming overlay inside one StackPane and runs caller work on background threads. The
 * overlay is a translucent black pane, a fixed 50-pixel progress indicator and a translated
 * message. Callers add getView() to their own StackPane before calling task. The task overloads
 * only remove it again, from success and failure handlers that JavaFX runs on the application
 * thread. The action itself runs off that thread, so it must not touch the scene graph.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.helper.view.Alerts;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class LoadingBar {

    /**
     * Root of the overlay. getView returns this same instance, which lets the handlers remove it
     * from main by identity.
     */
    private StackPane view;
    private Pane pane;
    private ProgressIndicator progress;
    private Label lblMessage;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;

    public LoadingBar(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        pane = new Pane();
        // Opacity is set on this pane only, so the dimming layer is see-through while the
        // indicator and label stacked above it stay opaque.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");

        progress = new ProgressIndicator();
        progress.setPrefSize(50, 50);
        progress.setMinSize(50, 50);
        progress.setMaxSize(50, 50);

        lblMessage = new Label(hTrans.trans("loading"));
        lblMessage.setStyle("-fx-padding: 0; -fx-font-size: 12; -fx-font-weight: bold; -fx-text-fill: #00acd6; -fx-background-color: transparent; -fx-prompt-text-fill: #323232");
        lblMessage.setPrefSize(300, 100);
        lblMessage.setMaxSize(300, 100);
        lblMessage.setMinSize(300, 100);
        // The StackPane centres this fixed 300x100 box, and the text sits at its bottom. That
        // places the message below the centred indicator instead of over it.
        lblMessage.setAlignment(Pos.BOTTOM_CENTER);

        view.getChildren().addAll(pane, progress, lblMessage);
    }

    /**
     * Runs action on a background thread and removes the overlay from main on success. On failure
     * the overlay is removed as well and the stack trace goes to stderr.
     */
    public void task(StackPane main, Runnable action) {
        // Wrapping the Runnable in a Task turns any exception it throws into a failed state, which
        // setOnFailed reads through getException.
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                action.run();
                return null;
            }
        };
        task.setOnFailed(event -> {
            task.getException().printStackTrace(System.err);
            main.getChildren().remove(getView());
        });
        task.setOnSucceeded(event -> main.getChildren().remove(getView()));

        // Each call gets its own one-thread pool. Calling shutdown right after execute still lets
        // the submitted task finish, and the thread ends afterwards, so nothing needs closing
        // later.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.execute(task);
        executorService.shutdown();
    }

    public void task(StackPane main, Runnable action, String title, String msg) {
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                action.run();
                return null;
            }
        };
        task.setOnFailed(event -> {
            task.getException().printStackTrace(System.err);
            main.getChildren().remove(getView());
        });
        // Shows the alert with the given title and message before removing the overlay. On failure
        // no alert is shown.
        task.setOnSucceeded(event -> {
            alerts.showSaveAlert(title, msg);
            main.getChildren().remove(getView());
        });

        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.execute(task);
        executorService.shutdown();
    }

    public void task(Runnable action) {
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                action.run();
                return null;
            }
        };
        // No overlay is involved here, so failure only prints the stack trace and success does
        // nothing.
        task.setOnFailed(event -> task.getException().printStackTrace(System.err));

        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.execute(task);
        executorService.shutdown();
    }

    public void task(StackPane main, Runnable rTask, Runnable rSucceeded) {
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                rTask.run();
                return null;
            }
        };
        task.setOnFailed(event -> {
            task.getException().printStackTrace(System.err);
            main.getChildren().remove(getView());
        });
        // The overlay is removed before rSucceeded runs, so follow-up UI work sees main without
        // it. rSucceeded also runs on the application thread.
        task.setOnSucceeded(event -> {
            main.getChildren().remove(getView());
            rSucceeded.run();
        });

        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.execute(task);
        executorService.shutdown();
    }

    public StackPane getView() {
        return view;
    }

}
