/*
 * Shows a JavaFX screen that lists database backups and lets the user create local or online ones.
 * The constructor builds helpers from the shared model, and initUI lays out the header, buttons
 * and table. It then calls load, which wires the button handlers, cell factories and saved column
 * order, then fills the table from tbl_backup. Online backups run on a background Task: a BACKUP
 * DATABASE statement writes an archive to the temp directory, the Drive backup service uploads it,
 * and the temp file is deleted. createBackup writes to a given directory instead, and each
 * recorded backup adds a row that refresh reads back ordered by id.
 */
package com.briverio.esalesanalyst.module.backup;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.FileChooserService;
import com.gluonhq.charm.down.plugins.GDriveBackupService;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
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

    private final StackPane view;

    private HBox hbxMain;
    private VBox vbxHeader;
    private Pane hbxHeader;
    private Label lblHeader;
    private HBox hbxRight;

    private JFXButton btnBackup;
    private JFXButton btnBackupOnline;
    private TableView<BackupModle> tblBackup;
    private TableColumn clmBackupId;
    private TableColumn clmBackupDate;
    private TableColumn clmStatus;
    private TableColumn clmFileName;

    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private View hView;
    private Connection dbCon;

    /**
     * Every helper is built from the same model before initUI runs, because initUI and load use
     * hTrans, hView, alerts and dbCon straight away.
     */
    public BackupDetail(Model model) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.hView = new View(model);
        this.dbCon = new Connection(model);
        this.view = new StackPane();
        initUI(this.view);
    }

    private void initUI(StackPane view) {

        hbxMain = new HBox(10);
        vbxHeader = new VBox(10);

        // hbxHeader is typed as Pane so it can be a horizontal box on desktop or a vertical box
        // elsewhere, where the label sits above the buttons and the main box gets the form style.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
        } else {
            hbxMain.getStyleClass().add("view-form");
            hbxHeader = new VBox();
        }

        hbxRight = new HBox();

        tblBackup = new TableView();

        lblHeader = new Label(hTrans.trans("back_up_details"));
        btnBackup = new JFXButton(hTrans.trans("create_back_up"));
        btnBackupOnline = new JFXButton(hTrans.trans("create_back_up_online"));
       
        clmBackupId = new TableColumn(hTrans.trans("serial"));
        clmBackupDate = new TableColumn(hTrans.trans("date"));
        clmStatus = new TableColumn(hTrans.trans("status"));
        clmFileName = new TableColumn(hTrans.trans("file_name"));

        // Set place holder text to tableview when table is empty
        tblBackup.setPlaceholder(new Label(hTrans.trans("no_content")));
   
        // Putting the constant first makes the comparison return false instead of throwing when
        // the model has no language name.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxHeader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
        }

        btnBackup.getStyleClass().add("bigButton");
      
        tblBackup.setMinHeight(190);

        view.setStyle("-fx-background-color: #DBE0E7");

        hbxMain.setPadding(new Insets(20));

        HBox.setHgrow(hbxMain, Priority.ALWAYS);
        HBox.setHgrow(vbxHeader, Priority.ALWAYS);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        tblBackup.setTableMenuButtonVisible(true);

        VBox.setVgrow(tblBackup, Priority.ALWAYS);

        // Nesting goes table and buttons into their boxes, header and table into vbxHeader, then
        // into hbxMain and the root StackPane.
        tblBackup.getColumns().addAll(clmBackupId, clmBackupDate, clmStatus, clmFileName);
        hbxRight.getChildren().addAll(btnBackup, btnBackupOnline);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        vbxHeader.getChildren().addAll(hbxHeader, tblBackup);
        hbxMain.getChildren().add(vbxHeader);
        view.getChildren().add(hbxMain);

        // On web runs the buttons ignore mouse clicks, and both handlers also check WEB_RUN. On
        // Android the online button is hidden, and binding managed to visible stops it taking
        // layout space.
        if (Setting.WEB_RUN) {
            btnBackup.setMouseTransparent(true);
            btnBackupOnline.setMouseTransparent(true);
        } else if (Setting.ANDROID_RUN) {
            btnBackupOnline.setVisible(false);
            btnBackupOnline.managedProperty().bind(btnBackupOnline.visibleProperty());
        }

        // load fills the table before the permission helper is handed the view, table and buttons.
        load();

        hView.getUserPermissions(view, null, tblBackup, btnBackup, btnBackupOnline, null, null, null, 15);
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // Backup button handler
        btnBackup.setOnAction((ActionEvent event) -> {
            // After the directory chooser returns, refresh reloads the table from tbl_backup.
            if (!Setting.WEB_RUN) {
                Services.get(FileChooserService.class).ifPresent(t -> {
                    t.setModel(model);
                    t.chooseDir();
                });
                refresh();
            }
        });

        btnBackupOnline.setOnAction((ActionEvent event) -> {

            if (!Setting.WEB_RUN) {
                String defaultBaseDir = System.getProperty("java.io.tmpdir");
                // The hyphen in the formatted stamp becomes T, so a time of 02:05:09 gives a name
                // ending in T020509.tar.gz. hh is the 12-hour clock field.
                String pattern = "yyyyMMdd-hhmmss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(new Date());
                String fileName = "eSales-Analyst-" + date.replaceAll("-", "T") + ".tar.gz";
                // The lambda in call() needs an effectively final holder. The flag is written on
                // the worker thread and read later in onSucceeded on the FX thread.
                AtomicReference<Boolean> isCreateBackup = new AtomicReference<>(false);

                Task<Void> task = new Task<Void>() {
                    @Override
                    protected Void call() throws Exception {
                        try {

                            // Without a reachable connection nothing is written. The flag stays
                            // false and an error alert is shown instead.
                            if (getInternetConnection()) {

                                new SQL(model);
                                File destination = new File(defaultBaseDir);
                                // The archive path is built by plain string joining, so the temp
                                // directory path is placed inside the quoted SQL literal as it is.
                                String backup = "BACKUP DATABASE TO '" + destination.getPath() + "/" + fileName + "'";
                                PreparedStatement ps = dbCon.prepareStatement(backup);
                                ps.execute();
                                // Closing the statement's connection releases it once the backup
                                // has been written.
                                ps.getConnection().close();

                                // If no Drive backup service is present, the flag stays false and
                                // no Online row is recorded.
                                Services.get(GDriveBackupService.class).ifPresent(t -> {
                                    t.setModel(model);

                                    // The upload and delete use the platform separator while the
                                    // BACKUP statement above writes with "/", so both must resolve
                                    // to the same file on the running platform for the upload to
                                    // find it.
                                    isCreateBackup.set(t.gDriveBackup(defaultBaseDir + File.separator + fileName));
                                    // Delete temporary file
                                    File myObj = new File(defaultBaseDir + File.separator + fileName);
                                    // The temp archive is deleted whether or not the upload
                                    // returned true.
                                    myObj.delete();
                                });
                            } else {
                                isCreateBackup.set(false);
                                // call() runs off the FX thread, so the alert is posted with
                                // runLater.
                                Platform.runLater(() -> alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"), hTrans.trans("a_title_err_at_error"), hTrans.trans("no_internet_is_available")));
                            }
                        } catch (SQLException ex) {
                            // A SQLException is only logged. call() still returns normally, so
                            // onSucceeded runs with the flag false and only refreshes the table.
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        return null;
                    }
                };

                // This runs on the FX thread. A row is recorded only when the upload reported
                // success, and the table is reloaded in both cases.
                task.setOnSucceeded((WorkerStateEvent event1) -> {

                    if (isCreateBackup.get()) {
                        insert("Online", fileName);
                    }
                    refresh();
                });

                new Thread(task).start();
            }
        });

        // Define table cell value and type
        cellFactory();

        // get column order from access object
        Func fn = new Func(model);
        fn.getTForRead(tblBackup, "tblBackUp");

        // Save column order to access object
        fn.getTForWrite(tblBackup, "tblBackUp");
    }

    /**
     * A null or missing directory does nothing. On success the archive is written there, an
     * Offline row is inserted and a save alert is posted with runLater, so the method can be
     * called off the FX thread. It does not refresh the table itself.
     */
    public void createBackup(File path) {
        if (path != null && path.exists()) {

            try {
                String pattern = "yyyyMMdd-hhmmss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(new Date());
                String fileName = "eSales-Analyst-" + date.replaceAll("-", "T") + ".tar.gz";

                new SQL(model);
                File destination = new File(path.getAbsolutePath());
                // destination is converted with its toString and joined with "/" and the
                // timestamped file name.
                String backup = "BACKUP DATABASE TO '" + destination + "/" + fileName + "'";
                PreparedStatement ps = dbCon.prepareStatement(backup);
                ps.execute();
                ps.getConnection().close();

                insert("Offline", fileName);

                Platform.runLater(() -> alerts.showSaveAlert(hTrans.trans("a_title_info"), hTrans.trans("backup_msg")));

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Any IOException from opening or connecting, such as an unknown host, yields false. No
     * timeout is set, so connect waits for the platform default.
     */
    private static boolean getInternetConnection() {
        try {
            final URL url = new URL("http://www.google.com");
            final URLConnection con = url.openConnection();
            con.connect();
            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     * The date is stored as the ISO text of today's LocalDate, such as yyyy-MM-dd. A SQLException
     * is logged and leaves no row.
     */
    private void insert(String status, String fileName) {

        new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_backup(date, status, file_name) VALUES (?,?,?)");
            ps.setString(1, LocalDate.now().toString());
            ps.setString(2, status);
            ps.setString(3, fileName);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The selected index is read before the items are replaced and then passed back to
     * selectTableRow, so the same position stays selected after reload. It is -1 when nothing was
     * selected.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblBackup.getSelectionModel().getSelectedIndex();
        ObservableList<BackupModle> list = getBackUpList();
        tblBackup.setItems(list);
        fn.selectTableRow(tblBackup, tableRow);
    }

    /**
     * Rows come back in id order. The connection is closed by try-with-resources, and on a
     * SQLException the rows read so far are returned, possibly none.
     */
    private ObservableList<BackupModle> getBackUpList() {

        ObservableList<BackupModle> listBackup = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        String qury = "";

        try (java.sql.Connection con = dbCon.getConnection()) {
            qury = "SELECT date, status, file_name  FROM tbl_backup ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next()) {
                LocalDate date = sql.getDateFormat(rs, "date");
                String status = rs.getString("status");
                String fileName = rs.getString("file_name");

                BackupModle backup = new BackupModle(date, status, fileName);

                listBackup.add(backup);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return listBackup;
    }

    /**
     * The table is filled first, then the factories are set. The serial column shows row numbers
     * from the cell factory, not data. The property names date, status and fileName must match
     * BackupModle's accessors, or those cells stay empty.
     */
    private void cellFactory() {
        refresh();
        TableValueFormatter formatter = new TableValueFormatter();
        TableViewSerialNo views = new TableViewSerialNo();

        clmBackupId.setCellFactory(views.new LineNumbersCellFactory<>());
        clmBackupDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmBackupDate);
        clmStatus.setCellValueFactory(new PropertyValueFactory<>("status"));
        clmFileName.setCellValueFactory(new PropertyValueFactory<>("fileName"));
    }

}
