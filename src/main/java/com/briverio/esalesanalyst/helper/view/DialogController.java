/*
 * Shows standard JavaFX Alert dialogs for record operations. One informs after an add or update,
 * two ask to confirm a delete and report the choice as a boolean, and one reports that no table
 * row is selected. All but the last block until the user closes the dialog.
 */
package com.briverio.esalesanalyst.helper.view;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class DialogController {

    public void showMessageAndClose(String type) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Info");
        // Calling equals on the literal keeps a null type from throwing. Any value other than
        // "add" or "update" leaves the header text unset by this code.
        if ("add".equals(type)) {
            alert.setHeaderText("Record added successfully");
        } else if ("update".equals(type)) {
            alert.setHeaderText("Record updated successfully");
        }
        alert.showAndWait();
    }

    /**
     * The language match is exact and case-sensitive, so "urdu" or null falls through to the
     * English texts.
     */
    public boolean isMsgDeleteOk(String language_Name) {
        boolean isOk = false;
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if ("Urdu".equals(language_Name)) {
            alert.setTitle("\u062a\u0635\u062f\u06cc\u0642");
            alert.setHeaderText("\u06a9\u06cc\u0627 \u0622\u067e \u0648\u0627\u0642\u0639\u06cc \u0645\u0646\u062a\u062e\u0628 \u06a9\u0631\u062f\u06c1 \u0631\u06cc\u06a9\u0627\u0631\u0688 \u062d\u0630\u0641 \u06a9\u0631\u0646\u0627 \u0686\u0627\u06c1\u062a\u06d2 \u06c1\u06cc\u06ba\u061f");
            Optional<ButtonType> result = alert.showAndWait();
            // The result is true only for OK. Cancel, or closing the window, gives an empty or
            // non-OK result, so isOk stays false.
            if (result.isPresent() && (result.get() == ButtonType.OK)) {
                isOk = true;
            }
        } else {
            alert.setTitle("Confirmation");
            alert.setHeaderText("Are you sure want to delete selected record?");
            Optional<ButtonType> result = alert.showAndWait();
            if (result.isPresent() && (result.get() == ButtonType.OK)) {
                isOk = true;
            }
        }
        return isOk;
    }

    /**
     * Always uses its own fixed Urdu title and header, whatever the current language, with the
     * same OK-only rule as isMsgDeleteOk.
     */
    public boolean isMsgDeleteOkUrdu() {
        boolean isOk = false;
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("\u0627\u0646\u062a\u0628\u0627\u06c1");
        alert.setHeaderText("\u06a9\u06cc\u0627 \u0622\u067e \u06cc\u06c1 \u0631\u06a9\u0627\u0631\u0688 \u062d\u0632\u0641 \u06a9\u0631\u0646\u0627 \u0686\u0627\u06c1\u062a\u06d2 \u06c1\u06cc\u06ba?");
        Optional<ButtonType> result = alert.showAndWait();
        if (result.isPresent() && (result.get() == ButtonType.OK)) {
            isOk = true;
        }
        return isOk;
    }

    public void msgNoRecordsFound() {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Info");
        alert.setContentText("No record is selected in table...");
        // show() returns at once without waiting, so the caller continues while the notice is
        // open.
        alert.show();
    }
}
