/*
 * Builds the startup splash screen and sets up the database in the background before showing
 * login. It creates a new model bound to the given stage with English as the language, and shares
 * that model with the view helper and later the security helper. The layout is fixed on desktop;
 * otherwise it is rebuilt from orientation callbacks. A background task runs Android migrations
 * when needed. Its completion handler, also reached after a failure, may read the serial code and
 * close the splash on desktop, then creates the login view.
 */
package com.briverio.esalesanalyst.module.splash;

import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Css;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ModelImpl;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Security;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Splash {

    public Stage stage_splash;
    private final StackPane stkRoot;
    private Label lblSoftVersion;

    private Model model;
    private View hView;

    public Splash(Stage stage) {
        stage_splash = stage;

        // This model is the one passed to View here and to SQL and Security later, so they all see
        // the same stage and language.
        model = new ModelImpl();
        model.setStage(stage);
        model.setLanguageName("English");

        hView = new View(model);

        initUI(stkRoot = new StackPane());

    }

    private void initUI(StackPane stkRoot) {
        stkRoot.setPrefSize(620, 300);
        stkRoot.getStylesheets().add(Css.getMainCss());

        ProgressIndicator progress = new ProgressIndicator();
        progress.setMaxSize(40, 40);
        progress.setStyle("-fx-accent: white;");

        lblSoftVersion = new Label("2022.04.14");

        // JavaFX only accepts initStyle before a stage is first shown, which is why it is set
        // during construction.
        if (Setting.DESKTOP_RUN) {
            if(!Setting.WEB_RUN) {
                stage_splash.initStyle(StageStyle.UNDECORATED);
            }
            stkRoot.getStyleClass().add("splash");
            // Negative bottom padding shifts the indicator below the centre of the StackPane, away
            // from the label.
            progress.setPadding(new Insets(0, 0, -125, 0));
            lblSoftVersion.getStyleClass().add("splash-label");
            stkRoot.getChildren().addAll(lblSoftVersion, progress);
        } else {
            // The first callback applies the landscape classes and the second the android ones,
            // with deeper padding of -250. Each clears the children before re-adding them, so the
            // same nodes are never added twice.
            PlatformSpecific.runOnOrientationChanged(() -> {
                stkRoot.getChildren().clear();
                stkRoot.getStyleClass().add("splash-landscape");

                progress.setPadding(new Insets(0, 0, -125, 0));

                stkRoot.getChildren().addAll(lblSoftVersion, progress);
                lblSoftVersion.getStyleClass().add("splash-label-landscape");
            }, () -> {
                stkRoot.getChildren().clear();
                stkRoot.getStyleClass().remove("splash-landscape");
                lblSoftVersion.getStyleClass().remove("splash-label-landscape");
                stkRoot.getStyleClass().add("splash-android");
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

        // isDBRunner is set true just above, so the task is always started.
        if (isDBRunner) {
            /* run database setup in new thread, then show login page*/
            Task<Void> task = new Task<Void>() {
                @Override
                protected Void call() {

                    createHsqlDb();

                    return null;
                }
            };

            // If setup fails, the stack trace is printed and the login screen is still shown, as
            // after a successful setup.
            task.setOnFailed(event -> {
                task.getException().printStackTrace(System.err);
                task.getOnSucceeded().handle(event);
            });

            // Task handlers run on the JavaFX application thread, so closing the stage and
            // creating the login view happen there, after createHsqlDb returns.
            task.setOnSucceeded(event -> {
                Security security = new Security(model);
                if(!Setting.WEB_RUN) {
                    if (Setting.DESKTOP_RUN) {
                        // Only a desktop run that is not a web run reads the serial code and
                        // closes the splash stage; other runs keep the stage open and go straight
                        // to login.
                        security.getSerialCode();
                        stage_splash.close();
                    }
                }

                hView.createLogin();
            });

            // A plain thread runs the setup, so the splash stays responsive while migrations
            // execute.
            new Thread(task).start();
        }

    }

    private void createHsqlDb() {

        // Only Android runs do any work here; on other platforms the task completes at once and
        // login follows immediately.
        if (Setting.ANDROID_RUN) {

            SQL sql = new SQL(model);
            sql.dbMigrateAndroid();/*All Android migrates command is here*/
        }
    }
}
