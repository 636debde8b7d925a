/*
 * Runs the program's screens in tests. model() starts the JavaFX toolkit once and swaps the alert
 * and PDF services for recorders. Each call makes a new migrated file database in a temporary
 * directory and fills a Model with language, business, shared buttons and an owner stage. The
 * other helpers run work on the JavaFX thread and wait for it, read private fields by reflection,
 * and find form controls by prompt text or button text. They also press buttons, answer
 * confirmation dialogs, read and write rows, and read report text from the Swing PDF viewer.
 * ALERTS and PRINTED are shared statics that each model() call clears. model() has to be called
 * before the other helpers, since it starts the toolkit they post to.
 */
package com.briverio.esalesanalyst.module.customer;

import com.briverio.databaserunner.db.desktop.DbConnection;
import com.briverio.databaserunner.db.desktop.DbContract;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ModelImpl;
import com.gluonhq.attach.util.Services;
import com.gluonhq.attach.util.impl.ServiceFactory;
import com.gluonhq.charm.down.plugins.AlertDialogService;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.jfoenix.controls.JFXButton;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.pool.HikariPool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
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

    /**
     * Guards the one-time toolkit start and service registration. Platform.startup throws
     * IllegalStateException if it is called a second time.
     */
    private static boolean started;

    private AccountsTestKit() {
    }

    /**
     * Synchronized so that two callers cannot both see started as false and start the toolkit
     * twice.
     */
    public static synchronized Model model() throws Exception {
        if (!started) {
            Platform.startup(() -> { });
            // Keeps the JavaFX runtime alive after the last window closes, so later tests in the
            // same JVM can still post work to it.
            Platform.setImplicitExit(false);
            Services.registerServiceFactory(factory(AlertDialogService.class, new RecordingAlerts()));
            Services.registerServiceFactory(factory(PdfViewerService.class, new RecordingPdf()));
            started = true;
        }
        // The program's pool as DbConnection opens it; the Database Runner keeps its own pool on the
        // same database, which the desktop migrations read through.
        String url = "jdbc:hsqldb:file:" + Files.createTempDirectory("esales-db") + "/eSales-Analyst";
        Model model = new ModelImpl();
        model.setHikariPool(pool(url));
        // DbConnection.hp is static and is replaced on every call, so only the latest model's
        // database is reached through it.
        DbConnection.hp = pool(url);
        // Migrations run after both pools are set, because they read through the DbConnection
        // pool.
        new SQL(model).dbMigrateDesktop();
        model.setLanguageName("English");
        model.setUserId("");
        model.setBusinessId("1");
        model.setBusinessName("Test Shop");
        // Controls and the Stage are created on the JavaFX thread; JavaFX requires a Stage to be
        // constructed there.
        fx(() -> {
            model.setBtnRefresh(new JFXButton());
            // The Mdi window's shared action buttons, which the screens bind their shortcuts to.
            model.setSaveButton(new Button());
            model.setUpdateButton(new Button());
            model.setMemorizeButton(new Button());
            model.setSaveAndPrintButton(new Button());
            model.setResetButton(new Button());
            model.setCloseButton(new Button());
            // The main window, which dialogs take as their owner.
            Stage stage = new Stage();
            stage.setScene(new Scene(new StackPane()));
            model.setStage(stage);
            model.setStageMdi(stage);
        });
        // Viewer windows and recordings from an earlier test are cleared, so assertions see only
        // this test's alerts, PDFs and reports.
        closeViewers();
        ALERTS.clear();
        PRINTED.clear();
        return model;
    }

    private static HikariPool pool(String url) {
        HikariConfig config = new HikariConfig();
        config.setDriverClassName(DbContract.DRIVER);
        config.setJdbcUrl(url);
        config.setUsername(DbContract.DB_USER);
        config.setPassword(DbContract.DB_PASSWORD);
        // Caps each pool at 8 connections; each model() call opens two pools.
        config.setMaximumPoolSize(8);
        // As the program's DbConnection: without a minimum idle count, HikariCP 2.3.13 never
        // opens a second connection, and a screen that reads inside a read waits forever.
        config.setMinimumIdle(2);
        return new HikariPool(config);
    }

    /**
     * Posts the job to the JavaFX thread and completes the future with its result or its failure.
     * get() rethrows a failure wrapped in ExecutionException and gives up with TimeoutException
     * after 60 s. The caller must not be on the JavaFX thread, or the job queues behind the
     * waiting caller and the call times out. Because runLater runs jobs in order, the job runs
     * after everything posted earlier.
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
        return result.get(60, TimeUnit.SECONDS);
    }

    /**
     * Adapts a Runnable to the Callable form, returning null.
     */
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
        // Reached only when no class up to Object declares the name.
        throw new NoSuchFieldException(name);
    }

    /** Clicks the named button of a screen on the JavaFX thread and waits for what it posts. */
    public static void click(Object screen, String button) throws Exception {
        // Fires the button on the JavaFX thread. The empty fx() that follows returns only after
        // anything the handler posted before it has run. Work posted by that posted work may still
        // be pending.
        ButtonBase b = field(screen, button);
        fx(b::fire);
        fx(() -> { });
    }

    /** The first node under root (itself included) of the given type that matches. */
    public static <T extends Node> T find(Node root, Class<T> type, Predicate<T> match) {
        // A depth-first, pre-order search, so the first match in child order wins. It returns null
        // when nothing matches, and callers that use the result then fail with
        // NullPointerException.
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Parent) {
            for (Node child : ((Parent) root).getChildrenUnmodifiable()) {
                T found = find(child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The form a screen opened last: the top child of its view. */
    public static Node form(Object screen) throws Exception {
        // The last child of the StackPane is the one drawn on top, which is the form opened most
        // recently.
        StackPane view = field(screen, "view");
        return fx(() -> view.getChildren().get(view.getChildren().size() - 1));
    }

    public static TextField text(Node form, String prompt) {
        // The prompt must match exactly, including any trailing " *" such as "Amount *".
        return find(form, TextField.class, t -> prompt.equals(t.getPromptText()));
    }

    @SuppressWarnings("unchecked")
    public static ComboBox<String> combo(Node form, String prompt) {
        // The raw ComboBox class is passed for the type, hence the unchecked warning being
        // suppressed.
        return find(form, ComboBox.class, c -> prompt.equals(c.getPromptText()));
    }

    /** Presses the form's button of that text and waits for what it posts. */
    public static void press(Node form, String label) throws Exception {
        // Throws NullPointerException if the form has no button with exactly that text.
        fx(() -> find(form, ButtonBase.class, b -> label.equals(b.getText())).fire());
        fx(() -> { });
    }

    /**
     * Presses the button without waiting, answers the JavaFX confirmation dialog it shows (the
     * program's DialogController) with OK, then waits for what the button posts.
     */
    public static void pressAndConfirm(Node form, String label) throws Exception {
        // The fire is posted without waiting, since the handler may not return until its dialog is
        // answered.
        Platform.runLater(() -> find(form, ButtonBase.class, b -> label.equals(b.getText())).fire());
        // Polls up to 200 times, 50 ms apart, for any window whose scene root is a DialogPane. It
        // fires that pane's OK button, or fails the test after roughly 10 s.
        for (int tries = 0; tries < 200; tries++) {
            boolean answered = fx(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
                        ((Button) ((DialogPane) window.getScene().getRoot()).lookupButton(ButtonType.OK)).fire();
                        return true;
                    }
                }
                return false;
            });
            if (answered) {
                // One more round after answering, so that work posted by the confirmed action has
                // run.
                fx(() -> { });
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no confirmation dialog shown");
    }

    /**
     * Binds params in order to placeholders 1, 2, and so on. Each row is returned as a list of
     * column values in select order, and no matching rows gives an empty list. The ResultSet is
     * closed along with its statement.
     */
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

    /**
     * Runs one parameterised insert, update or delete on a pooled connection, which is returned to
     * the pool afterwards.
     */
    public static void exec(Model model, String sql, Object... params) throws Exception {
        try (Connection con = model.getHikariPool().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /** A customer with its opening balance row, as the customer form saves them; returns its id. */
    public static int customer(Model model, String name, double opening) throws Exception {
        exec(model, "INSERT INTO tbl_customer(name, email, phone, cnic, address, area, date_created) VALUES (?, '', '', '', '', '', ?)",
                name, LocalDate.now().toString());
        // The new customer's id is taken as the highest id, which holds only while ids grow and
        // nothing else inserts at the same time.
        int id = (int) number(model, "SELECT MAX(id) FROM tbl_customer");
        // A negative opening is labelled Payable and any other value, zero included, Receivable.
        // The amount keeps its sign, and ids is left empty.
        exec(model, "INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids) VALUES (?, ?, ?, ?, '')",
                id, LocalDate.now().toString(), opening < 0 ? "Opening Balance (Payable)" : "Opening Balance (Receivable)", opening);
        return id;
    }

    /** A bank with its opening balance statement row, as the bank form saves them; returns its id. */
    public static int bank(Model model, String name, String account, double opening) throws Exception {
        exec(model, "INSERT INTO tbl_bank(date, bank_name, account, account_title, address, phone) VALUES (?, ?, ?, 'Shop', '', '')",
                LocalDate.now().toString(), name, account);
        int id = (int) number(model, "SELECT MAX(id) FROM tbl_bank");
        // bank_name holds the bank's id as text, not its name; bank id 1 is stored as "1".
        exec(model, "INSERT INTO tbl_bank_statement(date, bank_name, payment_in, payment_out, description) VALUES (?, ?, ?, 0, 'Opening Balance')",
                LocalDate.now().toString(), String.valueOf(id), opening);
        return id;
    }

    /** A staff member with a payable opening balance, as the staff form saves them; returns the id. */
    public static int staff(Model model, String name, double basicPay, double opening) throws Exception {
        // The opening amount goes into the salary column with salary_type 'Payable'.
        exec(model, "INSERT INTO tbl_staff(name, designation, contact, cnic, address, date_of_joining, salary, salary_type, basic_pay) "
                + "VALUES (?, 'Clerk', '', '', '', ?, ?, 'Payable', ?)", name, LocalDate.now().toString(), opening, basicPay);
        int id = (int) number(model, "SELECT MAX(id) FROM tbl_staff");
        // The ledger row's ids is "OB" followed by the staff id, so staff 3 gets "OB3".
        exec(model, "INSERT INTO tbl_employee_ledger(employee_id, date, description, amount, ids) VALUES (?, ?, 'Opening Balance (Payable)', ?, ?)",
                id, LocalDate.now().toString(), opening, "OB" + id);
        return id;
    }

    /** Cash put into the cash register, as its Cash In form saves it. */
    public static void cashIn(Model model, double amount) throws Exception {
        // Every row written here carries the fixed ids 'C0' and the description 'Cash In (till)'.
        exec(model, "INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES ('Cash In (till)', ?, 0, ?, 'C0')",
                amount, LocalDate.now().toString());
    }

    /**
     * Reads the first column of the first row. A null, such as MAX over an empty table, gives 0,
     * while no rows at all throws IndexOutOfBoundsException.
     */
    public static double number(Model model, String sql, Object... params) throws Exception {
        Object value = rows(model, sql, params).get(0).get(0);
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    public static String pdfText(byte[] pdf) throws Exception {
        // Extracts all page text from the PDF bytes, for example from an entry in PRINTED.
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    /**
     * Text of the report that the program's PDF viewer window shows, waiting up to 60 s for the
     * window; the window is closed.
     */
    public static String viewerText() throws Exception {
        StringBuilder text = new StringBuilder();
        // Up to 600 tries of 100 ms each gives the 60 s limit, and the loop stops as soon as any
        // text has been collected.
        for (int tries = 0; tries < 600 && text.length() == 0; tries++) {
            Thread.sleep(100);
            // The Swing frames and the viewer's document are read on the Swing event thread.
            SwingUtilities.invokeAndWait(() -> {
                for (Frame frame : Frame.getFrames()) {
                    SwingController controller = controller(frame);
                    // Once text is collected, further frames in the same pass are skipped, so only
                    // the first viewer with text is read.
                    if (text.length() == 0 && frame.isDisplayable() && controller != null && controller.getDocument() != null) {
                        // The viewer lays the pages out on its own threads; until it has, a
                        // page gives no text, and the window is read again later.
                        StringBuilder pages = new StringBuilder();
                        try {
                            for (int page = 0; page < controller.getDocument().getNumberOfPages(); page++) {
                                pages.append(controller.getDocument().getPageText(page)).append('\n');
                            }
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                        if (!pages.toString().isBlank()) {
                            text.append(pages);
                            // The viewer is disposed once read, so a later call does not read the
                            // same report again.
                            frame.dispose();
                        }
                    }
                }
            });
        }
        // Runs of spaces and tabs collapse to one space, so assertions can look for single-spaced
        // text. If no viewer showed text within 60 s, the result is empty.
        return text.toString().replaceAll("[ \\t]+", " ");
    }

    /** Closes the report viewer windows a test left open. */
    private static void closeViewers() throws Exception {
        // Viewer frames are recognised by finding a SwingController among their buttons'
        // listeners.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (controller(frame) != null) {
                    frame.dispose();
                }
            }
        });
    }

    /**
     * Searches the component tree depth-first and returns the first SwingController attached as a
     * button's action listener, or null.
     */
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

    /**
     * A factory whose getInstance always hands out the one recording instance it was given.
     */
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

    /**
     * Records every alert in ALERTS as "kind|title|text" instead of showing it, and the overloads
     * pass through to the basic forms. Confirmations always return true, as if confirmed, and the
     * btnNo runnable is never run.
     */
    private static final class RecordingAlerts implements AlertDialogService {
        @Override
        public void setModel(Model model) {
        }

        /**
         * The Urdu confirmation below records in the same "confirm|" form.
         */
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

    /**
     * choosePdfDir offers no output, and openPdf copies the stream's bytes into PRINTED in place
     * of opening or printing them.
     */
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
