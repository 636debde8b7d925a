/*
 * On desktop, storage permission is granted at once by running the callback, and public storage
 * points at Documents under the user's home.
 */
package com.gluonhq.charm.down.plugins.impl;

import com.gluonhq.charm.down.plugins.PermissionDialogService;

import java.io.File;
import java.util.Optional;

public class DesktopPermissionDialogService implements PermissionDialogService {

    @Override
    public void storagePermission(Runnable onGranted) {
        onGranted.run();
    }

    @Override
    public Optional<File> getPublicStorage() {
        try {
            String home = System.getProperty("user.home");
            // The File is only a path; whether that folder exists is not checked.
            File f = new File(home, "Documents");
            return Optional.of(f);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
