package com.briverio.esalesanalyst;

import com.briverio.databaserunner.db.desktop.DbContract;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ModelImpl;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.pool.HikariPool;

import java.io.IOException;
import java.nio.file.Files;

/**
 * A fresh HSQLDB file database in a temporary folder, its pool kept in a new Model as the program
 * keeps it, migrated by the program's own SQL.dbMigrateDesktop. The Database Runner's pool points at
 * it too, as the runner serves the same database to the program.
 */
public final class TestDatabase {

    /**
     * Only static factories; the class has no instances.
     */
    private TestDatabase() {
    }

    /**
     * Each call makes a new temporary folder, so every returned Model has its own empty database
     * and no test sees another's rows.
     */
    public static Model emptyModel() throws IOException {
        Model model = new ModelImpl();
        HikariConfig config = new HikariConfig();
        config.setDriverClassName(DbContract.DRIVER);
        // The database name is appended to the temp folder path, so HSQLDB keeps all of its files
        // inside that folder.
        config.setJdbcUrl("jdbc:hsqldb:file:" + Files.createTempDirectory("esales-db") + "/eSales-Analyst");
        config.setUsername(DbContract.DB_USER);
        config.setPassword(DbContract.DB_PASSWORD);
        config.setMaximumPoolSize(8);
        config.setMinimumIdle(2);
        model.setHikariPool(new HikariPool(config));
        // Migrations that read through the Database Runner's own pool (V2_0_9) use the same file.
        com.briverio.databaserunner.db.desktop.DbConnection.hp = model.getHikariPool();
        return model;
    }

    /**
     * Runs the desktop migrations once on a new emptyModel, so the caller gets the fully migrated
     * schema.
     */
    public static Model desktopModel() throws IOException {
        Model model = emptyModel();
        new SQL(model).dbMigrateDesktop();
        return model;
    }
}
