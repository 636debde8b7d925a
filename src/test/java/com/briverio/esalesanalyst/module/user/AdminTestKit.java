package com.briverio.esalesanalyst.module.user;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;

/**
 * The administration screens' side of AccountsTestKit (migrated database, English Model, alerts
 * and PDFs recorded): adds the Mdi window's shared action buttons, and runs what a job posts with
 * runLater before returning.
 */
public final class AdminTestKit {

    private AdminTestKit() {
    }

    public static Model model() throws Exception {
        Model model = AccountsTestKit.model();
        // Set on the JavaFX thread before any screen is built.
        AccountsTestKit.fx(() -> {
            // The Mdi window's shared action buttons, which screens wire their shortcuts to.
            model.setSaveButton(new Button());
            model.setUpdateButton(new Button());
            model.setMemorizeButton(new Button());
            model.setSaveAndPrintButton(new Button());
            model.setResetButton(new Button());
            model.setCloseButton(new Button());
        });
        return model;
    }

    /** Runs job on the JavaFX thread, then lets what it posted with runLater run too. */
    public static <T> T fx(Callable<T> job) throws Exception {
        T value = AccountsTestKit.fx(job);
        // Jobs run in order on the JavaFX thread, so this empty one runs only after everything the
        // job posted.
        AccountsTestKit.fx(() -> null);
        return value;
    }

    public static void fx(Runnable job) throws Exception {
        fx(() -> {
            job.run();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only in owner's own class, not its superclasses; a missing
            // name throws IllegalStateException.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setField(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first node under root (itself included) of the given type that matches. */
    public static <T extends Node> T find(Node root, Class<T> type, Predicate<T> match) {
        // Searches depth-first in child order and returns null when no node matches.
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Parent) {
            // For a control, this list holds its skin's nodes once the skin exists.
            for (Node child : ((Parent) root).getChildrenUnmodifiable()) {
                T found = find(child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A site on this machine that esales.online.url points at (the connection checks before the
     * online jobs): it answers every request with an empty page and counts the connections made.
     * Closing the socket ends it; the caller clears the property.
     */
    public static ServerSocket onlineSite(AtomicInteger connections) throws IOException {
        // Port 0 takes any free port; binding to loopback keeps the site reachable only from this
        // machine.
        ServerSocket site = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            // Closing site makes accept throw, and the loop then ends because isClosed is true.
            while (!site.isClosed()) {
                // The request is never read. Each connection gets the same reply and is then
                // closed.
                try (Socket client = site.accept()) {
                    connections.incrementAndGet();
                    client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // A daemon thread, so a site left open does not keep the JVM running.
        server.setDaemon(true);
        server.start();
        System.setProperty("esales.online.url", "http://127.0.0.1:" + site.getLocalPort() + "/");
        return site;
    }

    public static void execute(Model model, String sql, Object... params) throws Exception {
        try (Connection con = model.getHikariPool().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters count from 1.
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }
}
