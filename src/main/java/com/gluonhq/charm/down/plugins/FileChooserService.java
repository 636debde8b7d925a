package com.gluonhq.charm.down.plugins;

import com.briverio.esalesanalyst.helper.Model;

/**
 * Picks the folder a backup is written to and the archive a backup is restored from.
 */
public interface FileChooserService {

    void chooseDir();

    void chooseFile();

    /**
     * Gives implementations the Model; set it before choosing a folder or file.
     */
    void setModel(Model model);
}
