/*
 * Declares storage access: requesting storage permission with a callback run on grant, and
 * locating public storage.
 */
package com.gluonhq.charm.down.plugins;

import java.io.File;
import java.util.Optional;

public interface PermissionDialogService {

    public void storagePermission(Runnable onGranted);

    public Optional<File> getPublicStorage();
}
