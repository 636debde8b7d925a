/*
 * Holds one backup history row for the table: the date wrapped in an ObjectProperty, and the
 * status and file name as fixed strings, each exposed through a getter that the table's
 * PropertyValueFactory columns read.
 */
package com.briverio.esalesanalyst.module.backup;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class BackupModle {

    private ObjectProperty<LocalDate> date;
    private final String status;
    private final String fileName;

    public BackupModle(LocalDate date, String status, String fileName) {
        this.date = new SimpleObjectProperty(date);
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
