package com.briverio.esalesanalyst.module.reports;

import com.briverio.esalesanalyst.TestDatabase;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.gluonhq.attach.util.Services;
import com.gluonhq.attach.util.impl.ServiceFactory;
import com.gluonhq.charm.down.plugins.AlertDialogService;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.jfoenix.controls.JFXButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.views.DocumentView;

/**
 * Runs the report and clinic screens as the program does: a migrated HSQLDB file database in an
 * English Model, the JavaFX toolkit, alerts recorded instead of shown, and the text of the PDF that
 * the program's report viewer window opens.
 */
public final class ReportsTestKit {

    /** Every alert shown, as "method|title|text". */
    public static final List<String> ALERTS = new CopyOnWriteArrayList<>();
    /** Every PDF sent to the printer (token slips and receipts). */
    public static final List<byte[]> PRINTED = new CopyOnWriteArrayList<>();

    /**
     * Documents already read; weak keys let closed viewers be collected, and a viewer still open
     * is not read twice.
     */
    private static final Set<Document> SHOWN = Collections.newSetFromMap(new WeakHashMap<>());
    private static boolean started;

    private ReportsTestKit() {
    }

    public static synchronized Model model() throws Exception {
        // The toolkit may be started only once per JVM and the services registered once, so later
        // calls only build a new model.
        if (!started) {
            Platform.startup(() -> { });
            // Keeps the toolkit running after report windows and stages close, so later tests can
            // still use it.
            Platform.setImplicitExit(false);
            AlertDialogService alerts = (AlertDialogService) Proxy.newProxyInstance(AlertDialogService.class.getClassLoader(),
                    new Class<?>[]{AlertDialogService.class}, (proxy, method, args) -> {
                        // Object methods are answered directly so the proxy can be compared and
                        // hashed without being recorded.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorded alerts";
                        }
                        // setModel is not an alert. Every other method is recorded from its first
                        // two arguments, so it must take at least two.
                        if (!method.getName().equals("setModel")) {
                            ALERTS.add(method.getName() + "|" + args[0] + "|" + args[1]);
                        }
                        // Boolean calls answer true, as if every confirmation were accepted. Any
                        // other primitive return would fail on the null.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    });
            register(AlertDialogService.class, alerts);
            // Saving a PDF to a chosen folder is declined; a PDF opened from bytes is recorded as
            // printed.
            register(PdfViewerService.class, new PdfViewerService() {
                @Override
                public Optional<OutputStream> choosePdfDir(String pdfFileName) {
                    return Optional.empty();
                }

                @Override
                public void openPdf() {
                }

                @Override
                public void openPdf(ByteArrayOutputStream outputStream) {
                    PRINTED.add(outputStream.toByteArray());
                }
            });
            started = true;
        }
        Model model = TestDatabase.desktopModel();
        model.setLanguageName("English");
        model.setUserId("");
        model.setBusinessId("1");
        model.setBusinessName("Test Clinic");
        // A Stage can only be built on the JavaFX thread.
        fx(() -> {
            model.setBtnRefresh(new JFXButton());
            // the main window's hidden shortcut buttons, which every form points at its own
            model.setSaveButton(new Button());
            model.setUpdateButton(new Button());
            model.setMemorizeButton(new Button());
            model.setSaveAndPrintButton(new Button());
            model.setResetButton(new Button());
            model.setCloseButton(new Button());
            model.setStage(new Stage());
            model.setStageMdi(model.getStage());
        });
        // Each new model starts the test with empty records.
        ALERTS.clear();
        PRINTED.clear();
        return model;
    }

    private static <S> void register(Class<S> type, S service) {
        // The factory hands out the same instance every time, so what it records is shared by all
        // callers.
        Services.registerServiceFactory(new ServiceFactory<S>() {
            @Override
            public Class<S> getServiceType() {
                return type;
            }

            @Override
            public Optional<S> getInstance() {
                return Optional.of(service);
            }
        });
    }

    /**
     * Runs the job on the JavaFX thread and waits up to 90 s. Its exception comes back wrapped in
     * an ExecutionException. Called from the JavaFX thread itself, it blocks until the timeout.
     */
    public static <T> T fx(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(90, TimeUnit.SECONDS);
    }

    /**
     * Because runLater keeps order, an empty job returns only after everything queued before it
     * has run.
     */
    public static void fx(Runnable job) throws Exception {
        fx(() -> {
            job.run();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Fires the named button of a screen on the JavaFX thread and lets the events it posts run. */
    public static void click(Object screen, String button) throws Exception {
        ButtonBase b = field(screen, button);
        fx(b::fire);
        fx(() -> { });
    }

    /** Shows a screen in the model's window, as the main window shows the screen a menu opens. */
    public static void show(Model model, Parent screen) throws Exception {
        fx(() -> {
            model.getStage().setScene(new Scene(new StackPane(screen), 1300, 800));
            model.getStage().show();
            screen.applyCss();
            screen.layout();
        });
    }

    /** The form on top of a screen: the last node that a button added to the screen's stack. */
    public static Node top(StackPane screen) throws Exception {
        // An empty stack throws instead of returning null.
        return fx(() -> screen.getChildren().get(screen.getChildren().size() - 1));
    }

    /** The first node under root, in layout order, of the given type that passes the test. */
    public static <T> T find(Node root, Class<T> type, Predicate<T> test) {
        // Depth first, and root itself can be the match.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Parent) {
            for (Node child : ((Parent) root).getChildrenUnmodifiable()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types text into the field of the top form whose prompt is the given text. */
    public static TextInputControl type(Node root, String prompt, String text) throws Exception {
        // Fields without a prompt never match.
        TextInputControl input = find(root, TextInputControl.class, t -> prompt.equals(t.getPromptText()));
        if (input == null) {
            throw new AssertionError("no field " + prompt);
        }
        fx(() -> input.setText(text));
        return input;
    }

    /** Types text into a field and presses Enter there, as a picked suggestion does. */
    public static void enter(Node root, String prompt, String text) throws Exception {
        TextInputControl input = type(root, prompt, text);
        // Only KEY_PRESSED is fired, so handlers on released or typed keys do not run.
        fx(() -> input.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false)));
        fx(() -> { });
    }

    /** Presses the button with the given text under root and lets the events it posts run. */
    public static void press(Node root, String text) throws Exception {
        ButtonBase b = find(root, ButtonBase.class, t -> text.equals(t.getText()));
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        fx(b::fire);
        fx(() -> { });
    }

    /**
     * Builds a report screen as its menu entry does, sets its controls (field name and value;
     * combo values are translation keys, dates ISO), presses Report and returns the text of the
     * report shown, with runs of spaces made one.
     */
    @SuppressWarnings("unchecked")
    public static String report(Model model, Callable<?> screen, String... settings) throws Exception {
        Trans trans = new Trans(model);
        Object form = fx(screen);
        fx(() -> {
            // The settings must come in pairs; an odd count fails on the last name.
            for (int i = 0; i < settings.length; i += 2) {
                Object control = field(form, settings[i]);
                if (control instanceof ComboBox) {
                    ((ComboBox<String>) control).getSelectionModel().select(trans.trans(settings[i + 1]));
                } else if (control instanceof DatePicker) {
                    ((DatePicker) control).setValue(LocalDate.parse(settings[i + 1]));
                } else {
                    ((TextInputControl) control).setText(settings[i + 1]);
                }
            }
            return null;
        });
        // Called outside the JavaFX block, since click waits on that thread itself.
        click(form, "btnReport");
        return shownReport().replaceAll("[ \\t]+", " ");
    }

    public static String pdfText(byte[] pdf) throws Exception {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    /** Waits for the program's PDF viewer window and returns the text of the PDF it shows; the window is closed. */
    public static String shownReport() throws Exception {
        // At most 240 tries 250 ms apart, about a minute, before giving up.
        for (int i = 0; i < 240; i++) {
            AtomicReference<byte[]> pdf = new AtomicReference<>();
            // Frames and viewer components are read on the Swing event thread.
            SwingUtilities.invokeAndWait(() -> {
                for (Frame frame : Frame.getFrames()) {
                    Document document = frame.isShowing() ? document(frame) : null;
                    // add is false for a document already read, so a viewer left open from an
                    // earlier report is skipped.
                    if (document != null && SHOWN.add(document)) {
                        // the viewer keeps the bytes of the PDF that it was handed
                        ByteBuffer buffer = document.getCatalog().getLibrary().getMappedFileByteBuffer().duplicate();
                        buffer.position(0);
                        byte[] bytes = new byte[buffer.remaining()];
                        buffer.get(bytes);
                        pdf.set(bytes);
                        // Closing the window keeps viewers from piling up across tests.
                        frame.dispose();
                        // Ends the scan of frames after the first new document.
                        return;
                    }
                }
            });
            if (pdf.get() != null) {
                return pdfText(pdf.get());
            }
            Thread.sleep(250);
        }
        throw new AssertionError("no report window opened");
    }

    private static Document document(Container container) {
        for (Component child : container.getComponents()) {
            // Searches depth first through nested containers; the first viewer holding a document
            // wins.
            if (child instanceof DocumentView && ((DocumentView) child).getParentViewController().getDocument() != null) {
                return ((DocumentView) child).getParentViewController().getDocument();
            }
            if (child instanceof Container) {
                Document found = document((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
