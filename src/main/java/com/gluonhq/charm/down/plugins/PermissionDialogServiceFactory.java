/*
 * Hands PermissionDialogService.class to DefaultServiceFactory, which picks the platform
 * implementation, such as DesktopPermissionDialogService on desktop.
 */
package com.gluonhq.charm.down.plugins;

import com.gluonhq.attach.util.impl.DefaultServiceFactory;

public class PermissionDialogServiceFactory extends DefaultServiceFactory<PermissionDialogService>  {
    public PermissionDialogServiceFactory() {
        super(PermissionDialogService.class);
    }
}
