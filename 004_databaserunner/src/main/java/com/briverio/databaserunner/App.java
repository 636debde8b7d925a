package com.briverio.databaserunner;

import com.briverio.databaserunner.db.DBHandler;
import com.briverio.databaserunner.db.desktop.DbConnection;
import com.briverio.databaserunner.db.desktop.SQL;
import com.briverio.databaserunner.helper.Global;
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
import javafx.scene.control.CheckMenuItem;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class App extends Application {

    private boolean isBackupTaskRun = false;
    private Timeline autoBackupTimmer;
    private OnlineDbHandler onlineDbHandler;

    static {
        // Set in a static block, so the property is in place before any class here asks for a
        // logger.
        System.setProperty("java.util.logging.config.file", "lib/logging1.properties");

    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        Security security = new Security();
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
        launch(args);
    }

    /**
     * Builds the tray menu, starts the database, loads the saved settings, and wires the menu
     * actions. Without tray support it returns before any of this, and the database is never
     * started.
     */
    private void initTray() {
        //Check the SystemTray is supported
        if (!SystemTray.isSupported()) {
            System.out.println("SystemTray is not supported");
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
            tray.add(trayIcon);
        } catch (AWTException e) {
            System.out.println("TrayIcon could not be added."
                    + e.getMessage());
        }

        // This label shows the run state, changing from Starting to Running once the database
        // server is up.
        final MenuItem mnuSoftVersionStatus = new MenuItem(Setting.SOFT_VERSION);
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
        fxBuizName.textProperty().addListener((observable, oldText, text) -> mnuBuizName.setLabel(text));
        fxSyncData.selectedProperty().addListener((observable, wasSelected, selected) -> syncData.setState(selected));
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

        mnuSoftVersionStatus.setLabel(Setting.SOFT_VERSION + " : Starting");
        // The database server has to be running before any query below, and the desktop migration
        // has to finish before its tables are read.
        new DBHandler().databaseServer();
        mnuSoftVersionStatus.setLabel(Setting.SOFT_VERSION + " : Running");

        new SQL().dbMigrateDesktop();

        ResultSet rs;
        try {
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
            chooser.setCurrentDirectory(new java.io.File("."));
            chooser.setDialogTitle("Choose Backup Directory");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                ResultSet rs2;
                try {
                    // Only the first settings row is updated, matched by its id.
                    rs2 = DbConnection.csExecuteQuery("SELECT id FROM tbl_setting");
                    if (rs2.next()) {
                        PreparedStatement ps = DbConnection.prepareStatement("UPDATE tbl_setting SET backup_dir = ? WHERE id = ?");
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
            // 0 is JOptionPane.YES_OPTION.
            if (closeStatus == 0) {
                try {
                    // The database is told to shut down before the pool closes, so it can finish
                    // writing before the process exits.
                    PreparedStatement ps = DbConnection.prepareStatement("SHUTDOWN");
                    ps.executeUpdate();

                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                DbConnection.closeHikariPool();
                System.exit(0);
            } else {
                frame.dispose();
            }
        });

        try {
            // Starts the sync loop at launch when the saved setting asks for it.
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
                this.isBackupTaskRun = true;
                autoBackup(autoBackup);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // This listener only handles later toggles. The state at startup was already acted on by
        // the query above.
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
                // The timer is stopped and dropped, so enabling again builds a fresh one with the
                // current directory. The cleared flag also makes a tick already queued do nothing.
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

    private void autoBackup(CheckboxMenuItem menuItem) {
        String path = "";
        ResultSet rs;
        try {
            rs = DbConnection.csExecuteQuery("SELECT backup_dir FROM tbl_setting WHERE backup_dir != ''");
            if (rs.next()) {
                path = rs.getString("backup_dir");
                File file = new File(path);
                // One keyframe of one hour, repeated forever. The first backup therefore comes an
                // hour after enabling, and each tick runs on the FX thread. The directory is read
                // once here, so a later directory change takes effect only after auto backup is
                // turned off and on.
                this.autoBackupTimmer = new Timeline(new KeyFrame(Duration.hours(1), event -> {
                    System.out.println("Test");
                    if (this.isBackupTaskRun) {
                        backup(file);
                    }
                }, new KeyValue[0]));
                this.autoBackupTimmer.setCycleCount(Animation.INDEFINITE);
                this.autoBackupTimmer.play();
            } else {
                // With no backup directory saved, the check box is cleared and the user is told to
                // choose one first.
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
        if (file.listFiles().length >= 15) {
            file.listFiles()[0].delete();
        }
        try {
            // hh is the 12-hour clock. After the dash becomes T, the name reads
            // "eSales-Analyst-<yyyyMMdd>T<hhmmss>.tar.gz".
            String pattern = "yyyyMMdd-hhmmss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String date = simpleDateFormat.format(new java.util.Date());
            String fileName = "eSales-Analyst-" + date.replaceAll("-", "T") + ".tar.gz";
            File destination = new File(file.getAbsolutePath());

            // NOT BLOCKING asks the database to write the backup without holding
            // up other work while it runs.
            String backup = "BACKUP DATABASE TO \'" + destination + "/"
                    + fileName + "\' NOT BLOCKING";
            PreparedStatement ps = DbConnection.prepareStatement(backup);
            ps.execute();
            ps.getConnection().close();//closing the connnection

        } catch (SQLException ex) {
            Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
