/*
 * Stores each Model value in its own private field, with setters that assign and getters that
 * return the stored reference; nothing is validated, copied or computed, and null is accepted
 * wherever an object is taken. Reading a value before its setter has run gives null, or false for
 * the three booleans.
 */
package com.briverio.esalesanalyst.helper;

import com.jfoenix.controls.JFXButton;
import com.zaxxer.hikari.pool.HikariPool;

import java.time.LocalDate;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.stage.Stage;

public class ModelImpl implements Model
{
    /**
     * stage and stageMdi are separate references; setStage and setStageMdi never touch each
     * other's field.
     */
    private Stage stage;
    private Stage stageMdi;
    private Scene mdiScene;
    private String langName;
    private String businessId;
    private String businessName;
    private String userId;
    private String userName;
    private String fullName;
    private String lastUserId;
    /**
     * Buttons are held by reference, so any holder of the model acts on the same live controls the
     * caller registered.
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
     * Backs setLoginBusinessName and getLoginBusinessName; it is one of four business-name fields,
     * with businessName, showBusiness and fullBusinessName.
     */
    private String loginBusinessNam;
    /**
     * hp, hpServer and hpEStoreServer are three independent pools; ModelImpl neither creates nor
     * closes them.
     */
    private HikariPool hp;
    private HikariPool hpServer;
    private HikariPool hpEStoreServer;
    private String eStoreUserId;
    private String serialCode;
    private String openBusiness;
    private String showBusiness;
    /**
     * Null until setBusinessExpiryDate is called; LocalDate is immutable, so the shared reference
     * cannot be changed through it.
     */
    private LocalDate expiryDate;
    /**
     * These three flags start false because Java zeroes boolean fields.
     */
    private boolean isViewFinancialYear;
    private boolean hospitalModule;
    private boolean isShowDiscardAlert;
    private String fullBusinessName;
    
    
    @Override
    public void setStage(Stage stage)
    {
        // Replaces any earlier stage without closing it; the old Stage reference is simply
        // dropped.
        this.stage = stage;
    }
    
    @Override
    public Stage getStage()
    {
        return stage;
    }
    
    @Override
    public void setMdiScene(Scene scene) 
    {
        // The MDI scene is stored apart from stageMdi; setting one does not attach it to the
        // other.
        this.mdiScene = scene;
    }

    @Override
    public Scene getMdiScene() 
    {
        return mdiScene;
    }
    
    @Override
    public void setStageMdi(Stage stageMdi) 
    {
        this.stageMdi = stageMdi;
    }

    @Override
    public Stage getStageMdi() 
    {
        return stageMdi;
    }

    /**
     * Only stored; nothing here loads or changes any text when the language name changes.
     */
    @Override
    public void setLanguageName(String langName)
    {
        this.langName = langName;
    }

    @Override
    public String getLanguageName() 
    {
        return langName;
    }

    @Override
    public void setBusinessId(String businessId) 
    {
        this.businessId = businessId;
    }

    @Override
    public String getBusinessId() 
    {
        return businessId;
    }

    @Override
    public void setBusinessName(String businessName) 
    {
        this.businessName = businessName;
    }

    @Override
    public String getBusinessName() 
    {
        return businessName;
    }

    @Override
    public void setFullBusinessName(String businessName)
    {
        // Writes fullBusinessName, not businessName, despite the parameter name, so
        // getBusinessName keeps its earlier value.
        this.fullBusinessName = businessName;
    }

    @Override
    public String getFullBusinessName()
    {
        return fullBusinessName;
    }

    @Override
    public void setUserId(String userId) 
    {
        this.userId = userId;
    }

    @Override
    public String getUserId()
    {
        return userId;
    }

    @Override
    public void setUserName(String userName) 
    {
        this.userName = userName;
    }

    @Override
    public String getUserName() 
    {
        return userName;
    }

    @Override
    public void setFullName(String fullName) 
    {
        this.fullName = fullName;
    }

    @Override
    public String getFullName()
    {
        return fullName;
    }

    @Override
    public void setBtnRefresh(JFXButton btnRefresh) 
    {
        this.btnRefresh = btnRefresh;
    }
    
    @Override
    public JFXButton getBtnRefresh() 
    {
        return btnRefresh;
    }
    
    /**
     * A second refresh button slot, independent of btnRefresh; each setter fills only its own
     * field.
     */
    @Override
    public void setBtnRefresh1(JFXButton btnRefresh1) 
    {
        this.btnRefresh1 = btnRefresh1;
    }
    
    @Override
    public JFXButton getBtnRefresh1() 
    {
        return btnRefresh1;
    }

