/*
 * Runs SoftwareUpdater against a local HTTP server whose index page links a single release
 * archive, pointing the updater at it through the esales.update.url system property. An archive
 * dated far ahead must bring up a window titled with that version, which the test finds by polling
 * the open windows and then dismisses with Cancel. An archive dated 2025.12.03, treated here as
 * the running release, must instead leave exactly one save alert in ALERTS. Each test clears the
 * property and stops the server in finally.
 */
package com.briverio.esalesanalyst.helper;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.fx;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.Test;

public class SoftwareUpdaterTest {

    /** The update site on this machine, listing one release archive under res/. */
    private static HttpServer updateSite(String archive) throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress for the property;
        // a backlog of 0 takes the system default.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same page, one anchor whose href and text are the archive name, so
        // whatever path the updater requests it finds the listing.
        site.createContext("/", exchange -> {
            byte[] page = ("<html><body><a href=\"" + archive + "\">" + archive + "</a></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // The declared length is the UTF-8 byte count of the page, and close ends the exchange
            // once the body is written.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        System.setProperty("esales.update.url", "http://127.0.0.1:" + site.getAddress().getPort() + "/");
        return site;
    }

    /**
     * Builds the updater on the FX thread with fresh, unattached controls for its status and
     * progress parts; fx hands back the value made there.
     */
    private static SoftwareUpdater updater(Model model) throws Exception {
        // The main window the offer is shown over.
        fx(() -> model.getStageMdi().setScene(new Scene(new Pane())));
        return fx(() -> new SoftwareUpdater(model, new HBox(), new Label(), new ProgressBar(), new Label(), new Pane()));
    }

    @Test
    public void aNewerReleaseOnTheUpdateSiteIsOffered() throws Exception {
        HttpServer site = updateSite("eSalesAnalyst2099.01.01.zip");
        try {
            SoftwareUpdater updater = updater(model());
            // update is queued with runLater rather than run through fx, so the test thread stays
            // free to poll while the updater fetches the page and opens its window.
            Platform.runLater(() -> updater.update(false));
            Stage offer = null;
            // Polls every 100 ms for up to 30 seconds, each look made on the FX thread, for a
            // Stage whose title starts with Latest Version; if none appears, offer stays null.
            for (int i = 0; i < 300 && offer == null; i++) {
                Thread.sleep(100);
                offer = fx(() -> (Stage) Window.getWindows().stream()
                        .filter(w -> w instanceof Stage && ((Stage) w).getTitle() != null && ((Stage) w).getTitle().startsWith("Latest Version"))
                        .findFirst().orElse(null));
            }
            // Copied to a final local so the lambda below may capture it.
            Stage dialog = offer;
            assertEquals("Latest Version available is 2099.01.01", dialog.getTitle());
            fx(() -> {
                DialogPane pane = (DialogPane) dialog.getScene().getRoot();
                // The Cancel button is found by its text and fired, declining the offer and
                // closing the window before the server is stopped.
                ButtonType cancel = pane.getButtonTypes().stream().filter(b -> b.getText().equals("Cancel")).findFirst().get();
                ((Button) pane.lookupButton(cancel)).fire();
            });
        } finally {
            System.clearProperty("esales.update.url");
            site.stop(0);
        }
    }

    @Test
    public void theRunningReleaseIsReportedAsUpToDate() throws Exception {
        HttpServer site = updateSite("eSalesAnalyst2025.12.03.zip");
        try {
            SoftwareUpdater updater = updater(model());
            // Here update runs to its end inside fx, so its alert is already recorded when fx
            // returns.
            fx(() -> updater.update(false));
            // ALERTS entries start with the alert kind and a bar, so save| picks the success kind;
            // the whole entry is the failure message when it does not.
            assertEquals(1, ALERTS.size());
            assertTrue(ALERTS.get(0), ALERTS.get(0).startsWith("save|"));
        } finally {
            System.clearProperty("esales.update.url");
            site.stop(0);
        }
    }
}
