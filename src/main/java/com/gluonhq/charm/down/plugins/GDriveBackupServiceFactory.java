/*
 * Hands GDriveBackupService.class to DefaultServiceFactory, which picks the platform
 * implementation, such as DesktopGDriveBackupService.
 */
package com.gluonhq.charm.down.plugins;

import com.gluonhq.attach.util.impl.DefaultServiceFactory;

public class GDriveBackupServiceFactory extends DefaultServiceFactory<GDriveBackupService> {

    public GDriveBackupServiceFactory() {
        super(GDriveBackupService.class);
    }

}
