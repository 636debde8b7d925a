/*
 * Shows messages and confirmations either as browser dialogs or through the platform
 * AlertDialogService, choosing on each call by Setting.WEB_RUN. In web mode a method escapes its
 * text, joins the two parts with an escaped newline, and runs confirm or alert through the WebAPI
 * bound to the model's stage. Otherwise it sets the model on the service and forwards the
 * arguments, doing nothing when no service is present. The confirmation methods collect the
 * service's answer in an AtomicReference because a lambda cannot assign a local variable.
 */
package com.briverio.esalesanalyst.helper.view;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.AlertDialogService;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.setting.Setting;

import java.util.concurrent.atomic.AtomicReference;

public class Alerts {

    /**
     * Supplies the stage for the WebAPI lookup and is set on the service before every desktop
     * call.
     */
    private Model model;

    public Alerts(Model model) {
        this.model = model;
    }

    // escapes text for use inside a double-quoted JavaScript string literal
    private static String escapeJs(String text) {
        return text.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\r", "\\r")
                .replace("\n", "\\n");
    }

    public boolean showConfirmationAlert(String title, String content, Runnable action) {
        // Starts as false, so false is what comes back when no AlertDialogService is present.
        AtomicReference<Boolean> isOk = new AtomicReference<>(false);
        if (Setting.WEB_RUN) {
            // In Java source " \\n" is a space, a backslash and n, which JavaScript reads as a
            // newline inside the string literal, so title and content show on separate lines.
            String msg = escapeJs(title)+" \\n"+escapeJs(content);
            WebAPI web = WebAPI.getWebAPI(model.getStage());
            web.executeScript("confirm(\""+msg+"\");");
        } else {
            // ifPresent runs the lambda only when the service lookup finds an implementation.
            Services.get(AlertDialogService.class).ifPresent(service -> {
                service.setModel(model);
                isOk.set(service.showConfirmationAlert(title, content, action));
            });
        }
        
        return isOk.get();
    }

    public void showErrorAlert(String title, String content) {
        if (Setting.WEB_RUN) {
            String msg = escapeJs(title)+" \\n"+escapeJs(content);
            WebAPI web = WebAPI.getWebAPI(model.getStage());
            web.executeScript("alert(\""+msg+"\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(service -> {
                service.setModel(model);
                service.showErrorAlert(title, content);
            });
        }
    }
    
    public void showSaveAlert(String title, String content) {
        if (Setting.WEB_RUN) {
            String msg = escapeJs(title)+" \\n"+escapeJs(content);
            WebAPI web = WebAPI.getWebAPI(model.getStage());
            web.executeScript("alert(\""+msg+"\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(service -> {
                service.setModel(model);
                service.showSaveAlert(title, content);
            });
        }
    }
    
    public boolean showConfirmationAlert(String title, String header, String content) {
        AtomicReference<Boolean> isOk = new AtomicReference<>(false);
        if (Setting.WEB_RUN) {
            // The three-argument forms show header and content in the browser; title is passed
            // only to the service.
            String msg = escapeJs(header)+" \\n"+escapeJs(content);
            WebAPI web = WebAPI.getWebAPI(model.getStage());
            web.executeScript("confirm(\""+msg+"\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(service -> {
                service.setModel(model);
                isOk.set(service.showConfirmationAlert(title, header, content));
            });
        }
        
        return isOk.get();
    }
    
    public void showErrorAlert(String title, String header, String content) {
        if (Setting.WEB_RUN) {
            String msg = escapeJs(header)+" \\n"+escapeJs(content);
            WebAPI web = WebAPI.getWebAPI(model.getStage());
            web.executeScript("alert(\""+msg+"\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(service -> {
                service.setModel(model);
                service.showErrorAlert(title, header, content);
            });
        }
    }
    
    public void showSaveAlert(String title, String header, String content) {
        if (Setting.WEB_RUN) {
            String msg = escapeJs(header)+" \\n"+escapeJs(content);
            WebAPI web = WebAPI.getWebAPI(model.getStage());
            web.executeScript("alert(\""+msg+"\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(service -> {
                service.setModel(model);
                service.showSaveAlert(title, header, content);
            });
        }
    }
    
    public void showConfirmationAlertUrdu(String title, String content) {
        if (Setting.WEB_RUN) {
            String msg = escapeJs(title)+" \\n"+escapeJs(content);
            WebAPI web = WebAPI.getWebAPI(model.getStage());
            web.executeScript("confirm(\""+msg+"\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(service -> {
                service.setModel(model);
                // Calls the service's Urdu variant; in web mode the same confirm dialog as the
                // other methods is used.
                service.showConfirmationAlertUrdu(title, content);
            });
        }
    }
    
    public void showErrorAlertUrdu(String title, String content) {
        if (Setting.WEB_RUN) {
            String msg = escapeJs(title)+" \\n"+escapeJs(content);
            WebAPI web = WebAPI.getWebAPI(model.getStage());
            web.executeScript("alert(\""+msg+"\");");
        } else {
            Services.get(AlertDialogService.class).ifPresent(service -> {
                service.setModel(model);
                service.showErrorAlertUrdu(title, content);
            });
        }
    }
}
