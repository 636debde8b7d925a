/*
 * Builds the splash screen and starts the app's first database work in the background, then hands
 * over to the login view. The constructor creates a fresh model with English as the language and
 * the given financial-year flag, and shares it with the view helper, the security helper and the
 * SQL helper. Layout and loading both start from inside the constructor, so the migration thread
 * is already running by the time a caller reads getView(). When the task ends, the splash stage is
 * closed on a desktop run that is not a web run, and the login view is then created.
 */
package com.briverio.esalesanalyst.module.splash;

import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ModelImpl;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Security;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Splash {

    /**
     * The stage passed in by the caller; it gets the undecorated style in initUI and is closed by
     * the task's success handler.
     */
    public Stage stage_splash;
    private final StackPane stkRoot;
    private Label lblSoftVersion;
    /**
     * One model instance is shared by the view, security and SQL helpers, so they all see the
     * stage, language and financial-year flag set in the constructor.
     */
    private final Model model;
    private final View hView;

    public Splash(Stage stage, boolean isViewFinancialYear) {
        // Assigned before initUI runs because initUI calls initStyle on this stage, and JavaFX
        // only allows that before the stage is first shown.
        stage_splash = stage;
        model = new ModelImpl();
        model.setStage(stage);
        model.setLanguageName("English");
        model.setIsViewFinancialYear(isViewFinancialYear);

        // Created before initUI because initUI starts the background load, and that task's success
        // handler calls createLogin on this view.
        hView = new View(model);

        stkRoot = new StackPane();
        initUI(stkRoot);
    }

    private void initUI(StackPane stkRoot) {
        stkRoot.setPrefSize(620, 300);
        stkRoot.getStylesheets().add("assets/css/Maincss.css");

        ProgressIndicator progress = new ProgressIndicator();
        progress.setMaxSize(40, 40);
        progress.setStyle("-fx-accent: white;");

        lblSoftVersion = new Label("2025.12.03");

        // A desktop run gets one fixed layout; a web run keeps the window decorations and only
        // picks up the splash style classes.
        if (Setting.DESKTOP_RUN()) {
            if (!Setting.WEB_RUN) {
                stage_splash.initStyle(StageStyle.UNDECORATED);
            }
            stkRoot.getStyleClass().add("splash");
            progress.setPadding(new Insets(0, 0, -125, 0));
            lblSoftVersion.getStyleClass().add("splash-label");
            stkRoot.getChildren().addAll(lblSoftVersion, progress);
        } else {
            // Other platforms rebuild the layout whenever the orientation changes; each callback
            // clears the children first because a JavaFX node can appear only once in a parent's
            // child list.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // It is Landscape
                stkRoot.getChildren().clear();
                stkRoot.getStyleClass().add("splash-landscape");
                progress.setPadding(new Insets(0, 0, -125, 0));
                stkRoot.getChildren().addAll(lblSoftVersion, progress);
                lblSoftVersion.getStyleClass().add("splash-label-landscape");
            }, () -> {
                // It is Portrait
                stkRoot.getChildren().clear();
                // The landscape classes are removed before the portrait classes are added so that
                // the two sets of styles are not both applied to the pane.
                stkRoot.getStyleClass().remove("splash-landscape");
                lblSoftVersion.getStyleClass().remove("splash-label-landscape");
                stkRoot.getStyleClass().add("splash-android");
                // Portrait uses twice the landscape's negative bottom inset, so the indicator sits
                // further from the centred label on the taller screen.
                progress.setPadding(new Insets(0, 0, -250, 0));
                lblSoftVersion.getStyleClass().add("splash-label-android");
                stkRoot.getChildren().addAll(lblSoftVersion, progress);
            });
        }

        load();
    }

    public StackPane getView() {
        return stkRoot;
    }

    private void load() {
        boolean isDBRunner = false;
        isDBRunner = true;
        if (isDBRunner) {
            // call() runs on the new thread started at the end of load, while the Task's succeeded
            // and failed handlers run on the JavaFX application thread, so the UI work inside them
            // is allowed.
            Task<Void> task = new Task<Void>() {
                @Override
                protected Void call() {
                    createHsqlDb();
                    return null;
                }
            };
            // A failed task prints its trace and the login view is still created, as after a
            // successful task.
            task.setOnFailed((WorkerStateEvent event) -> {
             task.getException().printStackTrace(System.err);
             task.getOnSucceeded().handle(event);
            });
            task.setOnSucceeded((WorkerStateEvent event) -> {
                Security security = new Security(model);
                // Getting the serial code and closing the splash happen only on a desktop run that
                // is not a web run; createLogin runs on every platform.
                if (!Setting.WEB_RUN) {
                    if (Setting.DESKTOP_RUN()) {
                        security.getSerialCode();
                        stage_splash.close();
                    }
                }
                hView.createLogin();
            });
            new Thread(task).start();
        }
    }

    private void createHsqlDb() {
        // Desktop migrates only when the financial-year view flag was passed in (the Database
        // Runner migrates its own database); android runs migrate their own file database.
        if (!Setting.ANDROID_RUN()) {
            if (Setting.DESKTOP_RUN()) {
                if (model.getIsViewFinancialYear()) {
                    SQL sql = new SQL(model);
                    sql.dbMigrateDesktop();
                }
            }
        } else {
            new SQL(model).dbMigrateAndroid();
        }
    }
}
