/*
 * Shows a preloader window with an image on a white background while the main application loads.
 * On the desktop the window is sized to its 620 by 300 root, and it hides when the application is
 * about to start. Elsewhere it fills the primary screen's visual bounds and stays visible.
 * Listeners keep the image scaled to the scene as the window is resized.
 * handleStateChangeNotification relies on the stage that start stores.
 */
package com.briverio.esalesanalyst;

import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.setting.Setting;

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
    static {
        if (Setting.IS_ANDROID) {
        }
    }

    /**
     * Set in start so handleStateChangeNotification can hide the same window later.
     */
    private Stage stage;

    @Override
    public void start(Stage primaryStage) throws Exception {
        stage = primaryStage;
        Func fn = new Func();
        // Load Preload Splash
        ImageView preLoadImg = new ImageView(AppPreloader.class.getResource("preload_small.png").toExternalForm());
        preLoadImg.setPreserveRatio(true);
        StackPane root = new StackPane(preLoadImg);

        BackgroundFill background_fill = new BackgroundFill(Color.WHITE, null, null);

        Background background = new Background(background_fill);
        root.setBackground(background);
        // This size only sets the window on the desktop, where the scene takes its size from the
        // root.
        root.setPrefSize(620, 300);
        Scene scene;
        if (Setting.DESKTOP_RUN()) {
            scene = new Scene(root);
        } else {
            Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
            scene = new Scene(root, primaryScreenBounds.getWidth(), primaryScreenBounds.getHeight());
        }
        // The first fit width equals the scene width. Later width changes leave a 10 pixel margin;
        // for example, a scene 620 wide gives a fit width of 610.
        preLoadImg.setFitWidth(scene.getWidth());
        scene.widthProperty().addListener((observableValue, oldWidth, newWidth) -> preLoadImg.setFitWidth((double)newWidth - 10));
        preLoadImg.setFitWidth(scene.getWidth());
        // No fit height is set at first; it follows the scene height minus 10 only once the height
        // changes.
        scene.heightProperty().addListener((observableValue, oldHeight, newHeight) -> preLoadImg.setFitHeight((double)newHeight - 10));

        primaryStage.setScene(scene);
        primaryStage.setTitle("eSales Analyst");
        primaryStage.getIcons().add(fn.getImage("assets/image/pos.png"));
        primaryStage.show();
    }

    @Override
    public void handleStateChangeNotification(StateChangeNotification info) {
        // Only off Android does the preloader hide, and only on BEFORE_START, just before
        // App.start runs.
        if (!Setting.IS_ANDROID) {
            if (StateChangeNotification.Type.BEFORE_START.equals(info.getType())) {
                stage.hide();
            }
        }
    }
}
