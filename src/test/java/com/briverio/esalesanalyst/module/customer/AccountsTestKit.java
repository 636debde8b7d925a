package com.briverio.esalesanalyst.module.customer;

import com.briverio.esalesanalyst.TestDatabase;
import com.briverio.esalesanalyst.helper.Model;
import com.gluonhq.attach.util.Services;
import com.gluonhq.attach.util.impl.ServiceFactory;
import com.gluonhq.charm.down.plugins.AlertDialogService;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.jfoenix.controls.JFXButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.ButtonBase;
import javafx.stage.Stage;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.SwingController;

/**
 * Runs the accounts screens as the program does: a migrated HSQLDB file database in an English
 * Model, the JavaFX toolkit, and the dialog and PDF services recorded instead of shown or printed.
 */
public final class AccountsTestKit {

    /** Every alert shown, as "kind|title|text". */
    public static final List<String> ALERTS = new CopyOnWriteArrayList<>();
    /** Every PDF handed to the PDF service (receipts go to the printer there). */
    public static final List<byte[]> PRINTED = new CopyOnWriteArrayList<>();

    private static boolean started;

    private AccountsTestKit() {
    }

    public static synchronized Model model() throws Exception {
        if (!started) {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            Services.registerServiceFactory(factory(AlertDialogService.class, new RecordingAlerts()));
            Services.registerServiceFactory(factory(PdfViewerService.class, new RecordingPdf()));
            started = true;
        }
        Model model = TestDatabase.desktopModel();
        model.setLanguageName("English");
        model.setUserId("");
        model.setBusinessId("1");
        model.setBusinessName("Test Shop");
        fx(() -> {
            model.setBtnRefresh(new JFXButton());
            model.setStage(new Stage());
            model.setStageMdi(model.getStage());
        });
        ALERTS.clear();
        PRINTED.clear();
        return model;
    }

    public static <T> T fx(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    public static void fx(Runnable job) throws Exception {
        fx(() -> {
            job.run();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Clicks the named button of a screen on the JavaFX thread and waits for what it posts. */
    public static void click(Object screen, String button) throws Exception {
        ButtonBase b = field(screen, button);
        fx(b::fire);
        fx(() -> { });
    }

    public static List<List<Object>> rows(Model model, String sql, Object... params) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        try (Connection con = model.getHikariPool().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                    row.add(rs.getObject(c));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public static double number(Model model, String sql, Object... params) throws Exception {
        Object value = rows(model, sql, params).get(0).get(0);
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    public static String pdfText(byte[] pdf) throws Exception {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    /** Text of the report that the program's PDF viewer window shows; the window is closed. */
    public static String viewerText() throws Exception {
        StringBuilder text = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                SwingController controller = controller(frame);
                if (frame.isDisplayable() && controller != null && controller.getDocument() != null) {
                    Document document = controller.getDocument();
                    for (int page = 0; page < document.getNumberOfPages(); page++) {
                        try {
                            text.append(document.getPageText(page)).append('\n');
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    frame.dispose();
                }
            }
        });
        return text.toString();
    }

    private static SwingController controller(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton) {
                for (ActionListener listener : ((AbstractButton) child).getActionListeners()) {
                    if (listener instanceof SwingController) {
                        return (SwingController) listener;
                    }
                }
            }
            if (child instanceof Container) {
                SwingController found = controller((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <S> ServiceFactory<S> factory(Class<S> type, S service) {
        return new ServiceFactory<S>() {
            @Override
            public Class<S> getServiceType() {
                return type;
            }

            @Override
            public Optional<S> getInstance() {
                return Optional.of(service);
            }
        };
    }

    private static final class RecordingAlerts implements AlertDialogService {
        @Override
        public void setModel(Model model) {
        }

        @Override
        public boolean showConfirmationAlert(String title, String mainText, Runnable btnNo) {
            ALERTS.add("confirm|" + title + "|" + mainText);
            return true;
        }

        @Override
        public void showErrorAlert(String title, String errContent) {
            ALERTS.add("error|" + title + "|" + errContent);
        }

        @Override
        public void showSaveAlert(String title, String infoContent) {
            ALERTS.add("save|" + title + "|" + infoContent);
        }

        @Override
        public void showSaveAlert(String titleText, String mainText, Stage stage) {
            showSaveAlert(titleText, mainText);
        }

        @Override
        public void showInfoAlert(String title, String infoContent) {
            ALERTS.add("info|" + title + "|" + infoContent);
        }

        @Override
        public boolean showConfirmationAlert(String title, String mainText, String btnNo) {
            ALERTS.add("confirm|" + title + "|" + mainText);
            return true;
        }

        @Override
        public void showErrorAlert(String title, String errContent, String btnOK) {
            showErrorAlert(title, errContent);
        }

        @Override
        public void showSaveAlert(String title, String infoContent, String btnOK) {
            showSaveAlert(title, infoContent);
        }

        @Override
        public void showInfoAlert(String title, String infoContent, String btnOK) {
            showInfoAlert(title, infoContent);
        }

        @Override
        public void showConfirmationAlertUrdu(String title, String mainText) {
            ALERTS.add("confirm|" + title + "|" + mainText);
        }

        @Override
        public void showErrorAlertUrdu(String title, String errContent) {
            showErrorAlert(title, errContent);
        }

        @Override
        public void showSaveAlert(String title, String infoContent, Runnable btnOK) {
            showSaveAlert(title, infoContent);
        }
    }

    private static final class RecordingPdf implements PdfViewerService {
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
    }
}
