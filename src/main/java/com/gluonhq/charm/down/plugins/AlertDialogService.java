/*
 * Declares the alert dialogs a platform implementation must provide: confirmation, error, save and
 * info alerts, each in a one-text form and a title, header and content form. Some variants also
 * take a Runnable callback or an owning Stage, and two are Urdu variants. setModel hands over the
 * Model the implementation works with.
 */
package com.gluonhq.charm.down.plugins;

import com.briverio.esalesanalyst.helper.Model;

import javafx.stage.Stage;

public interface AlertDialogService {
    void setModel(Model model);

    boolean showConfirmationAlert(String title, String mainText, Runnable btnNo);

    void showErrorAlert(String title, String errContent);

    void showSaveAlert(String title, String infoContent);

    public void showSaveAlert(String titleText, String mainText, Stage stage);

    void showInfoAlert(String title, String infoContent);

    boolean showConfirmationAlert(String title, String header, String content);

    void showErrorAlert(String title, String header, String content);

    void showSaveAlert(String title, String header, String content);

    void showInfoAlert(String title, String header, String content);

    void showConfirmationAlertUrdu(String title, String mainText);

    void showErrorAlertUrdu(String title, String errContent);

    void showSaveAlert(String title, String infoContent, Runnable btnOK);
}
