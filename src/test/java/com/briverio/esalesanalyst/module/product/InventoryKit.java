/*
 * Sets up and drives the inventory screens in tests. On its first call, model() starts the JavaFX
 * toolkit and registers the recording alert and PDF services. On every call it builds a fresh
 * migrated file database, points DbConnection.hp at its pool, fills the Model with hidden shortcut
 * buttons and a stage, and empties ALERTS and PRINTED. The fx helpers run work on the JavaFX
 * thread and block until it ends, and click, choose, press and enter build on them. report() reads
 * the viewer window a screen opens, rows and execute use the Model's pool directly, and cheese
 * builds on rows that biscuit writes.
 */
package com.briverio.esalesanalyst.module.product;

import com.briverio.databaserunner.db.desktop.DbConnection;
import com.briverio.databaserunner.db.desktop.DbContract;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ModelImpl;
import com.briverio.esalesanalyst.helper.Trans;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.SwingController;

/**
 * Runs the inventory screens as the program does: a migrated HSQLDB file database in an English
 * Model, the JavaFX toolkit, dialogs and printed PDFs recorded instead of shown; finds the fields
 * and buttons of a form by their prompt or caption, as a user finds them.
 */
public final class InventoryKit {

    /** Every alert shown, as "kind|title|text". */
    public static final List<String> ALERTS = new CopyOnWriteArrayList<>();
    /** Every PDF handed to the PDF service (label printing). */
    public static final List<byte[]> PRINTED = new CopyOnWriteArrayList<>();

    /**
     * Set once the toolkit is up and the services are registered; it is read and written only
     * inside the synchronized model().
     */
    private static boolean started;

    private InventoryKit() {
    }

    /**
     * Each call gives a new, empty database, so models from separate calls share no rows; only the
     * toolkit and the services carry over.
     */
    public static synchronized Model model() throws Exception {
        if (!started) {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            // Registered once, so every later model records into the same ALERTS and PRINTED
            // lists.
            Services.registerServiceFactory(factory(AlertDialogService.class, new RecordingAlerts()));
            Services.registerServiceFactory(factory(PdfViewerService.class, new RecordingPdf()));
            started = true;
        }
        // A fresh file database with the program's pool size (the product form holds five
        // connections at once); the Database Runner's pool reads the same file (V2_0_9).
        HikariConfig config = new HikariConfig();
        config.setDriverClassName(DbContract.DRIVER);
        // A new temporary directory for each call keeps every file database separate.
        config.setJdbcUrl("jdbc:hsqldb:file:" + Files.createTempDirectory("esales-db") + "/eSales-Analyst");
        config.setUsername(DbContract.DB_USER);
        config.setPassword(DbContract.DB_PASSWORD);
        config.setMaximumPoolSize(8);
        config.setMinimumIdle(2);
        Model model = new ModelImpl();
        model.setHikariPool(new HikariPool(config));
        // DbConnection.hp is static, so the pool from the most recent model() call replaces any
        // earlier one for all code that reads it.
        DbConnection.hp = model.getHikariPool();
        new SQL(model).dbMigrateDesktop();
        model.setLanguageName("English");
        model.setUserId("");
        model.setBusinessId("1");
        // Controls and the Stage are built on the JavaFX thread, and the same Stage serves as both
        // the login stage and the MDI stage.
        fx(() -> {
            model.setBtnRefresh(new JFXButton());
            // The main window's hidden shortcut buttons that forms bind their keys to.
            model.setSaveButton(new Button());
            model.setUpdateButton(new Button());
            model.setMemorizeButton(new Button());
            model.setSaveAndPrintButton(new Button());
            model.setResetButton(new Button());
            model.setCloseButton(new Button());
            model.setStage(new Stage());
            model.setStageMdi(model.getStage());
        });
        // Cleared last, after the migration and setup, so the lists hold only what the test itself
        // causes.
        ALERTS.clear();
        PRINTED.clear();
        return model;
    }

    /**
     * Blocks the caller for up to 60 seconds waiting for job's result. A thrown failure comes back
     * wrapped in ExecutionException, and an unfinished job ends in TimeoutException. Called on the
     * JavaFX thread, it would block the very thread the job needs and end in the timeout.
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

    public static void fx(Runnable job) throws Exception {
        fx(() -> {
            job.run();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Fires the named button of a screen and waits for what it posts to the JavaFX thread. */
    public static void click(Object screen, String button) throws Exception {
        ButtonBase b = field(screen, button);
        // The empty job runs after the handler's runLater jobs, because that queue is first in,
        // first out; jobs that those jobs post in turn are not waited for.
        fx(b::fire);
        fx(() -> { });
    }

