/*
 * Hands BackgroundSyncService.class to DefaultServiceFactory, which picks the platform
 * implementation, such as DesktopBackgroundSyncService.
 */
package com.gluonhq.charm.down.plugins;

import com.gluonhq.attach.util.impl.DefaultServiceFactory;

public class BackgroundSyncServiceFactory extends DefaultServiceFactory<BackgroundSyncService> {

    public BackgroundSyncServiceFactory() {
        super(BackgroundSyncService.class);
    }
}
