/*
 * Uploads a local backup file to the user's Google Drive, into a folder named eSales Analyst
 * Backup that is created when missing. gDriveBackup builds a Drive client from credentials
 * obtained by getCredentials through a local OAuth receiver, finds or creates the folder, then
 * calls mediaFile for the upload. Outcomes are shown as JavaFX alerts built in setModel, which
 * must therefore run before a backup.
 */
package com.gluonhq.charm.down.plugins.impl;

import com.gluonhq.charm.down.plugins.GDriveBackupService;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

public class DesktopGDriveBackupService implements GDriveBackupService {

    private static final String APPLICATION_NAME = "eSales Analyst - GDrive Backup";
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    /**
     * Relative path, so stored tokens are found again only when the app starts from the same
     * working directory.
     */
    private static final String TOKENS_DIRECTORY_PATH = "tokens";

    /**
     * Global instance of the scopes required by this service.
     * If modifying these scopes, delete your previously saved tokens/ folder.
     */
    private static final List<String> SCOPES = Collections.singletonList(DriveScopes.DRIVE);
    private static final String CREDENTIALS_FILE_PATH = "/assets/gdrive/credentials.json";
    /**
     * Static and public, so it is shared across instances; this class only ever sets it to true.
     */
    public static boolean isCreateBackup = false;
    private Alerts alerts;
    private Trans hTrans;
    private static LocalServerReceiver receiver = null;
    /**
     * Creates an authorized Credential object.
     *
     * @param HTTP_TRANSPORT The network HTTP Transport.
     * @return An authorized Credential object.
     * @throws IOException If the credentials.json file cannot be found.
     */
    private static Credential getCredentials(final NetHttpTransport HTTP_TRANSPORT) throws IOException {
        // Load client secrets.
        InputStream in = DesktopGDriveBackupService.class.getResourceAsStream(CREDENTIALS_FILE_PATH);
        // getResourceAsStream returns null rather than throwing for a missing resource, so this
        // check turns that case into a FileNotFoundException, which gDriveBackup reports as a
        // failed backup.
        if (in == null) {
            throw new FileNotFoundException("Resource not found: " + CREDENTIALS_FILE_PATH);
        }
        GoogleClientSecrets clientSecrets =
                GoogleClientSecrets.load(JSON_FACTORY, new InputStreamReader(in));
        // Build flow and trigger user authorization request.
        GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
                HTTP_TRANSPORT, JSON_FACTORY, clientSecrets, SCOPES)
                .setDataStoreFactory(new FileDataStoreFactory(new java.io.File(TOKENS_DIRECTORY_PATH)))
                .setAccessType("online")
                .build();
        // With access type online no refresh token is requested, so once the stored access token
        // expires, authorize runs the browser sign-in again and waits for the redirect on the
        // receiver.
        return new AuthorizationCodeInstalledApp(flow, getLocalServerReceiver()).authorize("user");
    }

    /**
     * Each call returns a freshly built receiver on port 8888, stopping any earlier one first so
     * that a leftover receiver cannot keep holding the port.
     */
    public static LocalServerReceiver getLocalServerReceiver() throws IOException {
        if(receiver==null){
            receiver = new LocalServerReceiver.Builder().setPort(8888).build();
        }else{
            receiver.stop();
            receiver = new LocalServerReceiver.Builder().setPort(8888).build();
        }
        return receiver;
    }

    @Override
    public boolean gDriveBackup(String backupPath) {
        try {
            final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
            Drive service = new Drive.Builder(HTTP_TRANSPORT, JSON_FACTORY, getCredentials(HTTP_TRANSPORT))
                    .setApplicationName(APPLICATION_NAME)
                    .build();
            // Look up the backup folder; create it when it does not exist yet.
            FileList result = service.files().list()
                    .setQ("trashed = false and name = 'eSales Analyst Backup'")
                    .setFields("nextPageToken, files(id, name)")
                    .execute();
            List<com.google.api.services.drive.model.File> files = result.getFiles();
            if (files == null || files.isEmpty()) {
                // Creating an item with the Drive folder MIME type makes a folder; only its id is
                // requested, since mediaFile needs nothing else from it.
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName("eSales Analyst Backup");
                fileMetadata.setMimeType("application/vnd.google-apps.folder");
                com.google.api.services.drive.model.File file = service.files().create(fileMetadata)
                        .setFields("id")
                        .execute();
                mediaFile(service, backupPath, file);
            } else {
                // Every match with this exact name gets its own upload, so two same-named folders
                // receive two copies and two success alerts.
                for (com.google.api.services.drive.model.File file : files) {
                    if (file.getName().equals("eSales Analyst Backup")) {
                        mediaFile(service, backupPath, file);
                    }
                }
            }
        } catch (IOException | GeneralSecurityException | UncheckedIOException ex) {
            // runLater queues the alert on the JavaFX application thread, so it works when the
            // backup runs off that thread.
            Platform.runLater(() -> alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"),
                    hTrans.trans("a_title_err_at_error"),
                    hTrans.trans("data_backup_failed")
            ));
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            // A failure on a later folder still returns false, even when an earlier upload, with
            // its alert and isCreateBackup set to true, already happened.
            return false;
        }
        return true;
    }

    /**
     * Uploads one file into the Drive folder given by file. The success alert and isCreateBackup
     * are reached only after create() returns; an IOException is logged and rethrown unchecked so
     * that gDriveBackup shows the failure alert and returns false.
     */
    private void mediaFile(Drive service, String backupPath, com.google.api.services.drive.model.File file) {
        try {
            File filePath = new File(backupPath);
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            // The Drive name is the last path segment; for example /home/u/backup.gz becomes
            // backup.gz.
            fileMetadata.setName(filePath.getName());
            // Setting the folder id as parent places the upload inside that folder instead of the
            // Drive root.
            fileMetadata.setParents(Collections.singletonList(file.getId()));
            FileContent mediaContent = new FileContent("Backup/Backup File", filePath);
            // createdTime must stay in the requested fields; without it getCreatedTime below
            // returns null and getValue throws.
            com.google.api.services.drive.model.File backupFile = service.files().create(fileMetadata, mediaContent)
                    .setFields("id, parents, name, createdTime")
                    .execute();
            DateTime lGoogleCreatedDate = backupFile.getCreatedTime();
            // getValue gives milliseconds since the epoch, so the alert shows the time through
            // Date.toString in the local time zone.
            Date lTheNormalJavaDate = new Date(lGoogleCreatedDate.getValue());
            Platform.runLater(() -> alerts.showSaveAlert(hTrans.trans("data_backup_msg"),
                    hTrans.trans("a_title_err_at_info"),
                    hTrans.trans("your_data_backup_successfully") + " " + lTheNormalJavaDate + " " +
                            hTrans.trans("with_file_name_of") + " " + backupFile.getName()));
            isCreateBackup = true;
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void setModel(Model model) {
        // Each call builds new Alerts and Trans objects from the Model, replacing earlier ones.
        this.alerts = new Alerts(model);
        this.hTrans = new Trans(model);
    }
}
