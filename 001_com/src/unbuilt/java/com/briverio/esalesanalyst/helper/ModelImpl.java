/*
 * Holds the Model values in plain fields, with no checks, defaults or copies. Every getter returns
 * exactly the reference last given to its setter, or null before any set. No field is synchronized
 * or volatile.
 */
package com.briverio.esalesanalyst.helper;

import com.jfoenix.controls.JFXButton;
import com.zaxxer.hikari.pool.HikariPool;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.stage.Stage;

public class ModelImpl implements Model {

    /**
     * Window handles: the main stage, the MDI stage and its scene. Each is set by its own call,
     * and nothing keeps them consistent with one another.
     */
    private Stage stage;
    private Stage stageMdi;
    private Scene mdiScene;

    /**
     * Session identity strings. None is validated, so empty strings and nulls are stored exactly
     * as given.
     */
    private String langName;
    private String buizId;
    private String buizName;
    private String userId;
    private String userName;
    private String lastUserId;

    /**
     * Button references are kept here so that code holding only the Model can reach and change
     * those controls. The model only stores the references.
     */
    private JFXButton btnRefresh;
    private JFXButton btnRefresh1;
    private Button btnSave;
    private Button btnUpdate;
    private Button btnSaveAndPrint;
    private Button btnMemorize;
    private Button btnReset;
    private Button btnClose;
    /**
     * Stored separately from buizName and buizId, so setting one never changes the others.
     */
    private String loginBuizNam;
    /**
     * Two independent pools. Closing happens elsewhere, for example through
     * Connection.closeHikariPool, which PlatformSpecific calls.
     */
    private HikariPool hp;
    private HikariPool hpServer;

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public void setMdiScene(Scene mdi) {
        this.mdiScene = mdi;
    }

    @Override
    public Scene getMdiScene() {
        return mdiScene;
    }

    @Override
    public void setStageMdi(Stage stageMdi){
        this.stageMdi = stageMdi;
    }

    @Override
    public Stage getStageMdi(){
        return stageMdi;
    }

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

    /**
     * The parameter is named btnRefresh, but the value is stored in btnRefresh1.
     */
    @Override
    public void setBtnRefresh1(JFXButton btnRefresh) {
        this.btnRefresh1 = btnRefresh;
    }

    @Override
    public JFXButton getBtnRefresh1() {
        return btnRefresh1;
    }

    @Override
    public void setSaveButton(Button button) {
        this.btnSave = button;
    }

    @Override
    public Button getSaveButton() {
        return btnSave;
    }

    @Override
    public void setUpdateButton(Button button) {
        this.btnUpdate = button;
    }

    @Override
    public Button getUpdateButton() {
        return btnUpdate;
    }

    @Override
    public void setSaveAndPrintButton(Button button) {
        this.btnSaveAndPrint = button;
    }

    @Override
    public Button getSaveAndPrintButton() {
        return btnSaveAndPrint;
    }

    @Override
    public void setMemorizeButton(Button button) {
        this.btnMemorize = button;
    }

    @Override
    public Button getMemorizeButton() {
        return btnMemorize;
    }

    @Override
    public void setResetButton(Button button) {
        this.btnReset = button;
    }

    @Override
    public Button getResetButton() {
        return btnReset;
    }

    @Override
    public void setCloseButton(Button button) {
        this.btnClose = button;
    }

    @Override
    public Button getCloseButton() {
        return btnClose;
    }

    /**
     * Writes only lastUserId and leaves userId untouched.
     */
    @Override
    public void setLastUserId(String userId) {
        this.lastUserId = userId;
    }

    @Override
    public String getLastUserId() {
        return lastUserId;
    }

    @Override
    public void setLoginBuizName(String loginName) {
        this.loginBuizNam = loginName;
    }

    @Override
    public String getLoginBuizName() {
        return loginBuizNam;
    }

    /**
     * Setting a new pool does not close the previous one. The old reference is simply dropped.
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
    
}
