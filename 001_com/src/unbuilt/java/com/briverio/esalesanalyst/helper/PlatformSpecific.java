/*
 * Bundles platform-dependent helpers for desktop, web and mobile runs. They locate files, react to
 * device orientation, emulate orientation on a desktop stage through keyboard shortcuts, and shut
 * down on Escape or window close. The Setting flags WEB_RUN and ANDROID_RUN choose the branch at
 * each call. Both shutdown paths close the Model's pool through Connection before asking the
 * LifecycleService to stop the app.
 */
package com.briverio.esalesanalyst.helper;

import com.gluonhq.charm.down.Platform;
import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.LifecycleService;
import com.gluonhq.charm.down.plugins.OrientationService;
import com.gluonhq.charm.down.plugins.StorageService;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public class PlatformSpecific {
    /**
     * These fields are static, so the last stage and orientation flag set through any instance are
     * shared by all instances.
     */
    private static Stage pStage;
    private static final BooleanProperty IS_PORTRAIT = new SimpleBooleanProperty();

    /**
     * Resolves name against a base folder: the working directory in web runs, otherwise the public
     * storage folder whose name depends on the platform. Throws a RuntimeException naming the
     * folder when StorageService or that folder is unavailable. On Android, getFile("a.pdf")
     * returns a.pdf inside the Document public storage.
     */
    public File getFile(String name) {
        File path = null;
            if (!Setting.WEB_RUN) {
                String dir;
                if (Platform.isAndroid()) {
                    dir = "Document";
                } else {
                    dir = "Documents";
                }
                path = Services.get(StorageService.class)
                        .flatMap(s -> s.getPublicStorage(dir))
                        .orElseThrow(()-> new RuntimeException(dir + " not available"));
            } else {
                String userDirectory = System.getProperty("user.dir");
                path = new File(userDirectory);
            }
        File file = new File(path, name);
        return file;
    }

    /**
     * Runs the callback that matches the current orientation once right away, then again on every
     * change. HORIZONTAL means landscape; any other value, including null on the first check,
     * picks portrait. Without an OrientationService, neither callback ever runs.
     */
    public static void runOnOrientationChanged(Runnable runOnLandscape, Runnable runOnPortrait) {
        Services.get(OrientationService.class).ifPresent(service -> {
            if (Orientation.HORIZONTAL.equals(service.orientationProperty().get())) {
                runOnLandscape.run();
            } else {
                runOnPortrait.run();
            }
            service.orientationProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue.equals(Orientation.HORIZONTAL)) {
                    runOnLandscape.run();
                } else {
                    runOnPortrait.run();
                }
            });
        });
    }

    /**
     * Sizes the stage and records the orientation. It then adds Ctrl+Shift+Up (landscape) and
     * Ctrl+Shift+Down (portrait) to each scene set on the stage after this call; a scene already
     * attached gets no shortcuts. For 400x700, max is 700 and min is 400, so Up gives 700x400 and
     * Down gives 400x700. Equal sides count as portrait.
     */
    public void emulateOrientationChanged(Stage pStage, int stageWidth, int stageHeight) {
        PlatformSpecific.pStage = pStage;
        pStage.setWidth(stageWidth);
        pStage.setHeight(stageHeight);
        if (stageWidth > stageHeight) {
            IS_PORTRAIT.set(false);
        } else {
            IS_PORTRAIT.set(true);
        }

        pStage.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null) {
                final int max = stageWidth > stageHeight ? stageWidth : stageHeight;
                final int min = (stageWidth < stageHeight)  ? stageWidth : stageHeight;

                newScene.getAccelerators().put(new KeyCodeCombination(KeyCode.UP,
                        KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN), () -> {
                    pStage.setWidth(max);
                    pStage.setHeight(min);
                    IS_PORTRAIT.set(false);
                });
                newScene.getAccelerators().put(new KeyCodeCombination(KeyCode.DOWN,
                        KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN), () -> {
                    pStage.setWidth(min);
                    pStage.setHeight(max);
                    IS_PORTRAIT.set(true);
                });
            }
        });
    }

    /**
     * Only in Android runs: Escape closes the pool and stops the app, and other keys are left
     * alone.
     */
    public void runOnCloseOrEsc(Model model, Scene scene) {
        if (Setting.ANDROID_RUN) {
            scene.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
                if (KeyCode.ESCAPE.equals(e.getCode())) {
                    new Connection(model).closeHikariPool();
                    Services.get(LifecycleService.class).ifPresent(LifecycleService::shutdown);
                }
            });
        }
    }

    /**
     * Same Escape handling, registered on a TableView instead of a scene.
     */
    public void runOnCloseOrEsc(Model model, TableView tbl) {
        if (Setting.ANDROID_RUN) {
            tbl.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
                if (KeyCode.ESCAPE.equals(e.getCode())) {
                    new Connection(model).closeHikariPool();
                    Services.get(LifecycleService.class).ifPresent(LifecycleService::shutdown);
                }
            });
        }
    }

    /**
     * The scene must already have a window, because getWindow is read at once. The callback passed
     * to Alerts consumes the close request, which keeps the window open; when it runs is decided
     * inside Alerts. Only a true result closes the pool and, outside web runs, stops the app.
     */
    public void runOnCloseRequest(Model model, Trans hTrans, Scene scene) {
        scene.getWindow().setOnCloseRequest(event -> {
            boolean isOk = new Alerts(model).showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("software_close_msg"),
                    () -> event.consume());
            if (isOk) {
                new Connection(model).closeHikariPool();
                if (!Setting.WEB_RUN) {
                    Services.get(LifecycleService.class).ifPresent(LifecycleService::shutdown);
                }
            }
        });
    }

    /**
     * Maps a portrait flag to the callbacks: false runs the landscape callback and true runs the
     * portrait one.
     */
    private static void notifyOrientation(Runnable runOnLandscape, Runnable runOnPortrait, ObservableValue observable, Boolean oldValue, Boolean newValue) {
        if (!newValue) {
            runOnLandscape.run();
        } else {
            runOnPortrait.run();
        }
    }
}
