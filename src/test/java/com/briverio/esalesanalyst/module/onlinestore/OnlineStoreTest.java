/*
 * Checks the desktop program's online-store screens against the store's own MariaDB database.
 * StoreBusinessSetting saves settings and slider images, ProductImage saves a product picture,
 * ViewBusinessDetail lists businesses and OnlineOrderDetail lists and updates orders. Before the
 * tests, the store database is created and migrated with Flyway, and onlineSite opens a local
 * socket that esales.online.url points at; afterwards the socket is closed and the property
 * cleared. The database outlives a run, so each test signs in a business whose name carries
 * System.nanoTime(). Rows the web store would write are inserted directly, and results are read
 * with store().
 */
package com.briverio.esalesanalyst.module.onlinestore;

import static com.briverio.esalesanalyst.module.user.AdminTestKit.execute;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.field;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.fx;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.model;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.onlineSite;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.setField;
import static org.junit.Assert.assertEquals;

import com.briverio.databaserunner.db.server.ContractMaria;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ModelImpl;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.onlinestore.insert.ProductImage;
import com.briverio.esalesanalyst.module.onlinestore.insert.StoreBusinessInsertModel;
import com.briverio.esalesanalyst.module.onlinestore.insert.StoreBusinessSetting;
import com.briverio.esalesanalyst.module.onlinestore.online_order.OnlineOrderDetail;
import com.briverio.esalesanalyst.module.onlinestore.online_order.OnlineOrderDetailModel;
import com.briverio.esalesanalyst.module.view_business_info.ViewBusinessDetail;
import com.briverio.esalesanalyst.module.view_business_info.ViewBusinessModel;
import com.briverio.esalesanalyst.setting.Setting;
import com.jfoenix.controls.JFXButton;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.flywaydb.core.Flyway;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The online store against this machine's MariaDB: the store database is made by its own
 * migrations (db/server/estore_migration), as on the server the web store runs on.
 */
public class OnlineStoreTest {

    /**
     * One connection helper to the store database, shared by every test for setting up and reading
     * rows.
     */
    private static final ConnectionEStore STORE = new ConnectionEStore(new ModelImpl());
    /**
     * The local online site; the silent-site test points esales.online.url back at its port when
     * it is done.
     */
    private static ServerSocket site;

    @BeforeClass
    public static void storeDatabase() throws Exception {
        site = onlineSite(new AtomicInteger());
        try (Connection con = DriverManager.getConnection(ContractMaria.DB_URL, ContractMaria.DB_USER, ContractMaria.DB_PASSWORD)) {
            // The store database is created only if absent, so rows from earlier runs stay in it.
            con.createStatement().execute("CREATE DATABASE IF NOT EXISTS " + com.briverio.databaserunner.db.server.estore.ConnectionEStore.DB_NAME);
        }
        // baselineOnMigrate lets Flyway migrate a database that already has tables but no
        // tbl_migrations history. Later runs apply only migrations not yet recorded there.
        Flyway.configure().baselineOnMigrate(true)
                .dataSource(ContractMaria.DB_URL + com.briverio.databaserunner.db.server.estore.ConnectionEStore.DB_NAME, ContractMaria.DB_USER, ContractMaria.DB_PASSWORD)
                .locations("com/briverio/esalesanalyst/db/server/estore_migration")
                .table("tbl_migrations").load().migrate();
    }

    @AfterClass
    public static void closeSite() throws Exception {
        site.close();
        System.clearProperty("esales.online.url");
    }

    /** A registered business, signed in inside its trial, with a name of its own in the store. */
    private static Model business() throws Exception {
        Model model = model();
        // The nanoTime suffix keeps this business apart from the ones earlier runs left in the
        // database.
        String name = "adminstore" + System.nanoTime();
        model.setBusinessId(name);
        model.setBusinessExpiryDate(Setting.EXPIRE_DATE);
        // The category, phone and address given here are what the first test expects the store to
        // receive on Save.
        execute(model, "INSERT INTO tbl_expire_project (business_name, business_name_and_id, business_category, phone_no, address)"
                + " VALUES (?, ?, 'Grocery', '0300-1111111', 'Main Road')", name, name);
        return model;
    }

