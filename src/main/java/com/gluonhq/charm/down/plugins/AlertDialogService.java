package com.gluonhq.charm.down.plugins;

import com.briverio.esalesanalyst.helper.Model;

import javafx.stage.Stage;

/**
 * Dialogs in the app are shown through this service. setModel supplies the Model that
 * implementations depend on, so it is called before the other methods.
 */
public interface AlertDialogService {
    void setModel(Model model);

    /**
     * btnNo is called when the user declines.
     */
    boolean showConfirmationAlert(String title, String mainText, Runnable btnNo);

    void showErrorAlert(String title, String errContent);

    void showSaveAlert(String title, String infoContent);

    public void showSaveAlert(String titleText, String mainText, Stage stage);

    void showInfoAlert(String title, String infoContent);

    boolean showConfirmationAlert(String title, String mainText, String btnNo);

    void showErrorAlert(String title, String errContent, String btnOK);

    void showSaveAlert(String title, String infoContent, String btnOK);

    void showInfoAlert(String title, String infoContent, String btnOK);

    void showConfirmationAlertUrdu(String title, String mainText);

    void showErrorAlertUrdu(String title, String errContent);

    void showSaveAlert(String title, String infoContent, Runnable btnOK);
}
