/*
 * Holds one row for an image list in the store business insert screen: the preview, its source
 * file and the edit and delete icons shown beside it.
 */
package com.briverio.esalesanalyst.module.onlinestore.insert;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.io.File;

import javafx.scene.image.ImageView;

public class StoreBusinessInsertModel {

    private final ImageView img;
    private final File file;
    private final MaterialDesignIconView btnEdit;
    private final MaterialDesignIconView btnDelete;
    
    /**
     * All four values are final and set only here, so a row is replaced rather than edited when
     * its image changes.
     */
    public StoreBusinessInsertModel(ImageView img, File file, MaterialDesignIconView btnEdit, MaterialDesignIconView btnDelete) {

        this.img = img;
        this.file = file;
        this.btnEdit = btnEdit;
        this.btnDelete = btnDelete;
    }

    public ImageView getImg() {
        return img;
    }

    public File getFile() {
        return file;
    }

    public MaterialDesignIconView getBtnEdit() {
        return btnEdit;
    }

    public MaterialDesignIconView getBtnDelete() {
        return btnDelete;
    }
}
