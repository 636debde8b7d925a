package com.gluonhq.charm.down.plugins;

import com.briverio.esalesanalyst.helper.Model;

/**
 * Uploads a backup archive to Google Drive.
 */
public interface GDriveBackupService {

    /**
     * backupPath names the local archive; false means the upload failed.
     */
    boolean gDriveBackup(String backupPath);

    void setModel(Model model);
}
