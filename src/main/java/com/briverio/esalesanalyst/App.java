/*
 * Starts the JavaFX application and shows its splash screen. The static block runs when the class
 * loads: it points java.util.logging at lib/logging.properties, installs a handler that logs any
 * uncaught exception, and creates the folders each platform needs. On the desktop it also loads
 * the fonts used for PDF files. main copies recognised arguments into static fields before calling
 * launch. start reads ORIENTATION_PORTRAIT and isViewFinancialYear to size the window and build
 * the Splash view, so the arguments must be parsed before launch.
 */
package com.briverio.esalesanalyst;

import com.briverio.esalesanalyst.helper.CustomFonts;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.module.splash.Splash;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.icepdf.ri.util.FontPropertiesManager;

public class App extends Application {

    static {
        // Setup logging.properties before it reads
        System.setProperty("java.util.logging.config.file", "lib/logging.properties");
        // Exceptions that escape any thread are logged at SEVERE with the thread's name.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> Logger.getLogger(App.class.getName()).log(Level.SEVERE, "Uncaught exception in thread \"" +  t.getName() + "\"", e));

        // Android gets both a logs and a Reports folder under "eSales Analyst"; other platforms
        // get only Resources/Reports and the font load below.
        if (Setting.ANDROID_RUN()){
            PlatformSpecific platformSpecific = new PlatformSpecific();
            File logDir = platformSpecific.getFile("eSales Analyst/logs");
            if (!logDir.exists()){
                // mkdirs also creates any missing parent folders; existing folders are left alone.
                logDir.mkdirs();
            }

            File logReport = platformSpecific.getFile("eSales Analyst/Reports");
            if (!logReport.exists()){
                logReport.mkdirs();
            }

        } else {

            PlatformSpecific platformSpecific = new PlatformSpecific();
            File logReport = platformSpecific.getFile("Resources/Reports");
            if (!logReport.exists()){
                logReport.mkdirs();
            }

            // Load and read PDF file fonts
            FontPropertiesManager.getInstance().loadOrReadSystemFonts();
        }
    }

    public static String LANG_NAME;
    public static boolean ANDROID_EMULATE;
    /**
     * Defaults to portrait; main clears it when a "landscape" argument is given.
     */
    private static boolean ORIENTATION_PORTRAIT = true;
    /**
     * Handed to Splash so the first screen knows which mode to open in.
     */
    private final boolean isViewFinancialYear;

    public App(boolean isViewFinancialYear) {
        this.isViewFinancialYear = isViewFinancialYear;
    }

    /**
     * JavaFX's launch creates the application through this public no-argument constructor, so the
     * flag is false on that path.
     */
    public App() {
        isViewFinancialYear = false;
    }

    @Override
    public void start(Stage pStage) {
        new CustomFonts().load();
        Func fn = new Func();

        if (Setting.IS_ANDROID_EMULATE()) {
            int width, height;

            // Portrait emulation gives a 355 by 620 window; landscape swaps the two numbers to 620
            // by 355.
            if (ORIENTATION_PORTRAIT) {
                width = 355;
                height = 620;
            } else {
                width = 620;
                height = 355;
            }

            PlatformSpecific platformSpecific = new PlatformSpecific();
            platformSpecific.emulateOrientationChanged(pStage, width, height);
            // Closing the emulated window ends the whole JavaFX platform.
            pStage.setOnCloseRequest(e -> Platform.exit());
        }

        Splash sceneSplash = new Splash(pStage, isViewFinancialYear);
        Scene scene;
        // On the desktop the scene takes the splash view's preferred size; elsewhere it fills the
        // primary screen's visual bounds.
        if (Setting.DESKTOP_RUN()) {
            scene = new Scene(sceneSplash.getView());
        } else {
            Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
            scene = new Scene(sceneSplash.getView(), primaryScreenBounds.getWidth(), primaryScreenBounds.getHeight());
        }
        pStage.setScene(scene);
        pStage.setTitle("eSales Analyst");
        pStage.getIcons().add(fn.getImage("assets/image/pos.png"));

        pStage.show();

        new PlatformSpecific().runOnCloseOrEsc(null,scene);
    }


    /**
     * Each argument is checked against all three prefixes, so "landscapeMode" counts as
     * "landscape".
     */
    public static void main(String[] args) {
        // Arguments are matched by prefix. For example, "lang=ur" sets LANG_NAME to "ur". A bare
        // "lang=" has no value after the split and leaves LANG_NAME null, as with no lang argument.
        for (String arg : args) {
            if (arg.startsWith("lang=")) {
                String[] sps = arg.split("=");
                LANG_NAME = sps.length > 1 ? sps[1] : null;
                System.out.println("arg:" + arg);
            }

            if (arg.startsWith("androidEmulate")) {
                ANDROID_EMULATE = true;
                System.out.println("arg:" + arg);
            }

            if (arg.startsWith("landscape")) {
                ORIENTATION_PORTRAIT = false;
                System.out.println("arg:" + arg);
            }

        }

        // Called only after the loop, so the static fields are already set when start runs.
        launch(args);

    }


}
