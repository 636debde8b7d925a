/*
 * Shows a backup screen: a header with two backup buttons above a table of the rows stored in
 * tbl_backup. The constructor builds the layout. load() wires the button handlers, and
 * cellFactory() binds the columns and fills the table through refresh(), which rereads every row
 * via getBackUpList(). An offline backup goes through a directory chooser and createBackup(),
 * which writes the archive and records an "Offline" row. An online backup writes a temporary
 * archive on a worker thread, uploads it, deletes it, and records an "Online" row only when the
 * upload reports success; the table is reloaded after each attempt.
 */
package com.briverio.esalesanalyst.module.backup;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.FileChooserService;
import com.gluonhq.charm.down.plugins.GDriveBackupService;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class BackupDetail {
    /**
     * Root node handed out by getView(). It is assigned inside the constructor's initUI call, so
     * it exists before any handler can run.
     */
    private final StackPane view;
    private JFXButton btnBackup, btnBackupOnline;
    private TableView<BackupModel> tblBackup;
    private TableColumn<BackupModel, Integer> clmBackupId;
    private TableColumn<BackupModel, ObjectProperty<LocalDate>> clmBackupDate;
    private TableColumn<BackupModel, String> clmStatus;
    private TableColumn<BackupModel, String> clmFileName;
    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final View hView;
    private final DbConnection dbCon;

    public BackupDetail(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        hView = new View(model);
        dbCon = new DbConnection(model);
        // view is assigned inside the argument expression, so the final field and the pane that
        // initUI builds into are the same object.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        // Desktop runs lay the title and the buttons side by side; other platforms stack them
        // vertically.
        Pane hbxHeader = Setting.DESKTOP_RUN() ? new HBox() : new VBox();
        hbxHeader.getStyleClass().add("header");

        Label lblHeader = new Label(hTrans.trans("back_up_details"));

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnBackup = new JFXButton(hTrans.trans("create_back_up"));
        btnBackup.getStyleClass().add("bigButton");

        btnBackupOnline = new JFXButton(hTrans.trans("create_back_up_online"));
        btnBackupOnline.getStyleClass().add("bigButton");

        hbxRight.getChildren().addAll(btnBackup, btnBackupOnline);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        tblBackup = new TableView<>();
        tblBackup.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblBackup.setMinHeight(190);
        HBox.setHgrow(vbxMain, Priority.ALWAYS);

        tblBackup.setTableMenuButtonVisible(true);

        VBox.setVgrow(tblBackup, Priority.ALWAYS);
        clmBackupId = new TableColumn<>(hTrans.trans("serial"));
        clmBackupDate = new TableColumn<>(hTrans.trans("date"));
        clmStatus = new TableColumn<>(hTrans.trans("status"));
        clmFileName = new TableColumn<>(hTrans.trans("file_name"));

        // Apply TableSettingsManager settings
        new TableSettingsManager(model).initialize(tblBackup, "tblBackup",
                Arrays.asList(clmBackupId, clmBackupDate, clmStatus, clmFileName),
                Arrays.asList(clmStatus, clmFileName));

        vbxMain.getChildren().addAll(hbxHeader, tblBackup);
        view.getChildren().add(vbxMain);

        // load() needs the columns to exist because it binds their factories and fills the table;
        // the permission call below then works on buttons and a table that are already wired.
        load();

        hView.getUserPermissions(view, null, tblBackup, btnBackup, btnBackupOnline, null, null, null, 15);
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        btnBackup.setOnAction(event -> {
            // In web runs both buttons do nothing.
            if (!Setting.WEB_RUN) {
                // The chooser service gets the model and is asked for a directory; if the service
                // is not present, nothing is chosen. refresh() runs as soon as chooseDir returns,
                // whatever the outcome.
                Services.get(FileChooserService.class).ifPresent(t -> {
                    t.setModel(model);
                    t.chooseDir();
                });
                refresh();
            }
        });

        btnBackupOnline.setOnAction(event -> {
            if (!Setting.WEB_RUN) {
                String defaultBaseDir = System.getProperty("java.io.tmpdir");

                String pattern = "yyyyMMdd-hhmmss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(new Date());

                // Only the formatted date has its dash replaced, so the prefix keeps its hyphens:
                // a stamp of the form yyyyMMdd-hhmmss becomes yyyyMMddThhmmss, giving
                // eSales-Analyst-yyyyMMddThhmmss.tar.gz.
                String fileName = "eSales-Analyst-" + date.replaceAll("-", "T") + ".tar.gz";

                // The lambdas need an effectively final holder. It is written on the worker thread
                // and read on the FX thread in setOnSucceeded, and it starts false, so a missing
                // Drive service, no connection or an SQL failure all leave it false.
                AtomicReference<Boolean> isCreateBackup = new AtomicReference<>(false);

                Task<Void> task = new Task<Void>() {
                    @Override
                    protected Void call() {
                        try {
                            if (getInternetConnection()) {
                                // The archive is written to the JVM temp directory, joined with
                                // "/", while the upload and the delete build the same path with
                                // File.separator.
                                File destination = new File(defaultBaseDir);
                                // Unlike the offline statement in createBackup, this one has no
                                // BLOCKING suffix.
                                String backup = "BACKUP DATABASE TO '" + destination.getPath() + "/" + fileName + "'";

                                PreparedStatement ps = dbCon.prepareStatement(backup);
                                ps.execute();
                                // Closes the connection behind the statement once the backup has
                                // executed.
                                ps.getConnection().close();

                                Services.get(GDriveBackupService.class).ifPresent(t -> {
                                    t.setModel(model);
                                    // calling backup on drive method
                                    isCreateBackup.set(t.gDriveBackup(defaultBaseDir + File.separator + fileName));
                                    // delete backup file which is currently created in temp directory.
                                    File backupFile = new File(defaultBaseDir + File.separator + fileName);
                                    // The temp archive is deleted whatever the upload returned, so
                                    // no copy stays in the temp directory.
                                    backupFile.delete();
                                });
                            } else {
                                isCreateBackup.set(false);

                                // call() runs off the FX thread, so the alert is posted with
                                // runLater.
                                Platform.runLater(() -> alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"),
                                        hTrans.trans("a_title_err_at_error"), hTrans.trans("no_internet_is_available")));
                            }
                        } catch (SQLException ex) {
                            // An SQL failure is only logged. call() still returns normally, so the
                            // task succeeds, the flag stays false, and the table is refreshed
                            // without a new row.
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        return null;
                    }
                };
                // Runs on the FX thread after call() returns; the "Online" row is written only
                // when the upload reported true.
                task.setOnSucceeded(workerEvent -> {
                    if (isCreateBackup.get()) {
                        insert("Online", fileName);
                    }
                    refresh();
                });
                // Each click starts a new plain thread running the task.
                new Thread(task).start();
            }
        });
        cellFactory();
    }

    /**
     * Takes the directory to write into and does nothing when it is null or does not exist. The
     * archive name is built the same way as for online backups, and the "Offline" row and the
     * success alert come only after the backup statement ran without throwing.
     */
    public void createBackup(File path) {
        if (path != null && path.exists()) {
            try {
                String pattern = "yyyyMMdd-hhmmss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(new Date());

                String fileName = "eSales-Analyst-" + date.replaceAll("-", "T") + ".tar.gz";

                // The file's string form, an absolute path, is spliced directly into the SQL text.
                File destination = new File(path.getAbsolutePath());
                PreparedStatement ps = dbCon
                        .prepareStatement("BACKUP DATABASE TO '" + destination + "/" + fileName + "' BLOCKING");

                ps.execute();
                ps.getConnection().close();
                insert("Offline", fileName);

                Platform.runLater(() -> alerts.showSaveAlert(hTrans.trans("a_title_info"), hTrans.trans("backup_msg")));
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    // get internet connection for drive backup
    private static boolean getInternetConnection() {
        try {
            // Probes reachability by connecting to the URL named in the esales.online.url system
            // property, or to a built-in default.
            URL url = new URL(System.getProperty("esales.online.url", "http://www.google.com"));
            URLConnection connection = url.openConnection();
            connection.connect();
            return true;
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a bad property value also counts as
            // offline.
            return false;
        }
    }

    // insert data into back-up table
    private void insert(String status, String fileName) {
        try {
            PreparedStatement ps = dbCon
                    .prepareStatement("INSERT INTO tbl_backup(date, status, file_name) VALUES (?,?,?)");
            // Stored as an ISO string (year-month-day) for the current day, not the moment the
            // archive was written.
            ps.setString(1, LocalDate.now().toString());
            ps.setString(2, status);
            ps.setString(3, fileName);
            ps.executeUpdate();
            // Closes the connection behind the statement after the insert.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // refresh data
    private void refresh() {
        Func fn = new Func(model);
        // The index is -1 when nothing is selected. It is taken before the items are replaced so
        // that selectTableRow can try to restore the same position.
        int tableRow = tblBackup.getSelectionModel().getSelectedIndex();

        ObservableList<BackupModel> list = getBackUpList();
        // Replaces the whole item list rather than appending the new row.
        tblBackup.setItems(list);

        fn.selectTableRow(tblBackup, tableRow);
    }

    // load backup records from the database
    private ObservableList<BackupModel> getBackUpList() {
        ObservableList<BackupModel> listBackup = FXCollections.observableArrayList();

        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {

            // Rows come back in id order, but the id itself is not read; the serial column numbers
            // rows by position instead.
            String query = "SELECT date, status, file_name  FROM tbl_backup ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {

                LocalDate date = sql.getDateFormat(rs, "date");
                String status = rs.getString("status");
                String fileName = rs.getString("file_name");

                BackupModel backupModel = new BackupModel(date, status, fileName);
                listBackup.add(backupModel);
            }
        } catch (SQLException ex) {
            // On failure the error is logged and whatever rows were read before it are still
            // returned, possibly none.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return listBackup;
    }

    // cell factory
    private void cellFactory() {
        // refresh data
        refresh();

        TableValueFormatter formatter = new TableValueFormatter();

        // The serial column takes no value from BackupModel; its cells come entirely from
        // LineNumbersCellFactory.
        clmBackupId.setCellFactory(new LineNumbersCellFactory<>());
        // PropertyValueFactory resolves "date", "status" and "fileName" by reflection, first
        // trying a xxxProperty() method and then the getter. Renaming getDate, getStatus or
        // getFileName in BackupModel leaves these cells empty with no compile error.
        clmBackupDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmBackupDate);

        clmStatus.setCellValueFactory(new PropertyValueFactory<>("status"));
        clmFileName.setCellValueFactory(new PropertyValueFactory<>("fileName"));
    }
}
