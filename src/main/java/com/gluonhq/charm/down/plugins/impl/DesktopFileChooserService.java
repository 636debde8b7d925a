/*
 * Lets the desktop user pick a folder to write a backup into, or a .gz file to restore from,
 * through JavaFX dialogs owned by the Model's stage. The chosen path goes to
 * BackupDetail.createBackup or Navbar.restoreBackup. Both choosers dereference model, so setModel
 * must run before either of them.
 */
package com.gluonhq.charm.down.plugins.impl;

import com.gluonhq.charm.down.plugins.FileChooserService;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.backup.BackupDetail;
import com.briverio.esalesanalyst.module.mdi.Navbar;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

public class DesktopFileChooserService implements FileChooserService {
    private Model model;


    @Override
    public void chooseDir() {
        AtomicReference<File> path = new AtomicReference<>();
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Create Backup Data");
        // showDialog blocks until the user closes the dialog and returns null on cancel; that null
        // is passed to createBackup unchanged.
        path.set(directoryChooser.showDialog(model.getStage()));
        BackupDetail backupDetail = new BackupDetail(model);
        backupDetail.createBackup(path.get());
    }

    @Override
    public void chooseFile() {
        AtomicReference<File> path = new AtomicReference<>();
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Restore Backup Data");
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("GZ", "*.gz"));
        path.set(fileChooser.showOpenDialog(model.getStage()));
        Navbar.restoreBackup(model, path.get());
    }

    @Override
    public void setModel(Model model) {
        this.model = model;
    }
}
