/*
 * Declares the shared session state handed to helpers such as LoadingBar and PlatformSpecific: the
 * window stages and MDI scene, the language name, business and user identity, references to common
 * buttons, and two HikariPool connection pools. It consists only of getter and setter pairs, so
 * each value is whatever was last set.
 */
package com.briverio.esalesanalyst.helper;

import com.jfoenix.controls.JFXButton;
import com.zaxxer.hikari.pool.HikariPool;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.stage.Stage;

public interface Model {

    public void setStage(Stage stage);

    public Stage getStage();

    public void setMdiScene(Scene mdi);

    public Scene getMdiScene();

    public void setStageMdi(Stage stageMdi);

    public Stage getStageMdi();

    public void setLanguageName(String languageName);

    public String getLanguageName();

    public void setBuizId(String buizId);

    public String getBuizId();

    public void setBuizName(String buizName);

    public String getBuizName();

    public void setUserId(String userId);

    public String getUserId();

    public void setUserName(String userName);

    public String getUserName();

    /**
     * Kept apart from the current user id, so in ModelImpl setting one leaves the other unchanged.
     */
    public void setLastUserId(String userId);

    public String getLastUserId();

    public void setBtnRefresh(JFXButton btnRefresh);

    public JFXButton getBtnRefresh();

    public void setBtnRefresh1(JFXButton btnRefresh1);

    public JFXButton getBtnRefresh1();

    public void setSaveButton(Button button);

    public Button getSaveButton();

    public void setUpdateButton(Button button);

    public Button getUpdateButton();

    public void setSaveAndPrintButton(Button button);

    public Button getSaveAndPrintButton();

    public void setMemorizeButton(Button button);

    public Button getMemorizeButton();

    public void setResetButton(Button button);

    public Button getResetButton();

    public void setCloseButton(Button button);

    public Button getCloseButton();

    public void setLoginBuizName(String loginName);

    public String getLoginBuizName();

    public void setHikariPool(HikariPool hp);

    public HikariPool getHikariPool();

    /**
     * A second pool, separate from getHikariPool. Callers choose which one to use.
     */
    public void setServerHikariPool(HikariPool hp);

    public HikariPool getServerHikariPool();

}
