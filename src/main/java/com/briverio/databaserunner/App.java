/*
 * Runs a background database service as a system tray application. On JavaFX start it builds an
 * AWT tray icon and popup menu, calls DBHandler to bring up the database, migrates the desktop
 * schema, and reads tbl_setting and tbl_expire_project to fill in the menu. Menu items write their
 * changes back to tbl_setting and drive two loops. Online sync goes through OnlineDbHandler, which
 * is bridged to the tray by JavaFX menu items. Hourly backups run from a Timeline that calls
 * backup, and isBackupTaskRun and autoBackupTimmer are shared between that timeline and the Auto
 * Backup listener so unchecking stops further archives.
 */
package com.briverio.databaserunner;

import com.briverio.databaserunner.db.DBHandler;
import com.briverio.databaserunner.db.desktop.DbConnection;
import com.briverio.databaserunner.db.desktop.SQL;
import com.briverio.databaserunner.db.server.ConnectionMaria;
import com.briverio.databaserunner.db.server.ContractMaria;
import com.briverio.databaserunner.db.server.SyncAllDataToServer;
import com.briverio.databaserunner.db.server.SyncDataToServer;
import com.briverio.databaserunner.helper.Global;
import com.briverio.databaserunner.helper.Loggers;
import com.briverio.databaserunner.helper.Security;
import com.briverio.databaserunner.module.OnlineDbHandler;
import com.briverio.databaserunner.setting.Setting;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.scene.control.CheckMenuItem;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * An Application subclass whose only visible interface is the tray menu; start never shows the
 * Stage it receives.
 */
public class App extends Application {

    /**
     * Holds the worker thread most recently started by autoSyncData; each round replaces it with a
     * new thread.
     */
    private Thread thread;
    /**
     * autoSyncData's success and failure handlers start another round only while this is true;
     * syncData clears it when the server has no row for this machine's serial code.
     */
    private boolean isTaskRun = false;
    /**
     * Read by every tick of the backup timeline; set true just before autoBackup builds a timer
     * and false when Auto Backup is unchecked.
     */
    private boolean isBackupTaskRun = false;
    /**
     * Hourly backup timer; null while auto backup is off or when no backup directory was found.
     */
    private Timeline autoBackupTimmer;
    /**
     * Keeps the different-PC sync dialog in syncData to a single appearance per run.
     */
    private boolean isShowAlert = false;
    /**
     * Public and static so other classes can see it; syncData runs a server migration while it is
     * false and the data sync classes once it is true.
     */
    public static boolean isMigratedDatabase = false;
    private OnlineDbHandler onlineDbHandler;

