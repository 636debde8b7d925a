/*
 * Builds a screen that lists recorded database backups in a table and offers two buttons. One
 * button makes a local backup through the platform file chooser service. The other writes a backup
 * archive to the temp directory on a background task and hands it to the GDrive backup service.
 * Each backup that completes is recorded in tbl_backup as an Offline or Online row, and refresh
 * reloads those rows while keeping the selected position.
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

    /**
     * Root node returned by getView; it is assigned once, in the constructor, as the argument
     * passed to initUI.
     */
    private final StackPane view;

    private HBox hbxMain;
    private VBox vbxHeader;
    /**
     * Typed as Pane so it can hold an HBox on desktop or a VBox elsewhere.
     */
    private Pane hbxHeader;
    private Label lblHeader;
    private HBox hbxRight;

    private JFXButton btnBackup;
    private JFXButton btnBackupOnline;

    /**
     * Rows come from getBackUpList; the serial column is not bound to any row field.
     */
    private TableView<BackupModle> tblBackup;
    private TableColumn clmBackupId;
    private TableColumn clmBackupDate;
    private TableColumn clmStatus;
    private TableColumn clmFileName;

    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private View hView;
    /**
     * Shared by every query here; each statement's connection is closed right after use.
     */
    private Connection dbCon;

    public BackupDetail(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        hView = new View(model);
        dbCon = new Connection(model);

        // The helpers are created before initUI because initUI translates labels, loads rows
        // through dbCon and applies permissions in a single pass.
        initUI(view = new StackPane());

    }

    //=========== UI ===================
    private void initUI(StackPane view) {
        hbxMain = new HBox(10);
        vbxHeader = new VBox(10);

        // On desktop the title and buttons sit side by side in an HBox; on other platforms they
        // are stacked in a VBox and the view-form style is added.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox(); //Desktop
        } else {
            hbxMain.getStyleClass().add("view-form");
            hbxHeader = new VBox(); //Not a Desktop
        }

        hbxRight = new HBox();

        tblBackup = new TableView<>();

        lblHeader = new Label(hTrans.trans("back_up_details"));

        btnBackup = new JFXButton(hTrans.trans("create_back_up"));
        btnBackupOnline = new JFXButton(hTrans.trans("create_back_up_online"));

        clmBackupId = new TableColumn(hTrans.trans("serial"));
        clmBackupDate = new TableColumn(hTrans.trans("date"));
        clmStatus = new TableColumn(hTrans.trans("status"));
        clmFileName = new TableColumn(hTrans.trans("file_name"));

        tblBackup.setPlaceholder(new Label(hTrans.trans("no_content")));

        //===========ADDING INTO THE ROOT ---- UI DESIGN ============
        if ("Urdu".equals(model.getLanguageName())) {
            // Urdu selects the -ur variants of the header and button-bar style classes; any other
            // language name, including null, gets the default ones because equals is called on the
            // literal.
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

        // The order given here is the display order: serial, date, status, file name.
        tblBackup.getColumns().addAll(clmBackupId,
                clmBackupDate,
                clmStatus,
                clmFileName);

        hbxRight.getChildren().addAll(btnBackup, btnBackupOnline);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        vbxHeader.getChildren().addAll(hbxHeader,
                tblBackup);

        hbxMain.getChildren().add(vbxHeader);

        view.getChildren().add(hbxMain);

        // On web both buttons stay visible but ignore clicks; the handlers also check WEB_RUN, so
        // neither action runs there.
        if (Setting.WEB_RUN) {
            btnBackup.setMouseTransparent(true);
            btnBackupOnline.setMouseTransparent(true);
        } else if (Setting.ANDROID_RUN) {
            btnBackupOnline.setVisible(false);
            // Binding managed to visible means the hidden online button takes no layout space on
            // Android.
            btnBackupOnline.managedProperty().bind(btnBackupOnline.visibleProperty());
        }

        // load wires the handlers and fills the table before permissions are applied.
        load();

        hView.getUserPermissions(view, null, tblBackup, btnBackup, btnBackupOnline,
                null, null, null, 15);
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        btnBackup.setOnAction((event) -> {
            if (!Setting.WEB_RUN) {
                // If no FileChooserService is registered, the click does nothing except refresh.
                Services.get(FileChooserService.class).ifPresent(service -> {
                    service.setModel(model);
                    service.chooseDir();
                });

                // refresh runs as soon as chooseDir returns and reloads whatever rows tbl_backup
                // holds at that moment.
                refresh();
            }
        });

        btnBackupOnline.setOnAction((event) -> {
            if (!Setting.WEB_RUN) {

                String defaultBaseDir = System.getProperty("java.io.tmpdir");
                // hh is the 12-hour hour field.
                String pattern = "yyyyMMdd-hhmmss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

                String date = simpleDateFormat.format(new Date());
                // replaceAll turns the single hyphen between date and time into T, so the name is
                // eSales-Analyst-, then eight date digits, T, six time digits and .tar.gz.
                String fileName = "eSales-Analyst-" + date.replaceAll("-", "T") + ".tar.gz";

                // Written on the background thread and read in onSucceeded on the FX thread. An
                // AtomicReference lets both lambdas share the flag, since a captured local must be
                // effectively final. It starts false, so a missing Drive service or a failed step
                // leaves the backup unrecorded.
                AtomicReference<Boolean> isCreateBackup = new AtomicReference<>(false);

                Task<Void> task;
                task = new Task<Void>() {
                    @Override
                    protected Void call() throws Exception {
                        try {
                            if (getInternetConnection()) {
                                new SQL(model);
                                File destination = new File(defaultBaseDir);

                                // Quotes in the path are doubled to keep the SQL literal intact
                                String backup = "BACKUP DATABASE TO '" + destination.getPath().replace("'", "''") + "/" + fileName + "'";
                                PreparedStatement ps = dbCon.prepareStatement(backup);
                                ps.execute();
                                // Closing the statement's connection ends this backup's database
                                // session before the upload begins.
                                ps.getConnection().close();

                                Services.get(GDriveBackupService.class).ifPresent(gDriveService -> {
                                    gDriveService.setModel(model);
                                    // Rebuilds the same path that the BACKUP statement wrote to,
                                    // from the temp directory and fileName.
                                    String backupPath = new File(defaultBaseDir, fileName).getPath();
                                    isCreateBackup.set(gDriveService.gDriveBackup(backupPath));
                                    File myObj = new File(backupPath);
                                    // The temp archive is deleted whether or not the upload
                                    // reported success.
                                    myObj.delete();
                                });
                            } else {
                                isCreateBackup.set(false);
                                // call runs off the FX thread, so the alert is queued with
                                // runLater.
                                Platform.runLater(() -> alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"),
                                        hTrans.trans("a_title_err_at_error"),
                                        hTrans.trans("no_internet_is_available")));                            }
                        } catch (SQLException ex) {
                            // A SQL failure is only logged; call still returns normally, so
                            // onSucceeded runs with the flag false and just refreshes.
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        return null;
                    }
                };
                //===========Record Save Operations============
                task.setOnSucceeded(workerEvent -> {
                    // Runs on the FX thread after call returns and records an Online row only when
                    // the upload returned true.
                    if (isCreateBackup.get()) {
                        insert("Online", fileName);
                    }
                    refresh();
                });

                // The task runs on its own thread so the UI stays responsive during the backup and
                // upload.
                new Thread(task).start();
            }
        });

        // cellFactory also calls refresh, so the table is filled here.
        cellFactory();
        Func fn = new Func(model);
        fn.getTForRead(tblBackup, "tblBackUp");
        fn.getTForWrite(tblBackup, "tblBackUp");
    }

    /**
     * Public entry for local backups; a null or nonexistent directory is ignored with no message.
     * It builds the same timestamped name as the online path, writes the archive into path,
     * records an Offline row and queues an info alert on the FX thread. It does not refresh the
     * table itself.
     */
    public void createBackup(File path) {
        if (path != null) {
            if (path.exists()) {
                try {
                    String pattern = "yyyyMMdd-hhmmss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    String date = simpleDateFormat.format(new Date());
                    String fileName = "eSales-Analyst-" + date.replaceAll("-", "T") + ".tar.gz";

                    new SQL(model);
                    File destination = new File(path.getAbsolutePath());
                    // Quotes in the path are doubled to keep the SQL literal intact
                    String backup = "BACKUP DATABASE TO '" + destination.toString().replace("'", "''") + "/" + fileName + "'";
                    PreparedStatement ps = dbCon.prepareStatement(backup);
                    ps.execute();
                    ps.getConnection().close();

                    // Reached only if the BACKUP statement did not throw.
                    insert("Offline", fileName);
                    Platform.runLater(() -> alerts.showSaveAlert(hTrans.trans("a_title_info"), hTrans.trans("backup_msg")));
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    //Internet Connection
    private static boolean getInternetConnection() {
        // Reachability is judged by opening a connection to a fixed public site; any IOException
        // counts as no connection.
        try {
            final URL url = new URL("http://www.google.com");
            final URLConnection connection = url.openConnection();
            connection.connect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void insert(String status, String fileName) {
        SQL sql = new SQL(model);
        // The new row's id comes from getIncId for tbl_backup.
        int backUpID = sql.getIncId("tbl_backup");

        try {
            String qury = "INSERT INTO tbl_backup(id, date, status, file_name) VALUES (?,?,?,?)";
            PreparedStatement ps = dbCon.prepareStatement(qury);
            ps.setInt(1, backUpID);
            // LocalDate.toString stores today's date in ISO yyyy-MM-dd form.
            ps.setString(2, LocalDate.now().toString());
            ps.setString(3, status);
            ps.setString(4, fileName);
            ps.executeUpdate();
            ps.getConnection().close();

        } catch (SQLException ex) {
            // A failed insert is only logged, so the caller carries on as if the row were saved.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //=================TABLE================    
    private void refresh() {
        Func fn = new Func(model);
        // The index is -1 when nothing is selected; it is captured before setItems swaps in the
        // new list so the same position can be selected again.
        int tableRow = tblBackup.getSelectionModel().getSelectedIndex();
        ObservableList<BackupModle> list = getBackUpList();
        tblBackup.setItems(list);
        fn.selectTableRow(tblBackup, tableRow);
    }

    private ObservableList<BackupModle> getBackUpList() {
        ObservableList<BackupModle> listBackup = FXCollections.observableArrayList();

        SQL sql = new SQL(model);

        String qury = "";
        // try-with-resources closes con. If a SQLException occurs partway through, the rows read
        // so far are returned; if it occurs at once, the list is empty.
        try (java.sql.Connection con = dbCon.getConnection();) {
            // id only orders the rows by creation; the serial column numbers rows by position
            // instead of showing it.
            qury = "SELECT date, status, file_name  FROM tbl_backup ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                LocalDate date = sql.getDateFormat(rs, "date");
                String status = rs.getString("status");
                String fileName = rs.getString("file_name");

                BackupModle addProductCategory_Modle = new BackupModle(date, status, fileName);

                listBackup.add(addProductCategory_Modle);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return listBackup;
    }

    @SuppressWarnings("unchecked")
    private void cellFactory() {
        // refresh fills the rows first, and the factories set below then render them.
        refresh();
        TableValueFormatter formatter = new TableValueFormatter();
        TableViewSerialNo views = new TableViewSerialNo();
        clmBackupId.setCellFactory(views.new LineNumbersCellFactory<>());
        // The strings passed to PropertyValueFactory must match the BackupModle getters getDate,
        // getStatus and getFileName; a mismatch leaves that column blank.
        clmBackupDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmBackupDate);
        clmStatus.setCellValueFactory(new PropertyValueFactory<>("status"));
        clmFileName.setCellValueFactory(new PropertyValueFactory<>("fileName"));
    }
}
