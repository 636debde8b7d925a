/*
 * Shows the app's desktop alerts as modal JavaFX dialogs. Every public method sends its strings
 * through one private helper, which builds the Alert, sets an owner window when it can, and blocks
 * until the user closes the dialog. The owner is the Model's stage, so setModel must be called
 * before the alerts can open over the main window. The Urdu forms lay the dialog out right to
 * left. Only the confirmation forms without "Urdu" return whether the user chose OK.
 */
package com.gluonhq.charm.down.plugins.impl;

import com.briverio.esalesanalyst.helper.Model;
import com.gluonhq.charm.down.plugins.AlertDialogService;

import javafx.geometry.NodeOrientation;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

/**
 * Desktop dialogs: a modal JavaFX Alert over the Model's stage, waiting for the user's answer.
 */
public class DesktopAlertDialogService implements AlertDialogService {

    /**
     * Stays null until setModel is called; until then, alerts open with no owner window.
     */
    private Model model;

    @Override
    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * The three-string forms get (title, header, content) from Alerts: text is then the header and
     * content the dialog's text. The others pass no content: the title heads their text.
     */
    private boolean show(Alert.AlertType type, String title, String text, Stage owner, String content, boolean urdu) {
        // When content is null, the text is the dialog body and the title is repeated as the
        // header.
        Alert alert = new Alert(type, content == null ? text : content);
        alert.setTitle(title);
        alert.setHeaderText(content == null ? title : text);
        // A stage with no scene is not used as the owner, so the alert opens on its own.
        if (owner != null && owner.getScene() != null) {
            alert.initOwner(owner);
        }
        if (urdu) {
            alert.getDialogPane().setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        }
        // showAndWait blocks the calling FX thread until the dialog closes. Only the OK button
        // gives true; Cancel or closing the window gives false.
        return alert.showAndWait().filter(ButtonType.OK::equals).isPresent();
    }

    private Stage stage() {
        // With no model set, this returns null and the alert has no owner.
        return model == null ? null : model.getStage();
    }

    @Override
    public boolean showConfirmationAlert(String title, String mainText, Runnable btnNo) {
        boolean isOk = show(Alert.AlertType.CONFIRMATION, title, mainText, stage(), null, false);
        // The no-handler runs only when the answer is not OK and a handler was passed.
        if (!isOk && btnNo != null) {
            btnNo.run();
        }
        return isOk;
    }

    @Override
    public void showErrorAlert(String title, String errContent) {
        show(Alert.AlertType.ERROR, title, errContent, stage(), null, false);
    }

    @Override
    public void showSaveAlert(String title, String infoContent) {
        show(Alert.AlertType.INFORMATION, title, infoContent, stage(), null, false);
    }

    @Override
    public void showSaveAlert(String titleText, String mainText, Stage stage) {
        show(Alert.AlertType.INFORMATION, titleText, mainText, stage, null, false);
    }

    @Override
    public void showInfoAlert(String title, String infoContent) {
        show(Alert.AlertType.INFORMATION, title, infoContent, stage(), null, false);
    }

    @Override
    public boolean showConfirmationAlert(String title, String header, String content) {
        return show(Alert.AlertType.CONFIRMATION, title, header, stage(), content, false);
    }

    @Override
    public void showErrorAlert(String title, String header, String content) {
        show(Alert.AlertType.ERROR, title, header, stage(), content, false);
    }

    @Override
    public void showSaveAlert(String title, String header, String content) {
        show(Alert.AlertType.INFORMATION, title, header, stage(), content, false);
    }

    @Override
    public void showInfoAlert(String title, String header, String content) {
        show(Alert.AlertType.INFORMATION, title, header, stage(), content, false);
    }

    @Override
    public void showConfirmationAlertUrdu(String title, String mainText) {
        // The answer is shown to the user but not returned.
        show(Alert.AlertType.CONFIRMATION, title, mainText, stage(), null, true);
    }

    @Override
    public void showErrorAlertUrdu(String title, String errContent) {
        show(Alert.AlertType.ERROR, title, errContent, stage(), null, true);
    }

    @Override
    public void showSaveAlert(String title, String infoContent, Runnable btnOK) {
        // The dialog blocks first, so btnOK runs only after it closes, whichever way it was
        // closed.
        show(Alert.AlertType.INFORMATION, title, infoContent, stage(), null, false);
        if (btnOK != null) {
            btnOK.run();
        }
    }
}