    static {
        // Runs when the class is loaded, before main, so java.util.logging can use this file when
        // it first reads its configuration; the relative path resolves against the process working
        // directory.
        System.setProperty("java.util.logging.config.file", "lib/logging1.properties");

    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        Security security = new Security();
        // The serial code is kept globally because syncData builds its server query from it to
        // check that this machine owns the online data.
        Global.SERIAL_CODE = security.getSerialCode();
        if (Setting.CHECK_SECRET_CODE && security.isHardwareCode(Setting.SECRET_CODE)) {
            initTray();
        } else {
            initTray();
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // launch creates an App instance and calls start on the JavaFX application thread.
        launch(args);
    }

    /**
     * Order matters: the menu is built first, then the database is started and migrated, then
     * settings are read, listeners are attached, and finally the saved sync and backup flags start
     * their loops.
     */
    private void initTray() {
        //Check the SystemTray is supported
        if (!SystemTray.isSupported()) {
            System.out.println("SystemTray is not supported");
            // Returning here also skips the database startup and every listener below, so nothing
            // else runs on a system without a tray.
            return;
        }

        final PopupMenu popup = new PopupMenu();

        //Create tray icon
        final TrayIcon trayIcon
                = new TrayIcon(Toolkit.getDefaultToolkit()
                        .createImage(App.class
                                .getResource("/res/icon/pos.png")));
        trayIcon.setImageAutoSize(true);
        trayIcon.setPopupMenu(popup);

        final SystemTray tray = SystemTray.getSystemTray();

        //Add tray icon
        try {
            // If adding fails the method carries on, so the database and loops still start with no
            // visible menu.
            tray.add(trayIcon);
        } catch (AWTException e) {
            System.out.println("TrayIcon could not be added."
                    + e.getMessage());
        }

        final MenuItem mnuSoftVersionStatus = new MenuItem(Setting.SOFT_VERSION);
        // Disabled items act as read-only status labels.
        mnuSoftVersionStatus.setEnabled(false);

        final MenuItem mnuBuizName = new MenuItem();
        mnuBuizName.setEnabled(false);

        final CheckboxMenuItem syncData = new CheckboxMenuItem("Sync Data");
        final CheckboxMenuItem autoBackup = new CheckboxMenuItem("Auto Backup");
        final MenuItem backupDir = new MenuItem("Backup Directory");
        final MenuItem about = new MenuItem("About");
        final MenuItem exit = new MenuItem("Exit");

        // OnlineDbHandler runs the sync on JavaFX menu items; these stand for the tray's business
        // name and Sync Data items, and pass their changes on to them.
        final javafx.scene.control.MenuItem fxBuizName = new javafx.scene.control.MenuItem();
        final CheckMenuItem fxSyncData = new CheckMenuItem("Sync Data");
        // Only one direction is wired here: JavaFX property changes flow to the AWT items, while
        // AWT clicks reach fxSyncData through the item listener attached further down.
        fxBuizName.textProperty().addListener((observable, oldText, text) -> mnuBuizName.setLabel(text));
        fxSyncData.selectedProperty().addListener((observable, wasSelected, selected) -> syncData.setState(selected));
        // The JavaFX item reports disabled while AWT takes enabled, so the value is inverted.
        fxSyncData.disableProperty().addListener((observable, wasDisabled, disabled) -> syncData.setEnabled(!disabled));
        onlineDbHandler = new OnlineDbHandler(fxBuizName, fxSyncData);

        //Add components to popup menu
        popup.add(mnuSoftVersionStatus);
        popup.add(mnuBuizName);
        popup.addSeparator();
        popup.add(syncData);
        popup.addSeparator();
        popup.add(autoBackup);
        popup.add(backupDir);
        popup.addSeparator();
        popup.add(about);
        popup.addSeparator();
        popup.add(exit);

        // databaseServer runs on this thread, so the label reads Starting until it returns and
        // only then switches to Running.
        mnuSoftVersionStatus.setLabel(Setting.SOFT_VERSION + " : Starting");
        new DBHandler().databaseServer();
        mnuSoftVersionStatus.setLabel(Setting.SOFT_VERSION + " : Running");

        // The desktop schema is migrated after the server is up and before any of the tbl_ queries
        // below.
        new SQL().dbMigrateDesktop();

        ResultSet rs;
        try {
            // Only the first row is used; with an empty table the business name item keeps an
            // empty label.
            rs = DbConnection.csExecuteQuery("SELECT business_name FROM tbl_expire_project");
            if (rs.next()) {
                mnuBuizName.setLabel(rs.getString("business_name"));
            } else {
                System.out.println("No data found");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // Sets the initial check marks from the stored flags; the item listeners are not
            // attached yet.
            rs = DbConnection.csExecuteQuery("SELECT desktop_auto_sync, auto_backup FROM tbl_setting");
            if (rs.next()) {
                syncData.setState(rs.getBoolean("desktop_auto_sync"));
                autoBackup.setState(rs.getBoolean("auto_backup"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // OnlineDbHandler saves the new state first, then starts or stops the sync loop to match it.
        syncData.addItemListener((ItemEvent event) -> Platform.runLater(() -> {
            fxSyncData.setSelected(syncData.getState());
            onlineDbHandler.syncDataStateChanged();
        }));
        about.addActionListener((ActionEvent event) -> {
            // An empty undecorated frame centred on screen is the dialog's owner and carries the
            // application icon; it is disposed once the modal dialog closes.
            JFrame frame = new JFrame("eSales Analyst - Database Runner");
            frame.setUndecorated(true);
            frame.setVisible(true);
            frame.setLocationRelativeTo(null);
            frame.setIconImage(
                    Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/res/icon/pos.png")));
            ImageIcon icon = new ImageIcon(App.class.getResource("/res/icon/pos.png"));
            JOptionPane.showMessageDialog(frame,
                    "Network based database runner software for eSales Analyst.",
                    "eSales Analyst - Database Runner",
                    JOptionPane.INFORMATION_MESSAGE, icon);
            frame.dispose();
        });
        backupDir.addActionListener((ActionEvent event) -> {
            JFrame frame = new JFrame("eSales Analyst - Database Runner");
            frame.setUndecorated(true);
            frame.setVisible(true);
            frame.setLocationRelativeTo(null);
            frame.setIconImage(
                    Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/res/icon/pos.png")));
            JFileChooser chooser = new JFileChooser();
            // The chooser opens in the process working directory and accepts folders only.
            chooser.setCurrentDirectory(new java.io.File("."));
            chooser.setDialogTitle("Choose Backup Directory");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                ResultSet rs2;
                try {
                    // Only the first tbl_setting row is updated, matched by its id; if the table
                    // has no row the chosen folder is not stored.
                    rs2 = DbConnection.csExecuteQuery("SELECT id FROM tbl_setting");
                    if (rs2.next()) {
                        PreparedStatement ps = DbConnection.prepareStatement("UPDATE tbl_setting SET backup_dir = ? WHERE id = ?");
                        // Binding the absolute path as a parameter keeps quotes or backslashes in
                        // the path out of the SQL text.
                        ps.setString(1, chooser.getSelectedFile().getAbsolutePath());
                        ps.setInt(2, rs2.getInt("id"));
                        ps.executeUpdate();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

            } else {
                System.out.println("No Selection ");
            }
        });
        exit.addActionListener((ActionEvent event) -> {
            JFrame frame = new JFrame("eSales Analyst - Database Runner");
            frame.setUndecorated(true);
            frame.setVisible(true);
            frame.setLocationRelativeTo(null);
            frame.setIconImage(
                    Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/res/icon/pos.png")));
            ImageIcon icon = new ImageIcon(App.class.getResource("/res/icon/pos.png"));
            int closeStatus = JOptionPane.showConfirmDialog(frame,
                    "Are you sure want to Exit the software?",
                    "eSales Analyst - Database Runner",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, icon);
            if (closeStatus == JOptionPane.YES_OPTION) {
                try {
                    // SHUTDOWN is sent before the pool closes so the database can close its files;
                    // if it fails the error is logged and the exit still goes ahead.
                    PreparedStatement ps = DbConnection.prepareStatement("SHUTDOWN");
                    ps.executeUpdate();

                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                DbConnection.closeHikariPool();
                System.exit(0);
            } else {
                // Answering No only removes the helper frame; the application keeps running.
                frame.dispose();
            }
        });

        try {
            // At launch a stored true flag starts the sync loop, and selecting the JavaFX item
            // also ticks the tray item through its listener.
            rs = DbConnection.csExecuteQuery("SELECT * FROM tbl_setting WHERE desktop_auto_sync = true");
            if (rs.next()) {
                fxSyncData.setSelected(true);
                onlineDbHandler.autoSyncData();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try {
            rs = DbConnection.csExecuteQuery("SELECT * FROM tbl_setting WHERE auto_backup = true");
            if (rs.next()) {
                // The flag is set before the timer is built so its ticks are not skipped.
                this.isBackupTaskRun = true;
                autoBackup(autoBackup);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Saves the new flag to the first tbl_setting row first, then stops the timer or builds a
        // new one.
        autoBackup.addItemListener((ItemEvent event) -> {
            ResultSet rs2;
            try {
                rs2 = DbConnection.csExecuteQuery("SELECT id FROM tbl_setting");
                if (rs2.next()) {
                    PreparedStatement ps = DbConnection.prepareStatement("UPDATE tbl_setting SET auto_backup = ? WHERE id = ?");
                    ps.setBoolean(1, autoBackup.getState());
                    ps.setInt(2, rs2.getInt("id"));
                    ps.executeUpdate();
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            if (autoBackup.getState() == false) {
                this.isBackupTaskRun = false;
                // The timer can be null when autoBackup found no directory, so it is checked
                // before stopping.
                if (autoBackupTimmer != null) {
                    this.autoBackupTimmer.stop();
                }
                this.autoBackupTimmer = null;
            } else {
                this.isBackupTaskRun = true;
                autoBackup(autoBackup);
            }

        });
    }

    /**
     * Needs a non-empty backup_dir. With one, it starts a timeline that fires every hour, the
     * first time one hour after starting. Without one, it unchecks the menu item and asks the user
     * to choose a folder. The folder is captured when the timer is built, so a later Backup
     * Directory choice only takes effect the next time auto backup is switched on.
     */
    private void autoBackup(CheckboxMenuItem menuItem) {
        String path = "";
        ResultSet rs;
        try {
            // A NULL backup_dir also fails the != comparison in SQL, so both NULL and empty values
            // fall into the else branch.
            rs = DbConnection.csExecuteQuery("SELECT backup_dir FROM tbl_setting WHERE backup_dir != ''");
            if (rs.next()) {
                path = rs.getString("backup_dir");
                File file = new File(path);
                // Timeline handlers run on the JavaFX application thread, so each backup runs
                // there.
                this.autoBackupTimmer = new Timeline(new KeyFrame(Duration.hours(1), event -> {
                    System.out.println("Test");
                    // Checking the flag lets a tick that is already queued do nothing once auto
                    // backup is turned off.
                    if (this.isBackupTaskRun) {
                        backup(file);
                    }
                }, new KeyValue[0]));
                // INDEFINITE repeats the one-hour cycle until stop is called.
                this.autoBackupTimmer.setCycleCount(Animation.INDEFINITE);
                this.autoBackupTimmer.play();
            } else {
                // Clears the tick in the menu; the value already saved in tbl_setting is left as
                // it is.
                menuItem.setState(false);
                JFrame frame = new JFrame("eSales Analyst - Database Runner");
                frame.setUndecorated(true);
                frame.setVisible(true);
                frame.setLocationRelativeTo(null);
                frame.setIconImage(
                        Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/res/icon/pos.png")));
                ImageIcon icon = new ImageIcon(App.class.getResource("/res/icon/pos.png"));
                JOptionPane.showMessageDialog(frame,
                        "First Select backup directory",
                        "Auto backup failed",
                        JOptionPane.INFORMATION_MESSAGE, icon);
                frame.dispose();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes one backup archive of the database into the folder file.
     */
    static void backup(File file) {
        // keep at most 15 backups in the directory
        File[] backups = file.listFiles();
        if (backups.length >= 15) {
            // The search starts at the first entry, and the strict less-than keeps the earlier
            // entry when times are equal.
            File oldest = backups[0];
            for (File f : backups) {
                if (f.lastModified() < oldest.lastModified()) {
                    oldest = f;
                }
            }
            oldest.delete();
        }
        try {
            String pattern = "yyyyMMdd-hhmmss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String date = simpleDateFormat.format(new java.util.Date());
            // The pattern has a single dash between the date and time parts, so replaceAll turns
            // it into a T and the name reads eSales-Analyst-<date>T<time>.tar.gz.
            String fileName = "eSales-Analyst-" + date.replaceAll("-", "T") + ".tar.gz";
            File destination = new File(file.getAbsolutePath());

            // The folder path is placed inside a quoted SQL literal with a forward slash joining
            // it to the file name.
            String backup = "BACKUP DATABASE TO \'" + destination + "/"
                    + fileName + "\' NOT BLOCKING";
            PreparedStatement ps = DbConnection.prepareStatement(backup);
            ps.execute();
            // Closes the connection behind the statement once the backup command has run.
            ps.getConnection().close();//closing the connnection

        } catch (SQLException ex) {
            Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Chooses the sync step. When the local sync_first is Done and the server's tbl_expire_project
     * has rows, one of them must carry this machine's serial code: with a match it migrates or
     * runs an incremental sync, and without one it stops the loop and warns once. When the local
     * flag is not Done or the server table is empty, it migrates or copies all data, depending on
     * isMigratedDatabase.
     */
    private void syncData() {
        ResultSet rs;
        try {
            rs = DbConnection.csExecuteQuery("SELECT sync_first FROM tbl_setting WHERE sync_first = 'Done'");
            if (rs.next()) {
                // try-with-resources closes each server connection when its block ends.
                try (java.sql.Connection con = ConnectionMaria.getConnection()) {
                    ResultSet rs1 = ConnectionMaria.csExecuteQuery(con, "SELECT NULL FROM tbl_expire_project");
                    if (rs1.next()) {
                        try (java.sql.Connection con1 = ConnectionMaria.getConnection()) {
                            // The serial code is inserted directly into the query text.
                            ResultSet rs2 = ConnectionMaria.csExecuteQuery(con1, "SELECT NULL FROM tbl_expire_project WHERE serial_code = '" + Global.SERIAL_CODE + "'");
                            if (rs2.next()) {
                                if (!App.isMigratedDatabase) {
                                    new SQL().dbMigrateServer();
                                } else {
                                    new SyncDataToServer();
                                }
                            } else {
                                // Clearing the flag stops autoSyncData from starting another round
                                // after this one.
                                isTaskRun = false;
                                if (!isShowAlert) {
                                    JFrame frame = new JFrame("eSales Analyst - Database Runner");
                                    frame.setUndecorated(true);
                                    frame.setVisible(true);
                                    frame.setLocationRelativeTo(null);
                                    frame.setIconImage(
                                            Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/res/icon/pos.png")));
                                    ImageIcon icon = new ImageIcon(this.getClass().getResource("/res/icon/pos.png"));
                                    JOptionPane.showMessageDialog(frame,
                                            "Database can't be synchronized to online Data source because you are trying to upload through different Pc.",
                                            "Sync data failed",
                                            JOptionPane.INFORMATION_MESSAGE, icon);
                                    frame.dispose();
                                    // Set after the dialog closes so later rounds in this run skip
                                    // it.
                                    this.isShowAlert = true;
                                }
                            }
                        }
                    } else if (!App.isMigratedDatabase) {
                        new SQL().dbMigrateServer();
                    } else {
                        new SyncAllDataToServer().migrate();
                    }
                }
            } else if (!App.isMigratedDatabase) {
                new SQL().dbMigrateServer();
            } else {
                new SyncAllDataToServer().migrate();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each round runs on a new daemon thread. It copies the business id and name into Global and
     * checks the server schema named by ContractMaria.DB_NAME. If tbl_migrations is missing, it
     * resets sync_first and migrates the server. If it exists, a non-empty tbl_sync_log marks
     * sync_first Done and an empty log resets it. It then calls syncData, and the handlers start
     * the next round right away, with no delay, while isTaskRun holds.
     */
    private void autoSyncData(MenuItem mnuBuizName) {
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                ResultSet rs0 = DbConnection.csExecuteQuery(Loggers.constructAndLogQuery("SELECT business_name_and_id, business_name FROM tbl_expire_project"));
                if (rs0.next()) {
                    Global.BUSINESS_ID = rs0.getString("business_name_and_id");
                    // Strips everything but ASCII letters and digits and lowercases the rest, so
                    // Blue Shop #2 becomes blueshop2.
                    Global.BUSINESS_NAME = rs0.getString("business_name").replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
                    mnuBuizName.setLabel(rs0.getString("business_name"));
                } else {
                    System.out.println("No data found");
                }

                try (java.sql.Connection con1 = ConnectionMaria.getConnection()) {
                    // information_schema.tables reports whether tbl_migrations exists in that
                    // schema without querying the table itself.
                    ResultSet rs1 = con1.createStatement().executeQuery(Loggers.constructAndLogQuery("SELECT null FROM information_schema.tables WHERE table_schema = '" + ContractMaria.DB_NAME + "' AND table_name = 'tbl_migrations'"));
                    if (rs1.next()) {
                        try (java.sql.Connection con2 = ConnectionMaria.getConnection()) {
                            ResultSet rs2 = con2.createStatement().executeQuery(Loggers.constructAndLogQuery("SELECT null FROM tbl_sync_log"));
                            if (rs2.next()) {
                                // NULLIF turns an empty string into NULL, so the query matches
                                // rows where sync_first is either NULL or empty.
                                ResultSet rs3 = DbConnection.csExecuteQuery(Loggers.constructAndLogQuery("SELECT null FROM tbl_setting WHERE NULLIF(sync_first, '') IS NULL"));
                                if (rs3.next()) {
                                    // The update has no WHERE clause, so it sets every tbl_setting
                                    // row.
                                    PreparedStatement ps = DbConnection.prepareStatement(Loggers.constructAndLogQuery("UPDATE tbl_setting SET sync_first = 'Done'"));
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                }
                            } else {
                                PreparedStatement ps = DbConnection.prepareStatement(Loggers.constructAndLogQuery("UPDATE tbl_setting SET sync_first = null"));
                                ps.executeUpdate();
                                ps.getConnection().close();
                            }
                        }
                    } else {
                        PreparedStatement ps = DbConnection.prepareStatement(Loggers.constructAndLogQuery("UPDATE tbl_setting SET sync_first = null"));
                        ps.executeUpdate();
                        ps.getConnection().close();
                        new SQL().dbMigrateServer();
                    }
                }

                syncData();

                return null;
            }
        };

        // Worker state handlers run on the JavaFX application thread, so the next round is started
        // from there.
        task.setOnSucceeded((WorkerStateEvent event) -> {
            if (this.isTaskRun) {
                autoSyncData(mnuBuizName);
            }
        });

        task.setOnFailed((WorkerStateEvent event) -> {
            // A failed round prints its exception and then restarts just as a successful one does,
            // so one error does not end the loop.
            task.getException().printStackTrace(System.err);
            if (this.isTaskRun) {
                autoSyncData(mnuBuizName);
            }
        });
        thread = new Thread(task);
        // As a daemon thread it does not keep the JVM alive once other threads end.
        thread.setDaemon(true);
        thread.start();
    }
}
