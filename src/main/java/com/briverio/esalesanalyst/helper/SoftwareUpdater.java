/*
 * Checks a web directory listing for a newer build, compares version strings as dates, and offers
 * to download, unpack and launch that build. update drives the flow: getLatestVersion finds the
 * newest archive link, and on confirmation downloadFile streams it on a background thread into a
 * Downloads folder. Back on the FX thread, installApp then demands a backup, extracts the archive
 * over the working directory and starts the new executable. softwareVersion compares the version
 * stored in tbl_setting with the running build and sets softwareMustUpdate, which stays false
 * unless softwareVersion has run; update and downloadFile read it to decide whether declining or
 * failing ends the application.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.update.HTTPDownloadUtil;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.module.backup.BackupDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.util.Pair;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SoftwareUpdater {

    /**
     * Set by update from getLatestVersion and read by installApp to build the executable name, so
     * installApp relies on update having run first.
     */
    private String latestSoftVersion;
    /**
     * Set to true only by softwareVersion when the database records a newer version than this
     * build; afterwards cancelling, declining or having no connection exits the application.
     */
    private boolean softwareMustUpdate = false;

    private final Alerts alerts;
    private final Model model;
    private final HBox hbxSyncData;
    private final Trans hTrans;
    private final Label lblSyncData;
    private final ProgressBar progressUpdateSoft;
    private final Label lblProgressSyncData;
    private final Pane rootPane;
    private final DbConnection dbCon;

    public SoftwareUpdater(Model model, HBox hbxSyncData, Label lblSyncData, ProgressBar progressUpdateSoft, Label lblProgressSyncData, Pane rootPane) {
        this.model = model;
        this.alerts = new Alerts(model);
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);
        this.hbxSyncData = hbxSyncData;
        this.lblSyncData = lblSyncData;
        this.progressUpdateSoft = progressUpdateSoft;
        this.lblProgressSyncData = lblProgressSyncData;
        this.rootPane = rootPane;
    }

    /**
     * When callOnStartup is false the user asked explicitly, so "already latest" and "no internet"
     * are reported; when true those cases stay silent unless softwareMustUpdate forces an exit.
     */
    public void update(boolean callOnStartup) {

        Func fn = new Func(model);
        // The update site comes from a setting (-Desales.update.url=...), checked before the lookup.
        String websiteUrl = System.getProperty("esales.update.url", "https://updates.example/");

        if (fn.isReachableByPing(websiteUrl)) {
            Pair<String, String> latestUpdate = getLatestVersion(websiteUrl);
            latestSoftVersion = latestUpdate.getKey();
            String fileUrl = latestUpdate.getValue();
            // Versions are dotted dates: a value shaped yyyy.MM.dd becomes yyyy-MM-dd and parses
            // as an ISO LocalDate, so newer means later date; any other shape throws
            // DateTimeParseException.
            LocalDate currentVersion = LocalDate.parse(Setting.SOFT_VERSION.replaceAll("\\.", "-"));
            LocalDate latestVersion = LocalDate.parse(latestSoftVersion.replaceAll("\\.", "-"));
            // If getLatestVersion found nothing it returned this build's own version, so both
            // dates are equal and control goes to the else branch.
            if (currentVersion.isBefore(latestVersion)) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("Latest Version available is " + latestSoftVersion);
                alert.setHeaderText("New update of eSales Analyst is available. \nClick on Download & Install button to install latest update.");
                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initOwner(model.getStageMdi());

                ButtonType btnDownloadFile = new ButtonType("Download & Install");
                ButtonType btnGoToWebsite = new ButtonType("Go To Website");
                ButtonType btnCancel = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
                alert.getButtonTypes().setAll(btnDownloadFile, btnGoToWebsite, btnCancel);
                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent() && result.get() == btnDownloadFile) {
                    downloadFile(fileUrl);
                } else if (result.isPresent() && result.get() == btnGoToWebsite) {
                    try {
                        // The download page anchor is built from the site root and the latest
                        // version string.
                        Desktop.getDesktop().browse(new URI(websiteUrl + "downloads.php#eSalesAnalyst-" + latestSoftVersion));
                        // A mandatory update quits right after opening the browser, since this
                        // build must not keep running.
                        if (softwareMustUpdate) {
                            System.exit(0);
                        }
                    } catch (IOException | URISyntaxException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else if (result.isPresent() && result.get() == btnCancel) {
                    alert.close();
                    if (softwareMustUpdate) {
                        System.exit(0);
                    }
                }
            } else {
                // Reached both when truly up to date and when the listing yielded no archive,
                // since both produce equal versions.
                if (!callOnStartup) {
                    alerts.showSaveAlert(hTrans.trans("a_title_already_upgraded"), hTrans.trans("you_are_already_using_latest_version"));
                } else {
                    if (softwareMustUpdate) {
                        Platform.exit();
                    }
                }
            }
        } else {
            if (!callOnStartup) {
                alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"), hTrans.trans("a_title_err_at_error"), hTrans.trans("no_internet_is_available"));
            } else if (softwareMustUpdate) {
                alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"), hTrans.trans("a_title_err_at_error"), hTrans.trans("no_internet_is_available"));
                Platform.exit();
            }
        }

    }

    /**
     * Receives the path of the downloaded archive. A chosen folder gets a backup first, then the
     * archive is extracted into the working directory, overwriting files there. Cancelling the
     * folder dialog shows an error and calls installApp again, so the prompt repeats until a
     * folder is chosen; a ZipException is only logged.
     */
    private void installApp(String foldersNamePrefix) {
        String path = System.getProperty("user.dir");
        try {
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle("Create Backup Data");
            File backupDir = chooser.showDialog(model.getStage());
            if (backupDir != null) {
                BackupDetail backup = new BackupDetail(model);
                backup.createBackup(backupDir);
                ZipFile zipFile = new ZipFile(foldersNamePrefix);
                zipFile.extractAll(path);

                try {
                    Runtime rt = Runtime.getRuntime();
                    // The full path is quoted because both the directory and the executable name,
                    // e.g. "eSales Analyst <version>.exe", may contain spaces.
                    rt.exec(new String[]{"cmd.exe", "/c", "\"" + path + File.separator + "eSales Analyst " + latestSoftVersion + ".exe\""});
                } catch (IOException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // The new executable is started before these kills; ending java.exe and javaw.exe
                // also ends this JVM, so nothing after these calls can be relied on to run.
                taskKill("java.exe");
                taskKill("javaw.exe");
                taskKill("Database Runner.exe");
                taskKill("eSales Analyst.exe");
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_err_at_error"), hTrans.trans("first_you_must_have_a_backup_before_updating_the_software"));
                //recursion
                installApp(foldersNamePrefix);
            }
        } catch (ZipException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }

    }

    /**
     * Fetches webUrl + "res/" as HTML and keeps the last link in document order whose href starts
     * with "eSalesAnalyst" and ends with ".zip", not the highest version. The version is the base
     * name with "eSalesAnalyst" and "Patch" removed, e.g. href "eSalesAnalystPatch<v>.zip" yields
     * "<v>".
     */
    private Pair<String, String> getLatestVersion(String webUrl) {
        String latestVersion = "";
        String fileUrl = "";
        try {
            Document doc = Jsoup.connect(webUrl + "res/").get();
            Elements allElements = doc.getElementsByAttributeValueContaining("href", "eSalesAnalyst");
            for (Element file : allElements) {
                String fileName = file.attr("href");
                if (fileName.startsWith("eSalesAnalyst") && fileName.endsWith(".zip")) {
                    fileUrl = webUrl + "res/" + file.attr("href");
                }
            }
            latestVersion = FilenameUtils.getBaseName(fileUrl)
                    .replaceAll("eSalesAnalyst", "")
                    .replaceAll("Patch", "")
                    .replaceAll(".zip", "");
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // On an IOException or when no link matched, the running version is returned with an empty
        // URL, which update treats as already up to date.
        if (latestVersion.equals("")) {
            return new Pair<>(Setting.SOFT_VERSION, "");
        }
        return new Pair<>(latestVersion, fileUrl);

    }

    private void downloadFile(String filePath) {
        hbxSyncData.setVisible(true);
        // The label is hidden, and its managed state is tied to visibility, so it also gives up
        // its space in the HBox while the progress bar shows.
        lblSyncData.setVisible(false);
        // Bind the managed property of the Label to its visible property
        lblSyncData.managedProperty().bind(lblSyncData.visibleProperty());
        Formatter formatter = new Formatter();
        // Both properties are changed only on the FX thread through runLater and are bound to the
        // progress bar and label once the worker thread has started.
        final DoubleProperty percentage = new SimpleDoubleProperty(0);
        final StringProperty msg = new SimpleStringProperty("");
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() {
                try {
                    String fileName = FilenameUtils.getBaseName(filePath)
                            + "." + FilenameUtils.getExtension(filePath);
                    // Relative to the working directory, matching the user.dir path built below;
                    // mkdir simply returns false if the folder already exists.
                    File downloadsFolder = new File("Downloads");
                    downloadsFolder.mkdir();
                    // Download the file using HTTPDownloadUtil            
                    String zipFilePath = System.getProperty("user.dir")
                            + File.separator + "Downloads"
                            + File.separator + fileName;
                    boolean installUpdate = false;
                    // A previously downloaded archive that passes the zip validity check is reused
                    // without downloading; an invalid or partial one is downloaded again and
                    // overwritten.
                    if (new File(zipFilePath).exists() && isCompleteZip(zipFilePath)) {
                        installUpdate = true;
                    } else {
                        HTTPDownloadUtil util = new HTTPDownloadUtil();
                        util.downloadFile(filePath);

                        // obtains input stream from the target file
                        InputStream inputStream = util.getInputStream();
                        // opens an output stream to save into file
                        FileOutputStream outputStream = new FileOutputStream(zipFilePath);

                        byte[] buffer = new byte[4096];
                        int bytesRead = -1;
                        double totalBytesRead = 0;
                        // Progress is bytes read divided by this length: after 1,048,576 of
                        // 4,194,304 bytes the bar is at 0.25 and the label reports 1 MB of 4 MB
                        // and 25 percent, as formatted by Formatter.
                        double fileSize = util.getContentLength();
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                            totalBytesRead += bytesRead;
                            // An effectively final copy is needed for the lambda, so each runLater
                            // shows the total as of this chunk.
                            double finalTotalBytesRead = totalBytesRead;
                            // One UI update is queued per 4096-byte chunk read.
                            Platform.runLater(() -> {
                                percentage.setValue(finalTotalBytesRead / fileSize);
                                msg.setValue("Downloading: " + formatter.getAmtVal((finalTotalBytesRead / (1024 * 1024))).toPlainString()
                                        + " MB of "
                                        + formatter.getAmtVal((fileSize / (1024 * 1024))).toPlainString() + " MB"
                                        + " | "
                                        + formatter.getAmtVal((finalTotalBytesRead / (double) fileSize) * 100).toPlainString() + " %");
                            });
                        }

                        outputStream.close();
                        util.disconnect();

                        // Installation is offered only if the byte count matches the reported
                        // length; otherwise the task ends silently with the progress bar left
                        // showing.
                        if (totalBytesRead == util.getContentLength()) {
                            installUpdate = true;
                        }

                    }

                    if (installUpdate) {
                        // The confirmation dialog and installApp's DirectoryChooser must run on
                        // the FX thread, not on this worker thread.
                        Platform.runLater(() -> {
                            boolean status = alerts.showConfirmationAlert("Installing Update",
                                    "Software latest has been downloaded successfully",
                                    "Create Backup of your data by using "
                                    + "utilities>Backup<Create Local Backup. \n\n"
                                    + "After Creating backup of your data install your latest update by clicking OK button");
                            if (status) {
                                msg.setValue("Installing Update");
                                installApp(zipFilePath);
                            } else {
                                hbxSyncData.setVisible(false);
                                if (softwareMustUpdate) {
                                    Platform.exit();
                                }
                            }
                        });
                    }

                } catch (IOException e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
                return null;
            }
        };
        // Exceptions other than the IOException caught inside call end the task in the failed
        // state and are printed here.
        task.setOnFailed(e -> {
            // print the error
            task.getException().printStackTrace(System.out);
        });

        // Binding after start is safe because all property changes arrive through runLater, which
        // runs only after this method returns to the FX thread.
        new Thread(task).start();
        progressUpdateSoft.progressProperty().bind(percentage);
        lblProgressSyncData.textProperty().bind(msg);
    }

    /**
     * Any ZipException while opening or checking the file counts as an incomplete archive, so the
     * caller downloads it again.
     */
    private boolean isCompleteZip(String zipFilePath) {
        try {
            return new ZipFile(zipFilePath).isValidZipFile();
        } catch (ZipException e) {
            return false;
        }
    }

    /**
     * Runs the Windows TaskKill command with /F /IM, which force-ends every process with that
     * image name; an IOException starting the command is only logged.
     */
    public void taskKill(String strProcessName) {
        try {
            String strCmdLine = String.format("TaskKill /F /IM \"" + strProcessName + "\"");
            Runtime.getRuntime().exec(strCmdLine);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the first non-null soft_version from tbl_setting. An empty or missing value, or one no
     * newer than this build, is overwritten with this build's version, so the table keeps the
     * highest version that has run. A stored version newer than this build shows an error and
     * marks the update as mandatory.
     */
    public void softwareVersion() {
        try (Connection con = dbCon.getConnection()) {
            String softVersion = "";
            String sql = "SELECT soft_version FROM tbl_setting "
                    + "WHERE soft_version IS NOT NULL";
            ResultSet rs = dbCon.csExecuteQuery(con, sql);
            if (rs.next()) {
                // Dots become hyphens so the stored dotted date parses as a LocalDate, matching
                // the conversion of Setting.SOFT_VERSION below.
                softVersion = rs.getString("soft_version").replaceAll("\\.", "-");
            }

            if (softVersion.isEmpty()) {
                updateSoftwareVersion();
            } else {
                LocalDate currentSoftVersion = LocalDate.parse(Setting.SOFT_VERSION.replaceAll("\\.", "-"));
                LocalDate installedSoftVersion = LocalDate.parse(softVersion);
                if (currentSoftVersion.isBefore(installedSoftVersion)) {
                    rootPane.setVisible(true);
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle(hTrans.trans("a_title_error"));
                    alert.setHeaderText("Error");
                    alert.setContentText("Software version \""
                            + Setting.SOFT_VERSION + "\" of your "
                            + "pc is not updated, Install updated version \""
                            + softVersion.replaceAll("-", "\\.") + "\" "
                            + "to run the software");
                    alert.initModality(Modality.APPLICATION_MODAL);
                    alert.initOwner(model.getStageMdi());
                    alert.showAndWait();
                    // Set only after the dialog closes; update reads it later to exit when the
                    // user does not install.
                    softwareMustUpdate = true;
                } else {
                    updateSoftwareVersion();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The UPDATE has no WHERE clause, so every row of tbl_setting receives this build's version.
     * Closing the statement's own connection releases the connection that dbCon.prepareStatement
     * supplied.
     */
    private void updateSoftwareVersion() {
        try {
            PreparedStatement ps;
            String sql = "UPDATE tbl_setting SET soft_version=?";
            ps = dbCon.prepareStatement(sql);
            ps.setString(1, Setting.SOFT_VERSION);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
