/*
 * Shows a white loading screen with a scaled image until the application is ready to start. On
 * Android it first tries to exempt every class from hidden API checks. The static block runs once,
 * when the class loads. start builds and shows the scene and keeps the stage.
 * handleStateChangeNotification later hides that stage on non-Android platforms, just before the
 * application's own start runs.
 */
package com.briverio.esalesanalyst;

import com.gluonhq.charm.down.Platform;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.setting.Setting;

import java.lang.reflect.Method;
import java.util.logging.Logger;

import javafx.application.Preloader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class AppPreloader extends Preloader {
    private static final Logger LOG = Logger.getLogger(AppPreloader.class.getName());
    private Stage stage;

    static {
        if (com.gluonhq.charm.down.Platform.isAndroid()) {
            try {
                // lift Android's hidden API restrictions for all classes via reflection on VMRuntime
                Method forName = Class.class.getDeclaredMethod("forName", String.class);
                Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
                Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
                Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
                Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
                Object sVmRuntime = getRuntime.invoke(null);
                if (sVmRuntime != null && setHiddenApiExemptions != null) {
                    // Every class type descriptor begins with the single prefix L, so this
                    // exemption list matches all classes.
                    setHiddenApiExemptions.invoke(sVmRuntime, new Object[]{new String[]{"L"}});
                }
            } catch (Throwable e) {
                LOG.severe("Error: " + e.getMessage());
            }

        }
    }
    @Override
    public void start(Stage primaryStage) throws Exception {
        stage = primaryStage;
        Func fn = new Func();
        final ImageView imageView = new ImageView(AppPreloader.class.getResource("preload_small.png").toExternalForm());
        imageView.setPreserveRatio(true);
        StackPane stackPane = new StackPane(imageView);
        stackPane.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
        // A desktop scene is built without explicit dimensions, so it takes this preferred size of
        // 620 by 300.
        stackPane.setPrefSize(620,300);

          Scene scene;
          if(Setting.DESKTOP_RUN) {
              scene = new Scene(stackPane);
          } else {
              Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
              scene = new Scene(stackPane, visualBounds.getWidth(), visualBounds.getHeight());
          }

        imageView.setFitWidth(scene.getWidth());
        // The listeners keep the image 10 pixels inside the scene as it resizes; for example, a
        // scene widening to 620 gives a fit width of 610. preserveRatio keeps the image within
        // both bounds without stretching.
        scene.widthProperty().addListener((obs, oldVal, newVal) -> imageView.setFitWidth(newVal.doubleValue() - 10));
        imageView.setFitWidth(scene.getWidth());
        scene.heightProperty().addListener((obs, oldVal, newVal) -> imageView.setFitHeight(newVal.doubleValue() - 10));
        stage.setScene(scene);
        stage.setTitle("eSales Analyst");
        stage.getIcons().add(fn.getImage("res/image/pos.png"));
        stage.show();
    }

    @Override
    public void handleStateChangeNotification(StateChangeNotification info) {
        // On Android the stage stays as it is. On other platforms, start must already have run so
        // that stage is set.
        if (!com.gluonhq.charm.down.Platform.isAndroid() && StateChangeNotification.Type.BEFORE_START.equals(info.getType())) {
            stage.hide();
        }
    }
}
