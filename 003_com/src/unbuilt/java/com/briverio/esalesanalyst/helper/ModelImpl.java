/*
 * Implements Model as a plain holder in which each property is one private field with a setter
 * that stores the argument and a getter that returns it. The setters do no validation, so null is
 * accepted. Every field starts null until its setter runs. The class has no synchronization, so
 * values written on one thread are only reliably seen on others through outside coordination. The
 * same instance is meant to be passed to every screen so they all see one set of values.
 */
package com.briverio.esalesanalyst.helper;

import com.jfoenix.controls.JFXButton;
import com.zaxxer.hikari.pool.HikariPool;

import java.time.LocalDate;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.stage.Stage;

public class ModelImpl implements Model {
    /**
     * stage and stageMdi are separate windows; setStage and setStageMdi each write only their own
     * field.
     */
    private Stage stage, stageMdi;
    private Scene mdiScene;
    /**
     * Holds the value Func compares with "English"; while it is still null, the non-English branch
     * is taken.
     */
    private String langName;
    private String buizId;
    private String buizName;
    /**
     * Stays null until set, and Func calls equals on it, so it must be assigned before any table
     * column settings are read or written.
     */
    private String userId;
    private String userName;
    /**
     * Kept apart from userId; nothing here copies one into the other.
     */
    private String lastUserId;
    /**
     * btnRefresh backs set/getBtnRefresh and btnRefresh1 backs set/getBtnRefresh1; each setter
     * writes only its own field.
     */
    private JFXButton btnRefresh, btnRefresh1;
    private Button btnSave;
    private Button btnUpdate;
    private Button btnSaveAndPrint;
    private Button btnMemorize;
    private Button btnReset;
    private Button btnClose;
    /**
     * Backs set/getLoginBuizName, a value separate from buizName.
     */
    private String loginBuizNam;
    /**
     * hp backs set/getHikariPool, hpServer backs set/getServerHikariPool and hpEStoreServer backs
     * set/getEStoreServerHikariPool; none is created or closed here.
     */
    private HikariPool hp;
    private HikariPool hpServer;
    private HikariPool hpEStoreServer;
    private String eStoreUserId;
    private String serialCode;
    private String openBuiz;
    /**
     * Backs set/getShowBuizName, independent of buizName and loginBuizNam.
     */
    private String showBuiz;
    /**
     * Backs set/getBuizExpiryDate; LocalDate is immutable, so sharing the reference is harmless.
     */
    private LocalDate expiryDate;

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public void setMdiScene(Scene scene) {
        this.mdiScene = scene;
    }

    @Override
    public Scene getMdiScene() {
        return mdiScene;
    }

    @Override
    public void setStageMdi(Stage stage) {
        this.stageMdi = stage;
    }

    @Override
    public Stage getStageMdi() {
        return stageMdi;
    }

    /**
     * Stores the name as given, with no trimming or case change, so "english" would not match
     * Func's "English" check.
     */
    @Override
    public void setLanguageName(String langName) {
        this.langName = langName;
    }

    @Override
    public String getLanguageName() {
        return langName;
    }

    @Override
    public void setBuizId(String buizId) {
        this.buizId = buizId;
    }

    @Override
    public String getBuizId() {
        return buizId;
    }

    @Override
    public void setBuizName(String buizName) {
        this.buizName = buizName;
    }

    @Override
    public String getBuizName() {
        return buizName;
    }

    /**
     * An empty string stored here makes Func file table settings under user id "1".
     */
    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setBtnRefresh(JFXButton btnRefresh) {
        this.btnRefresh = btnRefresh;
    }

    @Override
    public JFXButton getBtnRefresh() {
        return btnRefresh;
    }

    @Override
    public void setBtnRefresh1(JFXButton btnRefresh) {
        this.btnRefresh1 = btnRefresh;
    }

    @Override
    public JFXButton getBtnRefresh1() {
        return btnRefresh1;
    }

    @Override
    public void setSaveButton(Button btnSave) {
        this.btnSave = btnSave;
    }

    @Override
    public Button getSaveButton() {
        return btnSave;
    }

    @Override
    public void setUpdateButton(Button btnUpdate) {
        this.btnUpdate = btnUpdate;
    }

    @Override
    public Button getUpdateButton() {
        return btnUpdate;
    }

    @Override
    public void setSaveAndPrintButton(Button btnSaveAndPrint) {
        this.btnSaveAndPrint = btnSaveAndPrint;
    }

    @Override
    public Button getSaveAndPrintButton() {
        return btnSaveAndPrint;
    }

    @Override
    public void setMemorizeButton(Button btnMemorize) {
        this.btnMemorize = btnMemorize;
    }

    @Override
    public Button getMemorizeButton() {
        return btnMemorize;
    }

    @Override
    public void setResetButton(Button btnReset) {
        this.btnReset = btnReset;
    }

    @Override
    public Button getResetButton() {
        return btnReset;
    }

    @Override
    public void setCloseButton(Button btnClose) {
        this.btnClose = btnClose;
    }

    @Override
    public Button getCloseButton() {
        return btnClose;
    }

    @Override
    public void setLastUserId(String lastUserId) {
        this.lastUserId = lastUserId;
    }

    @Override
    public String getLastUserId() {
        return lastUserId;
    }

    @Override
    public void setLoginBuizName(String buizName) {
        this.loginBuizNam = buizName;
    }

    @Override
    public String getLoginBuizName() {
        return loginBuizNam;
    }

    /**
     * Stores the pool reference only; a pool replaced here is not shut down by this class.
     */
    @Override
    public void setHikariPool(HikariPool hp) {
        this.hp = hp;
    }

    @Override
    public HikariPool getHikariPool() {
        return hp;
    }

    @Override
    public void setServerHikariPool(HikariPool hp) {
        this.hpServer = hp;
    }

    @Override
    public HikariPool getServerHikariPool() {
        return hpServer;
    }

    @Override
    public void setEStoreServerHikariPool(HikariPool hpEStoreServer) {
        this.hpEStoreServer = hpEStoreServer;
    }

    @Override
    public HikariPool getEStoreServerHikariPool() {
        return hpEStoreServer;
    }

    @Override
    public void setEStoreUserId(String eStoreUserId) {
        this.eStoreUserId = eStoreUserId;
    }

    @Override
    public String getEStoreUserId() {
        return eStoreUserId;
    }

    @Override
    public void setSerialCode(String serialCode) {
        this.serialCode = serialCode;
    }

    @Override
    public String getSerialCode() {
        return serialCode;
    }

    @Override
    public void setOpenBuiz(String openBuiz) {
        this.openBuiz = openBuiz;
    }

    @Override
    public String getOpenBuiz() {
        return openBuiz;
    }

    /**
     * Writes showBuiz, not buizName, even though the parameter is named buizName.
     */
    @Override
    public void setShowBuizName(String buizName) {
        this.showBuiz = buizName;
    }

    @Override
    public String getShowBuizName() {
        return showBuiz;
    }

    @Override
    public void setBuizExpiryDate(LocalDate expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public LocalDate getBuizExpiryDate() {
        return expiryDate;
    }
}
