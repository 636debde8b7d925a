/*
 * Hands AlertDialogService.class to DefaultServiceFactory, which builds the implementation for the
 * running platform.
 */
package com.gluonhq.charm.down.plugins;

import com.gluonhq.attach.util.impl.DefaultServiceFactory;

public class AlertDialogServiceFactory extends DefaultServiceFactory<AlertDialogService>  {
    public AlertDialogServiceFactory() {
        super(AlertDialogService.class);
    }
}
