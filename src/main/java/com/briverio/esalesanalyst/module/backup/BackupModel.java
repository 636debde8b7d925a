/*
 * Read-only row for the backup table: the date is wrapped in an object property and the status and
 * file name are plain strings. The getter names are what the table's PropertyValueFactory names
 * resolve to.
 */
package com.briverio.esalesanalyst.module.backup;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class BackupModel {
    private final ObjectProperty<LocalDate> date;
    private final String status;
    private final String fileName;

    public BackupModel(LocalDate date, String status, String fileName) {
        this.date = new SimpleObjectProperty<>(date);
        this.status = status;
        this.fileName = fileName;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getStatus() {
        return status;
    }

    public String getFileName() {
        return fileName;
    }
}
