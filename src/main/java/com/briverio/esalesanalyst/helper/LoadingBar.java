/*
 * Provides a dimmed overlay with a spinner and a label, and runs work on a background thread while
 * it is shown. The constructor builds the overlay once, with the label text from
 * hTrans.trans("loading") and an Alerts helper for the save message. None of the task overloads
 * adds the overlay; those that take a StackPane only remove getView() from it, on the FX
 * application thread, once the work ends. Each call starts its own single-thread executor, so
 * separate calls can run at the same time.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.helper.view.Alerts;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class LoadingBar 
{
    /**
     * One overlay node per instance; a JavaFX node has only one parent, so adding it to a second
     * StackPane takes it out of the first.
     */
    private final StackPane view;
    private final Trans hTrans;
    private final Alerts alerts;
    
    public LoadingBar(Model model)
    {
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        view = new StackPane();
        initUI(view);
    }
    
     private void initUI(StackPane view)
     {
        final Pane pane = new Pane();
        // The black pane at 30% opacity stretches to fill the StackPane and dims the content
        // beneath it.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        
        final ProgressIndicator progress = new ProgressIndicator();
        // Pref, min and max set to the same size keep StackPane from stretching the spinner, so it
        // stays 50 by 50 at the center.
        progress.setPrefSize(50, 50);
        progress.setMinSize(50, 50);
        progress.setMaxSize(50, 50);
        
        final Label lblMessage = new Label(hTrans.trans("loading"));
        lblMessage.setStyle("-fx-padding: 0; -fx-font-size: 12; -fx-font-weight: bold; -fx-text-fill: #00acd6; -fx-background-color: transparent; -fx-prompt-text-fill: #323232");
        lblMessage.setPrefSize(300, 100);
        lblMessage.setMaxSize(300, 100);
        lblMessage.setMinSize(300, 100);
        // The label box is 300 by 100 and also centered, so BOTTOM_CENTER puts the text about 50
        // pixels below the middle, under the spinner.
        lblMessage.setAlignment(Pos.BOTTOM_CENTER);
        
        view.getChildren().addAll(pane, progress, lblMessage);
     }
     
     /**
      * Runs rTask on a background thread and removes the overlay from main when it ends. On
      * failure the trace is printed as well.
      */
     public void task(final StackPane main, Runnable rTask)
     {
        final Task<Void> task = new Task<Void>() 
        {
            @Override
            protected Void call() 
            {
                // Runs off the FX application thread, so rTask must not touch live scene nodes
                // directly.
                rTask.run();
                return null;
            }
        };
        
        // Failed and succeeded handlers are called on the FX application thread, so changing
        // main's children here is allowed; remove does nothing if the overlay was never added.
        task.setOnFailed((WorkerStateEvent event) -> 
        {
            task.getException().printStackTrace(System.err);
            main.getChildren().remove(getView());
        });
        task.setOnSucceeded(event ->  main.getChildren().remove(getView()));

        // shutdown right after execute lets the submitted task finish and then ends the pool's
        // only thread; no further work can be queued on it.
        final ExecutorService executorService = Executors.newFixedThreadPool(1);        
        executorService.execute(task);
        executorService.shutdown();
     }
     
     /**
      * Like task(main, rTask), but on success it also shows a save alert with title and msg before
      * removing the overlay.
      */
     public void task(final StackPane main, Runnable rTask, String title, String msg)
     {
        final Task<Void> task = new Task<Void>() 
        {
            @Override
            protected Void call() 
            {
                // Runnable.run declares no checked exceptions, so only unchecked ones can leave
                // rTask, and any that does marks the task failed.
                rTask.run();
                return null;
            }
        };
        
        task.setOnFailed((WorkerStateEvent event) -> 
        {
            task.getException().printStackTrace(System.err);
            main.getChildren().remove(getView());
        });
        task.setOnSucceeded(event -> 
        {
            alerts.showSaveAlert(title, msg);
            main.getChildren().remove(getView());
        });

        final ExecutorService executorService = Executors.newFixedThreadPool(1);        
        executorService.execute(task);
        executorService.shutdown();
     }
     
     /**
      * Starts rTask in the background and returns the Task so the caller can attach its own handlers
      * or bind to its state; the overlay is never touched.
      */
     public Task<Void> task(Runnable rTask)
     {
        final Task<Void> task = new Task<Void>() 
        {
            @Override
            protected Void call() 
            {
                rTask.run();
                return null;
            }
        };
        
        // A caller's own setOnFailed on the returned task replaces this printing handler;
        // addEventHandler would keep both.
        task.setOnFailed((WorkerStateEvent event) -> 
        {
            task.getException().printStackTrace(System.err);
        });
       
        final ExecutorService executorService = Executors.newFixedThreadPool(1);        
        executorService.execute(task);
        executorService.shutdown();
        return task;
     }
     
     public void task(final StackPane main, Runnable rTask, Runnable rSucceeded)
     {
        final Task<Void> task = new Task<Void>() 
        {
            @Override
            protected Void call() 
            {
                rTask.run();
                return null;
            }
        };
        
        task.setOnFailed((WorkerStateEvent event) -> 
        {
            task.getException().printStackTrace(System.err);
            main.getChildren().remove(getView());
        });
        task.setOnSucceeded(event -> 
        {
            main.getChildren().remove(getView());
            // rSucceeded runs after the overlay has been removed, also on the FX application
            // thread, so it may update the scene.
            rSucceeded.run();
        });

        final ExecutorService executorService = Executors.newFixedThreadPool(1);        
        executorService.execute(task);
        executorService.shutdown();
     }
        
     public StackPane getView()
     {
        return view;
     }
}
