/*
 * Declares session-wide state that screens share through one object: windows and scenes, language,
 * business and user identity, common toolbar buttons, database connection pools and an expiry
 * date. Func reads the user id and language from it to key per-user table column settings.
 */
package com.briverio.esalesanalyst.helper;

import com.jfoenix.controls.JFXButton;
import com.zaxxer.hikari.pool.HikariPool;

import java.time.LocalDate;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.stage.Stage;

public interface Model {
    void setStage(Stage stage);
    Stage getStage();
    void setMdiScene(Scene scene);
    Scene getMdiScene();
    void setStageMdi(Stage stage);
    Stage getStageMdi();
    void setLanguageName(String langName);
    /**
     * Func compares this with "English" exactly; any other value selects the col_name_urdu
     * lookups.
     */
    String getLanguageName();
    void setBuizId(String buizId);
    String getBuizId();
    void setBuizName(String buizName);
    String getBuizName();
    void setUserId(String userId);
    /**
     * Func calls equals on the result, so it must be non-null before the table-setting helpers
     * run; an empty value makes them use user id "1".
     */
    String getUserId();
    void setUserName(String userName);
    String getUserName();
    void setLastUserId(String lastUserId);
    String getLastUserId();

    /**
     * Two independent refresh-button slots, stored and returned separately.
     */
    void setBtnRefresh(JFXButton btnRefresh);
    JFXButton getBtnRefresh();
    void setBtnRefresh1(JFXButton btnRefresh);
    JFXButton getBtnRefresh1();

    void setSaveButton(Button btnSave);
    Button getSaveButton();
    void setUpdateButton(Button btnUpdate);
    Button getUpdateButton();
    void setSaveAndPrintButton(Button btnSaveAndPrint);
    Button getSaveAndPrintButton();
    void setMemorizeButton(Button btnMemorize);
    Button getMemorizeButton();
    void setResetButton(Button btnReset);
    Button getResetButton();
    void setCloseButton(Button btnClose);
    Button getCloseButton();
    void setLoginBuizName(String buizName);
    String getLoginBuizName();
    /**
     * Three separate pools are kept: a default one, a server one and an e-store server one.
     */
    void setHikariPool(HikariPool hp);
    HikariPool getHikariPool();
    void setServerHikariPool(HikariPool hp);
    HikariPool getServerHikariPool();
    void setEStoreServerHikariPool(HikariPool hpEStoreServer);
    HikariPool getEStoreServerHikariPool();
    void setEStoreUserId(String estoreUserId);
    String getEStoreUserId();
    void setSerialCode(String serialCode);
    String getSerialCode();
    void setOpenBuiz(String openBuiz);
    String getOpenBuiz();
    void setShowBuizName(String buizName);
    String getShowBuizName();

    void setBuizExpiryDate(LocalDate expiryDate);
    LocalDate getBuizExpiryDate();
}
