/*
 * Row for the delete history table: one deletion's date, source, author and reason, fixed at
 * construction. The date is kept in a property and the rest are strings. Table columns read all
 * four through the getters by name.
 */
package com.briverio.esalesanalyst.module.delete;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class DeleteHistoryModel {

    private final ObjectProperty<LocalDate> date;
    private final String details;
    private final String deleteBy;
    private final String reason;

    public DeleteHistoryModel(LocalDate date, String details, String deleteBy, String reason) {
        this.date = new SimpleObjectProperty<>(date);
        this.details = details;
        this.deleteBy = deleteBy;
        this.reason = reason;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public String getDetails() {
        return details;
    }

    public String getDeleteBy() {
        return deleteBy;
    }

    public String getReason() {
        return reason;
    }
}
