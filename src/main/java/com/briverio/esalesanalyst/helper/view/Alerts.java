/*
 * Shows alert and confirmation dialogs through one of two paths, chosen per call by
 * Setting.WEB_RUN. In web mode, each method joins its text into one escaped string and runs a
 * browser alert or confirm script through WebAPI on the model's stage. Otherwise it looks up
 * AlertDialogService through Services, hands it the model, and delegates to the matching service
 * method. If no service implementation is found, nothing is shown. The confirmation variants then
 * return false.
 */
package com.briverio.esalesanalyst.helper.view;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.AlertDialogService;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.setting.Setting;

import java.util.concurrent.atomic.AtomicReference;

import javafx.stage.Stage;

public class Alerts {

    /**
     * Supplies the stage for WebAPI in web mode and is passed to the dialog service before every
     * native call.
     */
    private final Model model;
    public Alerts(Model model) {
        this.model = model;
    }

    // Escapes text for use inside a double-quoted JavaScript string literal.
    private static String toScriptText(String text) {
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled afterwards. For example, a"b becomes a\"b, and a backslash followed by n in
        // the input becomes two backslashes and n, which shows literally in the browser.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * The Runnable is passed only to the native service. The web branch does not reference it.
     */
    public boolean showConfirmationAlert(String title, String content, Runnable r) {
        // A lambda cannot assign a local variable, so the result is held in an AtomicReference. It
        // starts as false and keeps that value unless the service sets it.
        AtomicReference<Boolean> isOk = new AtomicReference<>(false);
        if (Setting.WEB_RUN) {
            // The Java literal " \\n" emits a backslash followed by n into the script, so the
            // JavaScript string shows title and content on separate lines.
            String msg = toScriptText(title) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("confirm(\"" + msg + "\");");
        } else {
            // Services.get returns an Optional, so a missing platform service skips the dialog
            // silently instead of throwing.
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                isOk.set(t.showConfirmationAlert(title, content, r));
            });
        }
        return isOk.get();
    }

    public void showErrorAlert(String title, String content) {
        if (Setting.WEB_RUN) {
            String msg = toScriptText(title) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("alert(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                t.showErrorAlert(title, content);
            });
        }
    }

    public void showSaveAlert(String title, String content) {
        if (Setting.WEB_RUN) {
            String msg = toScriptText(title) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("alert(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                t.showSaveAlert(title, content);
            });
        }
    }

    /**
     * ownerStage is used only on the native path. The web path always targets the model's stage.
     */
    public void showSaveAlert(String title, String content, Stage ownerStage) {
        if (Setting.WEB_RUN) {
            String msg = toScriptText(title) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("alert(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                t.showSaveAlert(title, content, ownerStage);
            });
        }
    }

    public void showInfoAlert(String title, String content) {
        if (Setting.WEB_RUN) {
            String msg = toScriptText(title) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("alert(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                t.showInfoAlert(title, content);
            });
        }
    }

    /**
     * In web mode, the title is dropped and only header and content reach the browser dialog. The
     * native call receives all three.
     */
    public void showInfoAlert(String title, String header, String content) {
        if (Setting.WEB_RUN) {
            String msg = toScriptText(header) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("alert(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                t.showInfoAlert(title, header, content);
            });
        }
    }

    /**
     * Same flow as the two-text confirmation, except that web mode shows header and content while
     * the title goes only to the service.
     */
    public boolean showConfirmationAlert(String title, String header, String content) {
        AtomicReference<Boolean> isOk = new AtomicReference<>(false);
        if (Setting.WEB_RUN) {
            String msg = toScriptText(header) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("confirm(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                isOk.set(t.showConfirmationAlert(title, header, content));
            });
        }
        return isOk.get();
    }

    public void showErrorAlert(String title, String header, String content) {
        if (Setting.WEB_RUN) {
            String msg = toScriptText(header) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("alert(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                t.showErrorAlert(title, header, content);
            });
        }
    }

    public void showSaveAlert(String title, String header, String content) {
        if (Setting.WEB_RUN) {
            String msg = toScriptText(header) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("alert(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                t.showSaveAlert(title, header, content);
            });
        }
    }

    /**
     * Natively this routes to the service's Urdu-specific method. In web mode it builds the same
     * browser confirm as the other variants. It returns nothing, so the user's choice is not
     * passed back to the caller.
     */
    public void showConfirmationAlertUrdu(String title, String content) {
        if (Setting.WEB_RUN) {
            String msg = toScriptText(title) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("confirm(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                t.showConfirmationAlertUrdu(title, content);
            });
        }
    }

    public void showErrorAlertUrdu(String title, String content) {
        if (Setting.WEB_RUN) {
            String msg = toScriptText(title) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("alert(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                t.showErrorAlertUrdu(title, content);
            });
        }
    }

    /**
     * Web mode shows a plain browser alert and never calls r. On the native path, r is forwarded
     * to the service's three-argument showSaveAlert.
     */
    public void showSaveAlert(String title, String content, Runnable r) {
        if (Setting.WEB_RUN) {
            String msg = toScriptText(title) + " \\n" + toScriptText(content);
            WebAPI.getWebAPI(model.getStage()).executeScript("alert(\"" + msg + "\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(t -> {
                t.setModel(model);
                t.showSaveAlert(title, content, r);
            });
        }
    }
}
