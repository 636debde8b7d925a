/*
 * Resolves where files live for each run mode and connects stage or device orientation, window
 * width bands, the Escape key and window closing to caller-supplied callbacks. The static pStage
 * and IS_PORTRAIT are shared between methods. emulateOrientationChanged stores the stage and sets
 * the flag. runOnOrientationChanged reads both when Setting.IS_ANDROID_EMULATE() is true, so in
 * that mode it must be called after emulateOrientationChanged, or pStage is still null. Each close
 * path builds a new DbConnection to close the pool, then asks the Gluon LifecycleService, when one
 * is present, to shut the application down.
 */
package com.briverio.esalesanalyst.helper;

import com.gluonhq.attach.lifecycle.LifecycleService;
import com.gluonhq.attach.orientation.OrientationService;
import com.gluonhq.attach.storage.StorageService;
import com.gluonhq.attach.util.Services;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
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
     * Stage saved by emulateOrientationChanged; runOnOrientationChanged reads its width and height
     * in emulate mode.
     */
    private static Stage pStage;
    /**
     * True when the emulated stage is portrait, meaning width is less than or equal to height; it
     * is changed by the accelerators installed in emulateOrientationChanged.
     */
    private static final BooleanProperty IS_PORTRAIT = new SimpleBooleanProperty();

    /**
     * Returns a File for name inside a base directory chosen by run mode, without creating the
     * file itself. On Android the base is private storage, in other non-web runs it is the public
     * "Documents" storage, and in a web run it is user.dir. For example, user.dir /srv/app and
     * name "a.pdf" give /srv/app/a.pdf. Throws RuntimeException when the storage service is
     * missing or yields no directory.
     */
    public File getFile(String name) {
        File path;

        if (!Setting.WEB_RUN) {
            if (Setting.IS_ANDROID) {
                path = Services.get(StorageService.class)
                        .flatMap(StorageService::getPrivateStorage)
                        .orElseThrow(() -> new RuntimeException("Private storage is not accessible"));
            } else {
                String dir = "Documents";
                path = Services.get(StorageService.class)
                        .flatMap(s -> s.getPublicStorage(dir))
                        .orElseThrow(() -> new RuntimeException(dir + " is not available"));
            }
        } else {
            // Resources and Resources/Reports are created under the working directory if absent,
            // but the returned file still sits directly in the working directory.
            String userDirectory = System.getProperty("user.dir");
            String resourcesPath = userDirectory + File.separator + "Resources";

            File resourcesDirectory = new File(resourcesPath);
            if (!resourcesDirectory.exists()) {
                resourcesDirectory.mkdirs();
            }

            String reportsPath = resourcesPath + File.separator + "Reports";
            File reportsDirectory = new File(reportsPath);
            if (!reportsDirectory.exists()) {
                reportsDirectory.mkdirs();
            }

            path = new File(userDirectory);
        }

        return new File(path, name);
    }

    /**
     * Runs the matching callback once for the current orientation and then again on every change.
     * When both the OrientationService and emulate mode apply, both blocks run, so a callback can
     * fire twice at start. Each call adds new listeners, so repeated calls stack.
     */
    public static void runOnOrientationChanged(final Runnable runOnLandscape, final Runnable runOnPortrait) {

        Services.get(OrientationService.class)
                .ifPresent(s -> {
                    if (Orientation.HORIZONTAL.equals(s.orientationProperty().get())) {
                        runOnLandscape.run();
                    } else {
                        runOnPortrait.run();
                    }

                    s.orientationProperty().addListener((observable, oldValue, newValue) -> {
                        // Any value other than HORIZONTAL, including a null-free vertical state,
                        // is treated as portrait.
                        if (newValue.equals(Orientation.HORIZONTAL)) {
                            runOnLandscape.run();
                        } else {
                            runOnPortrait.run();
                        }
                    });
                });

        if (Setting.IS_ANDROID_EMULATE()) {
            // A square stage counts as portrait here, which matches the width <= height rule used
            // for IS_PORTRAIT.
            if (pStage.getWidth() > pStage.getHeight()) {
                runOnLandscape.run();
            } else {
                runOnPortrait.run();
            }

            IS_PORTRAIT.addListener((observable, oldValue, newValue) -> {
                if (!newValue) {
                    runOnLandscape.run();
                } else {
                    runOnPortrait.run();
                }
            });
        }
    }

    /**
     * Maps stage width into three bands, above 800, 380 to 800, and below 380, and runs one
     * callback per band. Because the boolean properties notify only when their value changes,
     * callbacks fire when a threshold is crossed, not on every pixel. For example, going from 900
     * to 700 flips widthG800 to false and runs runOnL800, and going from 700 to 300 flips
     * widthL380 and runs runOnL380. A width of exactly 800 belongs to the middle band.
     */
    public void runOnWidthChanged(final Stage stage, final Runnable runOnG800, final Runnable runOnL800, final Runnable runOnL380) {
        final BooleanProperty widthG800 = new SimpleBooleanProperty();
        final BooleanProperty widthL380 = new SimpleBooleanProperty();
        stage.widthProperty().addListener((o, ov, nv) -> {
            widthG800.set(nv.intValue() > 800);
            widthL380.set(nv.intValue() < 380);
        });

        widthG800.addListener((o, ov, nv) -> {
            if (nv)
                runOnG800.run();
            else
                runOnL800.run();
        });

        // Leaving the below-380 band runs runOnL800 only if the width did not jump past 800 in
        // the same step; in that case widthG800 has already fired runOnG800.
        widthL380.addListener((o, ov, nv) -> {
            if (nv)
                runOnL380.run();
            else if (!widthG800.get())
                runOnL800.run();
        });
        // Both properties start false, so a first width inside the middle band would never notify.
        // This deferred run picks the starting band directly, after work already queued on the FX
        // thread.
        Platform.runLater(() -> {
            if (stage.getWidth() > 800)
                runOnG800.run();
            else if (stage.getWidth() >= 380)
                runOnL800.run();
            else
                runOnL380.run();
        });
    }

    /**
     * Sizes the stage to simulate a device and sets IS_PORTRAIT. It then installs Ctrl+Shift+Up,
     * which puts the long side as width, and Ctrl+Shift+Down, which puts the long side as height,
     * on each scene set afterwards. For example, with 360x640, Up gives 640x360 and portrait
     * false. A scene already attached before this call gets no accelerators, because the listener
     * fires only on change.
     */
    public void emulateOrientationChanged(final Stage pStage, final int stageWidth, final int stageHeight) {

        // The parameter shadows the static field, so the class name is needed to store it.
        PlatformSpecific.pStage = pStage;
        pStage.setWidth(stageWidth);
        pStage.setHeight(stageHeight);
        IS_PORTRAIT.set(stageWidth <= stageHeight);

        pStage.sceneProperty().addListener((o, p, newScene) -> {
            if (newScene != null) {
                int max = Math.max(stageWidth, stageHeight);
                int min = Math.min(stageWidth, stageHeight);
                newScene.getAccelerators().put(
                        new KeyCodeCombination(KeyCode.UP, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN),
                        () -> {
                            pStage.setWidth(max);
                            pStage.setHeight(min);
                            IS_PORTRAIT.set(false);
                        });
                newScene.getAccelerators().put(
                        new KeyCodeCombination(KeyCode.DOWN, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN),
                        () -> {
                            pStage.setWidth(min);
                            pStage.setHeight(max);
                            IS_PORTRAIT.set(true);
                        });
            }
        });

    }

    /**
     * Only when Setting.ANDROID_RUN() is true, pressing Escape anywhere the scene receives key
     * events closes the pool and then requests shutdown.
     */
    public void runOnCloseOrEsc(Model model, Scene scene) {
        if (Setting.ANDROID_RUN()) {
            scene.addEventHandler(KeyEvent.KEY_PRESSED, (e) -> {
                if (KeyCode.ESCAPE.equals(e.getCode())) {
                    if (Setting.IS_ANDROID) {
                        new DbConnection(model).closeHikariPool();
                    } else {
                        new DbConnection(model).closeHikariPool();
                    }

                    // Shuts down the application.
                    com.gluonhq.attach.util.Services.get(LifecycleService.class)
                            .ifPresent(LifecycleService::shutdown);
                }
            });
        }
    }

    /**
     * Same Escape handling as the Scene overload, attached to a table so it applies to key presses
     * delivered to that table.
     */
    public void runOnCloseOrEsc(Model model, TableView tbl) {
        if (Setting.ANDROID_RUN()) {
            tbl.addEventHandler(KeyEvent.KEY_PRESSED, (e) -> {
                if (KeyCode.ESCAPE.equals(e.getCode())) {
                    if (Setting.IS_ANDROID) {
                        new DbConnection(model).closeHikariPool();
                    } else {
                        new DbConnection(model).closeHikariPool();
                    }

                    // Shuts down the application.
                    com.gluonhq.attach.util.Services.get(LifecycleService.class)
                            .ifPresent(LifecycleService::shutdown);
                }
            });
        }
    }

    /**
     * Replaces any earlier close handler on the scene's window, so the scene must already be in a
     * window when this is called. The request handler passes event::consume to the alert as a
     * callback. On confirmation the pool is always closed, but shutdown is skipped in a web run or
     * when model.getIsViewFinancialYear() is true.
     */
    public void runOnCloseRequest(Model model, Trans hTrans, Scene scene) {

            scene.getWindow().setOnCloseRequest((event) -> {
                boolean isOk = new Alerts(model).showConfirmationAlert(
                        hTrans.trans("a_title_conformation"),
                        hTrans.trans("software_close_msg"), event::consume);

                if (isOk) {
                    new DbConnection(model).closeHikariPool();

                    if (!Setting.WEB_RUN && !model.getIsViewFinancialYear()) {
                        // Shuts down the application.
                        com.gluonhq.attach.util.Services
                                .get(LifecycleService.class)
                                .ifPresent(LifecycleService::shutdown);
                    }
                }
            });
    }
}
