/*
 * Hands FileChooserService.class to DefaultServiceFactory, which picks the platform
 * implementation, such as DesktopFileChooserService.
 */
package com.gluonhq.charm.down.plugins;

import com.gluonhq.attach.util.impl.DefaultServiceFactory;

public class FileChooserServiceFactory  extends DefaultServiceFactory<FileChooserService> {

    public FileChooserServiceFactory() {
        super(FileChooserService.class);
    }
}
