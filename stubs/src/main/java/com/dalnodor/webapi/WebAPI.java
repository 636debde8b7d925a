// Stand-in for the JPro web host's WebAPI (com.dalnodor.webapi.WebAPI), which is not served by any
// registry. The program runs here as a desktop JavaFX program, never inside a browser page, so
// isBrowser() is false and the browser-only calls work on the local machine.
package com.dalnodor.webapi;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.stage.Stage;

public class WebAPI {

    private final Map<String, String> cookies = new HashMap<>();

    public static boolean isBrowser() {
        return false;
    }

    /**
     * One WebAPI per window, kept in the window's properties, so cookies set through one call
     * are read back through the next.
     */
    public static WebAPI getWebAPI(Stage stage) {
        return (WebAPI) stage.getProperties().computeIfAbsent(WebAPI.class, key -> new WebAPI());
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    public void setCookie(String name, String value) {
        cookies.put(name, value);
    }

    public void deleteCookie(String name) {
        cookies.remove(name);
    }

    /** There is no page to update here, so the runnable runs on the next JavaFX pulse. */
    public void runAfterUpdate(Runnable runnable) {
        Platform.runLater(runnable);
    }

    /** A local file is already reachable at its own URL. */
    public String createPublicFile(URL url) {
        return url.toString();
    }

    public void openURLAsTab(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (IOException | URISyntaxException | UnsupportedOperationException ex) {
            Logger.getLogger(WebAPI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** No browser page runs here, so there is nothing to run the script in. */
    public void executeScript(String script) {
        // Only logs the script, where JPro's WebAPI runs it in the browser page.
        Logger.getLogger(WebAPI.class.getName()).log(Level.INFO, "No browser page to run the script in: {0}", script);
    }

    /** The program is not opened from a page URL, so it has no query parameters. */
    public Map<String, String> getURLQueryParams() {
        return Collections.emptyMap();
    }
}