    /**
     * Runs a query on the store database with positional parameters and returns each row as a list
     * of its column values in column order. A query with no matches gives an empty list.
     */
    private static List<List<Object>> store(String sql, Object... params) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        try (Connection con = STORE.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters count from 1, so parameter i goes to position i + 1.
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

    @Test
    public void storeSettingsAndAProductImageAreSavedToTheStoreAndReadBack() throws Exception {
        Model model = business();
        StoreBusinessSetting setting = fx(() -> new StoreBusinessSetting(model));
        fx(() -> {
            ((ComboBox<String>) field(setting, "cbxShowBusinessOnTokrii")).setValue("YES");
            ((ComboBox<String>) field(setting, "cbxRetailPriceStatus")).setValue("ON");
            ((ComboBox<String>) field(setting, "cbxWholesalePriceStatus")).setValue("OFF");
            ((ComboBox<String>) field(setting, "cbxShowStockStatus")).setValue("ON");
            ((JFXButton) field(setting, "btnSave")).fire();
        });
        List<List<Object>> business = store("SELECT b.id, b.category, b.phone_no, s.show_business, s.retail_status, s.wholesale_status, s.stock_status"
                + " FROM tbl_buiz_info AS b JOIN tbl_setting AS s ON s.buiz_id = b.id WHERE b.buiz_name = ?", model.getBusinessId());
        // Exactly one business row carries this name, so Save created a single row.
        assertEquals(1, business.size());
        // subList(1, 7) skips the generated id and compares the other six columns.
        assertEquals("[Grocery, 0300-1111111, YES, ON, OFF, ON]", business.get(0).subList(1, 7).toString());

        // The business now stands in the store's business list (View Business Info).
        ViewBusinessDetail businesses = fx(() -> new ViewBusinessDetail(model));
        // The search is narrowed to this business's name, as many businesses from other tests
        // share the database.
        fx(() -> {
            ((ComboBox<String>) field(businesses, "cbxSearchRecord")).setValue("Overall");
            ((TextInputControl) field(businesses, "txtBusinessName")).setText(model.getBusinessId());
            ((JFXButton) field(businesses, "btnRefresh")).fire();
        });
        TableView<ViewBusinessModel> listed = field(businesses, "tblViewBusinessDetail");
        assertEquals(1, listed.getItems().size());
        assertEquals("0300-1111111", listed.getItems().get(0).getContact());

        // A freshly built screen shows the saved values, so they were read back from the store and
        // not kept in memory.
        StoreBusinessSetting reopened = fx(() -> new StoreBusinessSetting(model));
        assertEquals("OFF", ((ComboBox<String>) field(reopened, "cbxWholesalePriceStatus")).getValue());
        assertEquals("YES", ((ComboBox<String>) field(reopened, "cbxShowBusinessOnTokrii")).getValue());

        File picture = Files.createTempFile("product", ".png").toFile();
        // The picture is four bytes long, so LENGTH(image) of 4 below shows the whole file was
        // stored.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ProductImage image = fx(() -> {
            // As the store screen's image button opens it for the selected product.
            ProductImage form = new ProductImage(model);
            form.productId = 7;
            return form;
        });
        fx(() -> {
            // The picture the file chooser would hand back.
            setField(image, "inputFile", picture);
            image.pane = new Pane();
            image.root = new StackPane();
            ((JFXButton) field(image, "btnSave")).fire();
        });
        // tbl_buiz_product is keyed by the business's generated id, taken from the first query's
        // row.
        List<List<Object>> images = store("SELECT product_id, buiz_id, LENGTH(image) FROM tbl_buiz_product WHERE buiz_id = ?", business.get(0).get(0).toString());
        assertEquals("[[7, " + business.get(0).get(0) + ", 4]]", images.toString());
    }

    @Test
    public void aSliderImageDeleteIconRemovesItsOwnRowWhateverRowIsSelected() throws Exception {
        Model model = business();
        try (Connection con = STORE.getConnection()) {
            // Two slider images the business saved earlier, which the screen reads back on opening.
            PreparedStatement ps = con.prepareStatement("INSERT INTO tbl_buiz_info (buiz_name) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, model.getBusinessId());
            ps.executeUpdate();
            ResultSet key = ps.getGeneratedKeys();
            key.next();
            PreparedStatement image = con.prepareStatement("INSERT INTO tbl_slider_image (buiz_id, image) VALUES (?, ?), (?, ?)");
            image.setString(1, key.getString(1));
            image.setBytes(2, new byte[]{1});
            image.setString(3, key.getString(1));
            image.setBytes(4, new byte[]{2});
            image.executeUpdate();
        }
        StoreBusinessSetting setting = fx(() -> new StoreBusinessSetting(model));
        TableView<StoreBusinessInsertModel> table = field(setting, "tblSliderImage");
        // The rows are copied first so the test keeps hold of them after they leave the table.
        List<StoreBusinessInsertModel> rows = new ArrayList<>(table.getItems());
        assertEquals(2, rows.size());

        // The first row is selected and the second row's delete icon is clicked.
        fx(() -> {
            table.getSelectionModel().select(0);
            rows.get(1).getBtnDelete().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                    MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
        });
        // Only the clicked row is removed; the selected first row stays.
        assertEquals(List.of(rows.get(0)), table.getItems());

        // No row is selected and the remaining row's delete icon is clicked.
        fx(() -> {
            table.getSelectionModel().clearSelection();
            rows.get(0).getBtnDelete().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                    MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
        });
        // With nothing selected, the icon still removes the row it belongs to.
        assertEquals(List.of(), table.getItems());
    }

    @Test
    public void aSecondSaveCompletesAndStoresTheSettings() throws Exception {
        Model model = business();
        // The first Save claims the store's business row with this installation's serial code; the
        // second finds the row by it.
        model.setSerialCode("SERIAL" + System.nanoTime());
        StoreBusinessSetting setting = fx(() -> new StoreBusinessSetting(model));
        fx(() -> ((JFXButton) field(setting, "btnSave")).fire());
        fx(() -> {
            ((ComboBox<String>) field(setting, "cbxWholesalePriceStatus")).setValue("OFF");
            ((JFXButton) field(setting, "btnSave")).fire();
        });
        // A single [[OFF]] shows the second Save updated the business's one settings row with the
        // changed value, without adding a second row.
        assertEquals("[[OFF]]", store("SELECT s.wholesale_status FROM tbl_buiz_info AS b JOIN tbl_setting AS s"
                + " ON s.buiz_id = b.id WHERE b.buiz_name = ?", model.getBusinessId()).toString());
    }

    @Test
    public void aSaveAddingASliderImageKeepsTheSliderImagesOfABusinessStoredAfterIt() throws Exception {
        Model model = business();
        String a, b;
        try (Connection con = STORE.getConnection()) {
            PreparedStatement ps = con.prepareStatement("INSERT INTO tbl_buiz_info (buiz_name) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, model.getBusinessId());
            ps.executeUpdate();
            ResultSet key = ps.getGeneratedKeys();
            key.next();
            a = key.getString(1);
            // The same statement is reused with a different name to add a second business, whose
            // id is read the same way.
            ps.setString(1, "otherstore" + System.nanoTime());
            ps.executeUpdate();
            key = ps.getGeneratedKeys();
            key.next();
            b = key.getString(1);
            // One slider image of this business, then two of another business stored after it.
            PreparedStatement image = con.prepareStatement("INSERT INTO tbl_slider_image (buiz_id, image) VALUES (?, X'01'), (?, X'02'), (?, X'03')");
            image.setString(1, a);
            image.setString(2, b);
            image.setString(3, b);
            image.executeUpdate();
        }
        StoreBusinessSetting setting = fx(() -> new StoreBusinessSetting(model));
        File picture = Files.createTempFile("slider", ".png").toFile();
        Files.write(picture.toPath(), new byte[]{4});
        // addImageRow is private, so it is called by reflection with the file the chooser would
        // have returned.
        Method addImageRow = StoreBusinessSetting.class.getDeclaredMethod("addImageRow", File.class);
        addImageRow.setAccessible(true);
        fx(() -> {
            // The picture Add Image's file chooser would hand back.
            addImageRow.invoke(setting, picture);
            ((JFXButton) field(setting, "btnSave")).fire();
            return null;
        });
        // Ordered by id, business a holds both its old image 01 and the added 04 ahead of b's
        // images, and b's 02 and 03 are still there after a's Save.
        assertEquals("[[" + a + ", 01], [" + a + ", 04], [" + b + ", 02], [" + b + ", 03]]",
                store("SELECT buiz_id, HEX(image) FROM tbl_slider_image WHERE buiz_id IN (?, ?) ORDER BY id", a, b).toString());
    }

    /**
     * The timeout fails the test if Save keeps waiting on the silent site instead of giving up.
     */
    @Test(timeout = 60000)
    public void saveGivesUpOnAnOnlineSiteThatNeverAnswers() throws Exception {
        Model model = business();
        // A site that takes the connection and never answers; closing it ends a check still waiting.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("esales.online.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            StoreBusinessSetting setting = fx(() -> new StoreBusinessSetting(model));
            AccountsTestKit.ALERTS.clear();
            fx(() -> ((JFXButton) field(setting, "btnSave")).fire());
            // Giving up shows a single generic error alert.
            assertEquals("[error|Something Went Wrong|An error occurred]", AccountsTestKit.ALERTS.toString());
        } finally {
            // The URL is pointed back at the class's site whatever happened, so later tests still
            // reach an answering server.
            System.setProperty("esales.online.url", "http://127.0.0.1:" + site.getLocalPort() + "/");
        }
    }

    @Test
    public void ordersOfTheBusinessAreListedAndTheirStatusIsSaved() throws Exception {
        Model model = business();
        // Taking nanoTime modulo one billion keeps the order number in int range and different
        // from run to run.
        int order = (int) (System.nanoTime() % 1_000_000_000);
        try (Connection con = STORE.getConnection()) {
            // What the web store writes when a customer orders.
            PreparedStatement user = con.prepareStatement("INSERT INTO tbl_user (user_name, full_name, phone_no, address) VALUES (?, 'Sara Khan', '0300-2222222', 'Canal View')");
            user.setString(1, "sara" + order);
            user.executeUpdate();
            // order_by takes the highest user id, which is the user just inserted. Here buiz_id
            // holds the business name, not the numeric id.
            PreparedStatement ps = con.prepareStatement("INSERT INTO tbl_order (id, order_by, order_type, sub_total, delivery_charges, total_amt, buiz_id, status, description)"
                    + " VALUES (?, (SELECT MAX(id) FROM tbl_user), 'Delivery', 900, 100, 1000, ?, 'Pending', 'Two soaps')");
            ps.setInt(1, order);
            ps.setString(2, model.getBusinessId());
            ps.executeUpdate();
        }

        OnlineOrderDetail orders = fx(() -> new OnlineOrderDetail(model));
        fx(() -> ((ComboBox<String>) field(orders, "cbxSearchRecord")).setValue("Overall"));
        TableView<OnlineOrderDetailModel> table = field(orders, "tblOrder");
        assertEquals(1, table.getItems().size());
        OnlineOrderDetailModel row = table.getItems().get(0);
        assertEquals(order, row.getClmOrderNo());
        assertEquals("Sara Khan", row.getClmOrderBy());
        // Setting the status combo box is enough to write the new status to the store, with no
        // Save pressed.
        fx(() -> row.getClmStatus().setValue("Delivered"));
        assertEquals("[[Delivered]]", store("SELECT status FROM tbl_order WHERE id = ?", order).toString());
    }
}
