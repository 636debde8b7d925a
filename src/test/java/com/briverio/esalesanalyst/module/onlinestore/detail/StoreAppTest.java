/*
 * Starts RunnerDatabase and the JavaFX toolkit, then recreates and migrates the server database of
 * the business xyzgeneralstore. It seeds one category, one subcategory, two products and a price,
 * then starts App on a new stage. The test checks the window's title and icon and the business
 * header label. It also checks that the FlowPane holding the product cards contains only the
 * product marked online.
 */
package com.briverio.esalesanalyst.module.onlinestore.detail;

import static com.briverio.esalesanalyst.module.user.AdminTestKit.find;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.fx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.briverio.databaserunner.RunnerDatabase;
import com.briverio.databaserunner.db.desktop.SQL;
import com.briverio.databaserunner.db.server.ConnectionMaria;
import com.briverio.databaserunner.db.server.ContractMaria;
import com.briverio.databaserunner.helper.Global;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 001's online store start (App) with the Database Runner serving and the business's database on
 * this machine's MariaDB, migrated by the runner's own server migrations. Outside a browser the
 * store shows the business "xyzgeneralstore".
 */
public class StoreAppTest {

    @BeforeClass
    public static void runnerAndStoreDatabase() throws Exception {
        RunnerDatabase.start();
        Platform.startup(() -> {
        });
        try (Connection con = DriverManager.getConnection(ContractMaria.DB_URL, ContractMaria.DB_USER, ContractMaria.DB_PASSWORD)) {
            // Dropping the business database first makes every run start from an empty schema
            // before the migration.
            con.createStatement().execute("DROP DATABASE IF EXISTS " + ContractMaria.getDbName("xyzgeneralstore"));
        }
        // Set to the same name as the dropped database, before the connection and the migration
        // below.
        Global.BUSINESS_NAME = "xyzgeneralstore";
        try (Connection con = ConnectionMaria.getConnection()) {
            new SQL().dbMigrateServer();
            // What the runner's sync writes for a registered business with one item put online.
            server(con, "INSERT INTO tbl_expire_project (id, business_name, phone_no, address) VALUES (1, ?, ?, ?)", "XYZ General Store", "0300-1234567", "Main Bazaar");
            server(con, "INSERT INTO tbl_category (id, category_name) VALUES (1, ?)", "Grocery");
            server(con, "INSERT INTO tbl_sub_category (id, name) VALUES (1, ?)", "Bath");
            // Product 1 is online and product 2 is not, so a single card shows that the offline
            // item was filtered out.
            server(con, "INSERT INTO tbl_product (id, p_name, qty, category, sub_category, online_status) VALUES (1, ?, 10, 1, 1, TRUE)", "Lux Soap");
            server(con, "INSERT INTO tbl_product (id, p_name, qty, category, sub_category, online_status) VALUES (2, ?, 5, 1, 1, FALSE)", "Shelf Soap");
            // p_id is given as the text '1', which matches Lux Soap's id.
            server(con, "INSERT INTO tbl_price_list (id, p_id, sales_price, whole_sale_price, date) VALUES (1, '1', 100, 90, ?)", "2026-01-01");
        }
    }

    /**
     * Binds params in order to the 1-based placeholders and runs the statement as an update on the
     * caller's connection, which stays open.
     */
    private static void server(Connection con, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    @Test
    public void startOpensTheStoreWithItsHeaderAndOnlyTheOnlineItems() throws Exception {
        Stage stage = fx(() -> {
            Stage window = new Stage();
            new App().start(window);
            return window;
        });
        assertEquals("eSales Analyst", stage.getTitle());
        assertEquals(1, stage.getIcons().size());
        assertNotNull(find(stage.getScene().getRoot(), Label.class, label -> "XYZ General Store".equals(label.getText())));
        // The predicate accepts any FlowPane, so whichever one find returns is taken as the card
        // list.
        FlowPane cards = find(stage.getScene().getRoot(), FlowPane.class, pane -> true);
        // One card only: Shelf Soap, stored with online_status FALSE, is left out.
        assertEquals(1, cards.getChildren().size());
        assertNotNull(find(cards, Label.class, label -> "Lux Soap".equals(label.getText())));
        fx(stage::close);
    }
}
