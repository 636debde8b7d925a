/*
 * Bootstraps the JavaFX application. Loading the class sets the logging configuration path and
 * creates the log and report folders. start then shows a splash view in the primary stage, sized
 * to the screen on non-desktop runs, and passes the scene to platform code that handles close and
 * Escape.
 */
package com.briverio.esalesanalyst;

import com.briverio.esalesanalyst.helper.CustomFonts;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.module.splash.Splash;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class App extends Application {
    static {
        // Set in the static initializer, so it is in place when App loads, before start and
        // anything it creates; the path is resolved against the working directory.
        System.setProperty("java.util.logging.config.file", "lib/logging.properties");
        if(Setting.ANDROID_RUN) {
            PlatformSpecific platformSpecific = new PlatformSpecific();
            // Each folder is created only when missing. mkdirs also creates any missing parent
            // folders, and its boolean result is not checked.
            File logsDir = platformSpecific.getFile("eSales Analyst/logs");
            if(!logsDir.exists()) {
                logsDir.mkdirs();
            }
            File reportDir = platformSpecific.getFile("eSales Analyst/Reports");
            if(!reportDir.exists()) {
                reportDir.mkdirs();
            }
        } else {
            PlatformSpecific platformSpecific = new PlatformSpecific();
            File logsDir = platformSpecific.getFile("Resources/Reports");
            if(!logsDir.exists()) {
                logsDir.mkdirs();
            }
        }
    }
    @Override
    public void start(Stage pStage) {
        new CustomFonts().load();
        Func fn = new Func();
        Splash splash = new Splash(pStage);
        Scene scene;
        // On desktop the scene takes the splash view's preferred size. Elsewhere it fills the
        // primary screen's visual bounds, which leave out areas such as system bars.
        if(Setting.DESKTOP_RUN ) {
            scene = new Scene(splash.getView());
        } else{
            Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
            scene = new Scene(splash.getView(), visualBounds.getWidth(), visualBounds.getHeight());
        } 
        pStage.setScene(scene);
        pStage.setTitle("eSales Analyst");
        pStage.getIcons().add(fn.getImage("res/image/pos.png"));
        pStage.show();
        new PlatformSpecific().runOnCloseOrEsc(null,scene);
    }

    public static void main(String[] args) {
        launch(args);
    }
    private static void exitOnWindowClose(WindowEvent event) {
        Platform.exit();
    }
}