    private static boolean shown(Node node) {
        // A node counts as shown only when it and every ancestor up to the root are visible.
        for (Node n = node; n != null; n = n.getParent()) {
            if (!n.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /** The last shown field under root whose prompt is the translation of key. */
    public static TextInputControl input(Model model, Parent root, String key) {
        String prompt = new Trans(model).trans(key);
        TextInputControl found = null;
        // Later matches replace earlier ones, so the last match in lookupAll's order wins.
        for (Node node : root.lookupAll("*")) {
            if (node instanceof TextInputControl && prompt.equals(((TextInputControl) node).getPromptText()) && shown(node)) {
                found = (TextInputControl) node;
            }
        }
        if (found == null) {
            throw new AssertionError("no field " + key);
        }
        return found;
    }

    /** Sets the last shown combo box under root whose prompt is the translation of key. */
    @SuppressWarnings("unchecked")
    public static void choose(Model model, Parent root, String key, String valueKey) throws Exception {
        Trans trans = new Trans(model);
        ComboBoxBase<String> found = null;
        for (Node node : root.lookupAll("*")) {
            if (node instanceof ComboBoxBase && trans.trans(key).equals(((ComboBoxBase<?>) node).getPromptText()) && shown(node)) {
                found = (ComboBoxBase<String>) node;
            }
        }
        if (found == null) {
            throw new AssertionError("no combo box " + key);
        }
        ComboBoxBase<String> box = found;
        // The value set is the translation of valueKey, and it is set on the JavaFX thread.
        fx(() -> box.setValue(trans.trans(valueKey)));
    }

    /** Fires the last button under root whose caption is the translation of key. */
    public static void press(Model model, Parent root, String key) throws Exception {
        String caption = new Trans(model).trans(key);
        ButtonBase found = null;
        for (Node node : root.lookupAll("*")) {
            // There is no shown check here, so a hidden button with this caption can be the one
            // fired; the cast to Labeled holds for every ButtonBase.
            if (node instanceof ButtonBase && caption.equals(((Labeled) node).getText())) {
                found = (ButtonBase) node;
            }
        }
        if (found == null) {
            throw new AssertionError("no button " + key);
        }
        ButtonBase button = found;
        fx(button::fire);
        fx(() -> { });
    }

    /** Presses Enter in a field, which takes the field's entry (the program's auto-complete lists). */
    public static void enter(Node field) throws Exception {
        // Only KEY_PRESSED is fired, with no typed or released events, and work the handler posts
        // to the JavaFX thread is not awaited.
        fx(() -> field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false)));
    }

    /**
     * Text of the report window that the screen opens (on a worker thread), which is then closed.
     * It is read once the window is shown: the report thread shows it last, and a window closed
     * before that would be shown again. Runs of spaces come back as one.
     */
    public static String report() throws Exception {
        StringBuilder text = new StringBuilder();
        // Polls every 500 ms up to 120 times, about a minute in all, and stops after the first
        // pass that gathers any text.
        for (int i = 0; i < 120 && text.length() == 0; i++) {
            Thread.sleep(500);
            // Frames are read on the Swing event thread, and text is appended from every
            // qualifying frame found in the same pass.
            SwingUtilities.invokeAndWait(() -> {
                for (Frame frame : Frame.getFrames()) {
                    SwingController controller = controller(frame);
                    // A frame disposed on an earlier pass is no longer displayable and is skipped,
                    // so its text is not read twice.
                    if (frame.isDisplayable() && frame.isVisible() && controller != null && controller.getDocument() != null) {
                        Document document = controller.getDocument();
                        StringBuilder pages = new StringBuilder();
                        try {
                            for (int page = 0; page < document.getNumberOfPages(); page++) {
                                pages.append(document.getPageText(page)).append('\n');
                            }
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored, and the pages read so far are kept.
                            Thread.currentThread().interrupt();
                        }
                        // Pages still being read come back blank; they are read again later.
                        if (!pages.toString().isBlank()) {
                            text.append(pages);
                            frame.dispose();
                        }
                    }
                }
            });
        }
        if (text.length() == 0) {
            throw new AssertionError("no report opened");
        }
        // Spaces and tabs collapse to one space, so "Total   100" becomes "Total 100"; line breaks
        // stay.
        return text.toString().replaceAll("[ \\t]+", " ");
    }

    /**
     * Depth-first search for the first SwingController registered as an action listener on a
     * button. Buttons are containers too, so their children are searched after their listeners.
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
     * Extracts the text of a PDF given as bytes, such as an entry of PRINTED; the document is
     * closed after reading.
     */
    public static String pdfText(byte[] pdf) throws Exception {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    /**
     * Each call takes and returns its own pooled connection. Each row is a list of column values
     * in select order, as getObject returns them.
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

    public static void execute(Model model, String sql, Object... params) throws Exception {
        try (Connection con = model.getHikariPool().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Product "Biscuit" (batch wise, a Pack of 12 PCS, company Acme, category Food / Snacks) with
     * an opening batch B1 of 36 PCS at 10 and its prices, as the product form saves them.
     */
    public static void biscuit(Model model) throws Exception {
        execute(model, "INSERT INTO tbl_category(category_name, flat_discount_per) VALUES ('Food', 0)");
        execute(model, "INSERT INTO tbl_sub_category(name) VALUES ('Snacks')");
        // The product is inserted from the cross join of tbl_category and tbl_sub_category, so it
        // expects exactly one row in each; more rows would insert one Biscuit per pair.
        execute(model, "INSERT INTO tbl_product(p_name, company_name, description, category, sub_category, uom, sec_unit, pro_unit, barcode,"
                + " location, size, product_type, expire_status, date, qty) SELECT 'Biscuit', 'Acme', '', c.id, s.id, '2', '1', '2', 'BSC1',"
                + " 'Shelf 1', '12', 'Batch wise', 'OFF', CURRENT_DATE, 36 FROM tbl_category c, tbl_sub_category s");
        // This insert and the two after it add a row for every product in tbl_product, so biscuit
        // expects a database that holds no other product.
        execute(model, "INSERT INTO tbl_expiry_alert(expire_status, p_name, expiry_days, product_id) SELECT 'OFF', p_name, 0, id FROM tbl_product");
        // balance is quantity times purchase price: 36 × 10 = 360.
        execute(model, "INSERT INTO tbl_stock(date, batch_no, quantity, pur_price, expiry_status, stock_type, product_id, balance)"
                + " SELECT CURRENT_DATE, 'B1', 36, 10, 'OFF', 'Opening Stock', id, 360 FROM tbl_product");
        execute(model, "INSERT INTO tbl_price_list(p_id, batch_no, comment, purchase_price, sales_price, whole_sale_price, mrp, date)"
                + " SELECT id, 'B1', 0, 10, 15, 12.5, 0, CURRENT_DATE FROM tbl_product");
    }

    /**
     * Product "Cheese" (without batch, company Dairy, PCS only) of supplier "Milkman", with the
     * given quantity in a batch C1 expiring in 100 days and a stock expiry limit of 200 days.
     */
    public static void cheese(Model model, double quantity) throws Exception {
        // Copies category and subcategory from the Biscuit row, so biscuit must run first; without
        // it the SELECT yields no row and no Cheese is inserted.
        execute(model, "INSERT INTO tbl_product(p_name, company_name, category, sub_category, uom, sec_unit, pro_unit, barcode, location,"
                + " size, product_type, expire_status, date, qty, expiry_days) SELECT 'Cheese', 'Dairy', category, sub_category, '1', '1', '1',"
                + " 'CHS1', 'Fridge', '1', 'Without Batch', 'OFF', CURRENT_DATE, ?, 200 FROM tbl_product WHERE p_name = 'Biscuit'", quantity);
        // quantity is bound twice, once for the stock quantity and once for balance = 5 ×
        // quantity; a quantity of 4 gives a balance of 20.
        execute(model, "INSERT INTO tbl_stock(date, batch_no, quantity, pur_price, expiry_date, stock_type, product_id, balance)"
                + " SELECT CURRENT_DATE, 'C1', ?, 5, CURRENT_DATE + 100 DAY, 'Opening Stock', id, 5 * ? FROM tbl_product WHERE p_name = 'Cheese'", quantity, quantity);
        execute(model, "INSERT INTO tbl_supplier(id, name, company_name) VALUES (1, 'Milkman', 'Dairy')");
        // Supplier and product ids are stored as text, with the product id cast from the numeric
        // id.
        execute(model, "INSERT INTO tbl_supplier_product(supplier_id, product_id) SELECT '1', CAST(id AS VARCHAR(10)) FROM tbl_product WHERE p_name = 'Cheese'");
    }

    /**
     * Wraps one fixed instance, so every lookup of type returns the same recording object.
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
     * Every overload lands in one of four recorders, tagged confirm, error, save or info.
     * Confirmations answer true, and the given no-action is never run.
     */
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
            return showConfirmationAlert(title, mainText, (Runnable) null);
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
            // The Urdu variants are recorded as the plain confirm and error kinds.
            showConfirmationAlert(title, mainText, (Runnable) null);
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
     * choosePdfDir yields no stream and the no-argument openPdf records nothing; only openPdf with
     * a stream adds its bytes to PRINTED.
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