    @Override
    public void setSaveButton(Button btnSave) 
    {
        this.btnSave = btnSave;
    }

    @Override
    public Button getSaveButton() 
    {
        return btnSave;
    }
    
    @Override
    public void setUpdateButton(Button btnUpdate) 
    {
        this.btnUpdate = btnUpdate;
    }

    @Override
    public Button getUpdateButton() 
    {
        return btnUpdate;
    }
    
    @Override
    public void setSaveAndPrintButton(Button btnSaveAndPrint) 
    {
        this.btnSaveAndPrint = btnSaveAndPrint;
    }
    
    @Override
    public Button getSaveAndPrintButton() 
    {
        return btnSaveAndPrint;
    }
    
    @Override
    public void setMemorizeButton(Button btnMemorize) 
    {
        this.btnMemorize = btnMemorize;
    }
    
    @Override
    public Button getMemorizeButton() 
    {
        return btnMemorize;
    }
    
    @Override
    public void setResetButton(Button btnReset) 
    {
        this.btnReset = btnReset;
    }

    @Override
    public Button getResetButton() 
    {
        return btnReset;
    }
    
    @Override
    public void setCloseButton(Button btnClose) 
    {
        this.btnClose = btnClose;
    }

    @Override
    public Button getCloseButton() 
    {
        return btnClose;
    }

    /**
     * Kept apart from userId, so setUserId does not change it.
     */
    @Override
    public void setLastUserId(String lastUserId) 
    {
        this.lastUserId = lastUserId;
    }
    
    @Override
    public String getLastUserId()
    {
        return lastUserId;
    }

    @Override
    public void setLoginBusinessName(String businessName)
    {
        // Writes loginBusinessNam, leaving businessName and the other name fields as they were.
        this.loginBusinessNam = businessName;
    }

    @Override
    public String getLoginBusinessName() 
    {
        return loginBusinessNam;
    }

    @Override
    public void setHikariPool(HikariPool hp) 
    {
        this.hp = hp;
    }

    @Override
    public HikariPool getHikariPool() 
    {
        return hp;
    }

    @Override
    public void setServerHikariPool(HikariPool hp) 
    {
        // The parameter hp shadows the field hp, so this assignment goes only to hpServer and the
        // pool stored by setHikariPool stays as it was.
        this.hpServer = hp;
    }

    @Override
    public HikariPool getServerHikariPool() 
    {
        return hpServer;
    }

    @Override
    public void setEStoreServerHikariPool(HikariPool hpEStoreServer)
    {
        this.hpEStoreServer = hpEStoreServer;
    }

    @Override
    public HikariPool getEStoreServerHikariPool() 
    {
        return hpEStoreServer;
    }

    @Override
    public void setEStoreUserId(String eStoreUserId)
    {
        this.eStoreUserId = eStoreUserId;
    }

    @Override
    public String getEStoreUserId()
    {
        return eStoreUserId;
    }

    @Override
    public void setSerialCode(String serialCode)
    {
        this.serialCode = serialCode;
    }

    @Override
    public String getSerialCode() 
    {
        return serialCode;
    }

    @Override
    public void setOpenBusiness(String openBusiness)
    {
        this.openBusiness = openBusiness;
    }

    @Override
    public String getOpenBusiness() 
    {
        return openBusiness;
    }

    @Override
    public void setShowBusinessName(String businessName) 
    {
        // Stores into showBusiness, a field read only by getShowBusinessName.
        this.showBusiness = businessName;
    }

    @Override
    public String getShowBusinessName() 
    {
        return showBusiness;
    }

    @Override
    public void setBusinessExpiryDate(LocalDate expiryDate) 
    {
        this.expiryDate = expiryDate;
    }

    @Override
    public LocalDate getBusinessExpiryDate() 
    {
        return expiryDate;
    }

    @Override
    public void setIsViewFinancialYear(boolean viewFinancialYear)
    {
        this.isViewFinancialYear = viewFinancialYear;
    }

    @Override
    public boolean getIsViewFinancialYear() {
        return isViewFinancialYear;
    }

    @Override
    public void setHospitalModule(boolean hospitalModule)
    {
        this.hospitalModule = hospitalModule;
    }
    
    @Override
    public boolean getHospitalModule() {
        return hospitalModule;
    }

    @Override
    public void setShowDiscardAlert(boolean isShowDiscardAlert)
    {
        this.isShowDiscardAlert = isShowDiscardAlert;
    }
    
    @Override
    public boolean getShowDiscardAlert() {
        return isShowDiscardAlert;
    }
}
