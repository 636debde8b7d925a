/*
 * Declares the shared session state passed to helpers such as LoadingBar: the main and MDI
 * windows, language, business and user identity, a set of shared form buttons, three connection
 * pools and a few feature flags. Each value has a setter and a getter that ModelImpl backs with
 * one plain field, so whatever is set last is what every holder of the same instance reads.
 */
package com.briverio.esalesanalyst.helper;

import com.jfoenix.controls.JFXButton;
import com.zaxxer.hikari.pool.HikariPool;

import java.time.LocalDate;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.stage.Stage;

public interface Model 
{
    void setStage(Stage stage);
    Stage getStage();
    void setMdiScene(Scene scene);
    Scene getMdiScene();
    void setStageMdi(Stage stageMdi);
    Stage getStageMdi();
    void setLanguageName(String langName);
    String getLanguageName();
    void setBusinessId(String businessId);
    String getBusinessId();
    void setBusinessName(String businessName);
    String getBusinessName();
    /**
     * Full, login and show business names are each stored apart from getBusinessName in ModelImpl,
     * so setting one leaves the others untouched.
     */
    void setFullBusinessName(String businessName);
    String getFullBusinessName();
    void setUserId(String userId);
    String getUserId();
    void setUserName(String userName);
    String getUserName();
    void setFullName(String fullName);
    String getFullName();
    void setLastUserId(String lastUserId);
    String getLastUserId();
    void setBtnRefresh(JFXButton btnRefresh);
    JFXButton getBtnRefresh();
    void setBtnRefresh1(JFXButton btnRefresh1);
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
    void setLoginBusinessName(String businessName);
    String getLoginBusinessName();
    /**
     * ModelImpl only keeps the HikariPool references; nothing here opens or closes a pool.
     */
    void setHikariPool(HikariPool hp);
    HikariPool getHikariPool();
    void setServerHikariPool(HikariPool hpServer);
    HikariPool getServerHikariPool();
    void setEStoreServerHikariPool(HikariPool hpEStoreServer);
    HikariPool getEStoreServerHikariPool();
    void setEStoreUserId(String eStoreUserId);
    String getEStoreUserId();
    void setSerialCode(String serialCode);
    String getSerialCode();
    void setOpenBusiness(String openBusiness);
    String getOpenBusiness();
    void setShowBusinessName(String businessName);
    String getShowBusinessName();
    void setBusinessExpiryDate(LocalDate expiryDate);
    LocalDate getBusinessExpiryDate();
    /**
     * These booleans read false in ModelImpl until set.
     */
    void setIsViewFinancialYear(boolean viewFinancialYear);
    boolean getIsViewFinancialYear();
    void setHospitalModule(boolean hospitalModule);
    boolean getHospitalModule();
    void setShowDiscardAlert(boolean isShowDiscardAlert);
    boolean getShowDiscardAlert();
}
