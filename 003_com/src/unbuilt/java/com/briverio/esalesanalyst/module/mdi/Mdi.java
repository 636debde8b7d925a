/*
 * Builds the main application window as a StackPane root holding a BorderPane: a header bar with a
 * hamburger toggle, logo, title, form action buttons, a calculator button and a user menu, plus a
 * scrolling center area (stkMain) where modules are shown. The constructor calls initUI, which
 * picks the layout, stylesheets and labels from the model's language and the Setting run-mode
 * flags (desktop, web, Android). initUI then hands the action buttons to the model and wires the
 * menu actions. On Android it reads and saves an auto-sync flag and can run a repeating background
 * sync loop through autoSyncData.
 */
package com.briverio.esalesanalyst.module.mdi;

import com.jfoenix.controls.JFXHamburger;
import com.jfoenix.transitions.hamburger.HamburgerSlideCloseTransition;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.server.SyncDataFromServer;
import com.briverio.esalesanalyst.helper.Css;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.register.NewBusinessInsert;
import com.briverio.esalesanalyst.module.user.UserDetails;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The controller owns every header control. Callers reach the content through getView and the
 * public button and stack fields.
 */
public class Mdi {
        /**
         * The BorderPane that holds the header on top, the navbar on the left (desktop only) and
         * the scrolling content in the center. It is added as a child of stkRoot.
         */
        private final BorderPane view;
        private ScrollPane scrollMain;
        public StackPane stkRoot,stkMain;
        private VBox vbxTop;
        private Label lblhader;
        private HBox hbxHader,hbxLogo;
        public HBox hbxRight;
        JFXHamburger hamburger;
        HamburgerSlideCloseTransition hamburgerTrans;
       private  MenuButton MnubSynch,Mnub;
       public  Button btnSetimg;
       private  HBox hbxUser;
       public Button btnSave,btnUpdate,btnSaveAndPrint,btnMemorize ,btnReset,btnClose,btnCalculator;
        public MenuItem menuHsql,menuMaria,menuOverAllMariaToHsql;
       private MenuItem menuUser;
       private SeparatorMenuItem smiUser;
       private CheckMenuItem menuSyncData;
       private SeparatorMenuItem smiDataSync;
        private MenuItem  menuBusinessSetting,menuManageUser,menuLogOut;
        private AnchorPane anchorPaneBell;
        private VBox vbxMain;
        /**
         * Public and initialised to an empty string. It is never read or written in this class.
         */
        public String clicking_Status = "";
       private ProgressIndicator prograce;
	private Label lblprograce;
	/**
	 * A translucent overlay (black at 30% opacity). Menu actions show it behind a module's view to
	 * dim what lies under it.
	 */
	private Pane pane;
        public Stage stage_mdi;
        /**
         * Set by the Android sync checkbox listener. autoSyncData reads it after each run to
         * decide whether to start another one.
         */
        private boolean isTaskRun=false;
        /**
         * True while an autoSyncData chain is in progress. It stops the checkbox from starting a
         * second, parallel chain while one is still running.
         */
        private boolean isLoopAlive=false;
        private Model model;
        private View hView;
        private Trans hTrans;
        private Connection dbCon;
    
        /**
         * The model supplies the MDI stage, language and user data. The same model instance is
         * shared with the View, Trans and Connection helpers built here.
         */
        public Mdi(Model model) {
            this.model=model;
        view = new BorderPane();
        stage_mdi=model.getStageMdi();
        hView=new View(model);
        hTrans=new Trans(this.model);
        dbCon=new Connection(this.model);
        // stkRoot is assigned inside the argument expression, so it is already set when initUI
        // runs. initUI relies on this because it passes stkRoot to Navbar and reads its scene on
        // log out.
        initUI(stkRoot = new StackPane());
    }
    
    /**
     * Builds and wires the whole window in one pass. Helper objects must exist before this call,
     * since hTrans supplies the menu labels and dbCon is used by the sync listener.
     */
    private void initUI(StackPane root) {
        new Css();
        view.setPadding(new Insets(10));
        pane= new Pane();
        // The overlay and progress label are only configured here. They are placed into a view by
        // the business-setting menu action.
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        this.lblprograce= new Label("Uploading,Please Wait....");
        lblprograce.setStyle("-fx-padding: 0; -fx-font-size: 12; -fx-font-weight: bold; -fx-text-fill: black; -fx-background-color: transparent; -fx-prompt-text-fill: #323232");
        lblprograce.setMinSize(300, 100);
        lblprograce.setAlignment(Pos.BOTTOM_CENTER);
        
        prograce= new ProgressIndicator();
        prograce.setPrefSize(50, 50);
        prograce.setMinSize(50, 50);
        prograce.setMaxSize(50, 50);
        
        scrollMain = new ScrollPane();
        scrollMain.getStylesheets().add(Css.getScrollPan());
        scrollMain.setFitToWidth(true);
        scrollMain.setFitToHeight(true);
        scrollMain.setFocusTraversable(false);
        VBox.setVgrow(scrollMain, Priority.ALWAYS);

        stkMain = new StackPane(); 
        vbxTop = new VBox(10);
        
        anchorPaneBell=new AnchorPane();
        lblhader = new Label();
        lblhader.setMinWidth(200);       
        lblhader.setStyle("-fx-text-fill: #D1A200;");
        hbxHader = new HBox(10);
         
        hbxLogo = new HBox();
        hbxLogo.setMinWidth(60);
        hbxLogo.setPrefWidth(63);
        hbxLogo.setPrefHeight(60);
        hbxRight = new HBox(5);
        
        hamburger = new JFXHamburger();
        hamburger.setMinWidth(35);
        hamburger.getStylesheets().add(Css.getScrollPan());
        hamburgerTrans = new HamburgerSlideCloseTransition(hamburger);
        MnubSynch=new MenuButton();
        Mnub=new MenuButton();
        btnSetimg = new Button();
        hbxUser= new HBox();
        btnSave=new Button("Save");
        btnUpdate= new Button("Update");
        btnSaveAndPrint=new Button("Save & Print");
        btnMemorize= new Button("Memorize");
        btnReset=new Button("Reset");
        btnClose=new Button("X");
        // All form action buttons start hidden. Their managed property is bound to visibility
        // further down, so hidden buttons take no header space until a module shows them through
        // the model.
        btnSave.setVisible(false);
        btnUpdate.setVisible(false);
        btnSaveAndPrint.setVisible(false);
        btnMemorize.setVisible(false);
        btnReset.setVisible(false);
        btnClose.setVisible(false);
        btnCalculator = new Button();
        HBox hbxcalcu=new HBox();
        vbxMain = new VBox(); 
        menuUser = new MenuItem();
        menuSyncData= new CheckMenuItem(hTrans.trans("sync_data"));
        menuBusinessSetting = new MenuItem(hTrans.trans("business_setting"));
        menuManageUser = new MenuItem(hTrans.trans("manage_user"));
        menuLogOut = new MenuItem(hTrans.trans("log_out"));
        
        lblhader.getStyleClass().add("size_35");
        vbxMain.getStylesheets().add("res/css/Style.css");
        vbxTop.getStylesheets().add("res/css/Style.css");
       view.setStyle("-fx-background-color : #F4F4F4");
       // Urdu switches the root to right-to-left and loads the Urdu stylesheets and menu labels.
       // The logo box is forced back to left-to-right so it is not mirrored. Any other language
       // name falls into the English branch.
       if("Urdu".equals(model.getLanguageName())) {
           root.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
           stkMain.getStylesheets().add(Css.getUrduTest());
           vbxMain.getStylesheets().add("res/css/StyleUrdu.css");
           vbxTop.getStylesheets().add("res/css/StyleUrdu.css");           
           menuHsql = new MenuItem( "آن لائن ریکارڈ میں آف لائن ریکارڈ ضم کریں ");
           menuMaria  = new MenuItem( " آف لائن ریکارڈ میں آن لائن ریکارڈ ضم کریں");
           menuOverAllMariaToHsql = new MenuItem("آف لائن ریکارڈ میں مکمل آن لائن ریکارڈ ضم کریں");
           
           hbxLogo.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
           lblhader.setText("ای سیلز اینالیسٹ 2022.04.14");
           
       } else {
           root.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
           vbxMain.getStylesheets().add("res/css/StyleEng.css");
           vbxTop.getStylesheets().add("res/css/StyleEng.css");
           stkMain.getStylesheets().add(Css.getMainCss());
           menuHsql = new MenuItem("Offline to Online synchronization");
           menuMaria  = new MenuItem( "Online to Offline synchronization");
           menuOverAllMariaToHsql = new MenuItem("OverAll Online to Offline synchronization");
           lblhader.setText("eSales Analyst 2022.04.14");
       }
       smiUser=new SeparatorMenuItem();
       smiDataSync=new SeparatorMenuItem();
        menuMaria.mnemonicParsingProperty().bind(menuMaria.visibleProperty());
        menuOverAllMariaToHsql.mnemonicParsingProperty().bind(menuOverAllMariaToHsql.visibleProperty());
        anchorPaneBell.setLayoutX(50);
	anchorPaneBell.setLayoutY(4);
        vbxTop.setAlignment(Pos.CENTER);
        hbxHader.setPadding(new Insets(10, 12, 10, 10));      
        hbxHader.setStyle("-fx-background-color: white");
        hbxHader.setAlignment(Pos.CENTER_LEFT); 
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.setAlignment(Pos.CENTER_RIGHT);
	MnubSynch.setStyle("-fx-border-color: transparent; -fx-background-color: white;-fx-background-radius:100");
        MnubSynch.setAlignment(Pos.CENTER);
        MnubSynch.setPrefWidth(35);
        MnubSynch.setPrefHeight(35);
        MnubSynch.setMaxWidth(35);
        MnubSynch.setMinWidth(35);	
        MnubSynch.getStylesheets().add(Css.getMainCss());
        Mnub.getStyleClass().add("btn-header");
        Mnub.setAlignment(Pos.CENTER);
	Mnub.setPrefWidth(35);
        Mnub.setPrefHeight(35);
        Mnub.setMaxWidth(35);
        Mnub.setMinWidth(35);        
        Mnub.getStylesheets().add(Css.getMainCss());
        btnSetimg.setStyle("-fx-border-color: transparent; -fx-background-color: white;-fx-background-radius:100");
        hbxUser.setStyle("-fx-background-image: url(/res/icon/User_icon.png); -fx-background-size: 30");
        hbxUser.setPrefWidth(30);
        hbxUser.setMaxWidth(30);
        hbxUser.setPrefHeight(50);
        hbxUser.setMinHeight(30);
        hbxUser.setMinWidth(30);
        anchorPaneBell.setVisible(false);
	// Binding managed to visible makes each of these nodes drop out of the HBox layout whenever it
	// is hidden, instead of leaving a gap.
	MnubSynch.managedProperty().bind(MnubSynch.visibleProperty());
	btnSave.managedProperty().bind(btnSave.visibleProperty());
        btnSaveAndPrint.managedProperty().bind(btnSaveAndPrint.visibleProperty());
        btnUpdate.managedProperty().bind(btnUpdate.visibleProperty());
        btnMemorize.managedProperty().bind(btnMemorize.visibleProperty());
        btnReset.managedProperty().bind(btnReset.visibleProperty());
        btnClose.managedProperty().bind(btnReset.visibleProperty());
	anchorPaneBell.managedProperty().bind(anchorPaneBell.visibleProperty());
        // The order here sets the order of the right-aligned header controls. The user MenuButton
        // (Mnub) comes last.
        hbxRight.getChildren().addAll(btnSave,btnSaveAndPrint,btnUpdate,btnMemorize,btnReset,btnClose,btnCalculator, anchorPaneBell, Mnub);
        MnubSynch.setVisible(false);
        hbxHader.getChildren().addAll(hamburger, hbxLogo, lblhader, hbxRight);
        vbxTop.getChildren().addAll( hbxHader);
	btnCalculator.getStyleClass().add("btn-header");
        Tooltip tool_Calculator=new Tooltip("Calculator");
        btnCalculator.setTooltip(tool_Calculator);
        tool_Calculator.setStyle(" -fx-background-color: black;   -fx-text-fill: #fff;  -fx-font-weight: bold; -fx-font-size:12;");
        hbxcalcu.setStyle("-fx-background-image: url(/res/icon/calculator-icon.png); -fx-background-size: 25");
        hbxcalcu.setPrefWidth(25);
        hbxcalcu.setPrefHeight(25);
        hbxcalcu.setMinHeight(25);
        hbxcalcu.setMinWidth(25);
        Tooltip tool_User=new Tooltip("Log Out");
        btnSetimg.setTooltip(tool_User);        
        // The first menu item only shows the user name, set near the end of initUI, so it is
        // disabled and cannot be chosen.
        menuUser.setDisable(true);
        Mnub.getItems().addAll(menuUser,smiUser, menuSyncData,smiDataSync, menuBusinessSetting,menuManageUser, menuLogOut);
        btnSetimg.setGraphic(hbxUser);
        Mnub.setGraphic(btnSetimg);
        btnCalculator.setGraphic(hbxcalcu);
        view.setTop(vbxTop); 
        // Navbar receives the root, the content stack, the center box, the hamburger transition
        // and the scroll pane. How the navbar is placed depends on the run mode below.
        Navbar navbar=new Navbar(model,stkRoot,stkMain,vbxMain,hamburgerTrans,scrollMain);
        // Desktop places the navbar on the left of the BorderPane. When the web flag is also set,
        // business settings are disabled.
        if(Setting.DESKTOP_RUN) {
            if(Setting.WEB_RUN) {
                menuBusinessSetting.setDisable(true);
            }
            hbxLogo.setStyle("-fx-background-image: url(/res/image/pos.png); -fx-background-size: 63");
            view.setLeft(navbar.getView());
            vbxTop.setPadding(new Insets(0,0,10,0));
        } else {
            menuBusinessSetting.setDisable(true);
            
            Mnub.setPopupSide(Side.LEFT);
            view.setPadding(new Insets(6));
            vbxTop.getStylesheets().add("res/css/StyleAndroid.css");
            vbxTop.setPadding(new Insets(0,0,6,0));
            stkMain.getStylesheets().add("res/css/StyleAndroid.css");
            lblhader.setMinWidth(142);
            lblhader.setText("eSales Analyst");
            hbxHader.setPadding(new Insets(4));
            hbxHader.setSpacing(4);
           BorderPane.setMargin(view, Insets.EMPTY);
           // The navbar nodes are added to stkRoot before the BorderPane is added later in initUI.
           // As a result, they sit beneath it in the stack's drawing order.
           stkRoot.getChildren().addAll(navbar.getPane(), navbar.getView());
           stkRoot.getStylesheets().add(Css.getMainCss());
            // The logo is resized on each orientation change. Portrait uses 35 pixels and
            // landscape uses 50 pixels, for both the image size and the box bounds.
            PlatformSpecific.runOnOrientationChanged(
                // portrait
                () ->  {
                hbxLogo.setStyle("-fx-background-image: url(/res/image/pos.png); -fx-background-size: 35");
                hbxLogo.setMinSize(35,35);
                hbxLogo.setPrefSize(35,35);
                hbxLogo.setMaxSize(35,35);
                },
                // landscape:
                () -> {
                    hbxLogo.setStyle("-fx-background-image: url(/res/image/pos.png); -fx-background-size: 50");
                    hbxLogo.setMinSize(50,50);
                    hbxLogo.setPrefSize(50,50);
                    hbxLogo.setMaxSize(50,50);
                }
            );
        }
       //for arrow at negative rate
        hamburgerTrans.setRate(-1); 
        // The click toggles the navbar and then flips and plays the icon animation, keeping the
        // icon in step with the navbar state.
        hamburger.setOnMouseClicked((event) -> {
                navbar.btnNavOnAction();
                hamburgerTrans.setRate(hamburgerTrans.getRate() * -1);
                hamburgerTrans.play();
                
        });
        //ctrl +B to open navbar
        hamburger.sceneProperty().addListener((observable, oldScene, newScene) -> {
                if (newScene == null) {
                } else {
                    newScene.getAccelerators().put(new KeyCodeCombination(KeyCode.B,
                                    KeyCombination.CONTROL_DOWN), (Runnable) () -> {
                        navbar.btnNavOnAction();
                        hamburgerTrans.setRate(hamburgerTrans.getRate() * -1);
                        hamburgerTrans.play();
                        
                    });
                }
        });
        // The model keeps references to the shared header buttons, so module code reached through
        // the model can show them and attach handlers.
        model.setSaveButton(btnSave);
        model.setUpdateButton(btnUpdate);
        model.setMemorizeButton(btnMemorize);
        model.setSaveAndPrintButton(btnSaveAndPrint);
        model.setResetButton(btnReset);
        model.setCloseButton(btnClose);
        // Modules are added to stkMain, which scrolls inside scrollMain. scrollMain is set to fit
        // the viewport width and height.
        scrollMain.setContent(stkMain);
        vbxMain.getChildren().addAll(scrollMain);
        view.setCenter(vbxMain);
        root.getChildren().add(view);
        Func fn=new Func(model);
        menu_Action();
        btnCalculator.setOnAction((e) -> {
             openCalculator();          
        });
        // When the model's user id is non-empty, the business-setting and manage-user menu items
        // are disabled, on top of any run-mode disabling above.
        if(!model.getUserId().equals("")) {       
            menuBusinessSetting.setDisable(true);
            menuManageUser.setDisable(true);
        } 
       // Keyboard shortcuts are installed only on desktop without the web flag. Web and mobile
       // modes hide the calculator button and also remove it from layout.
       if (Setting.DESKTOP_RUN) {
           if(!Setting.WEB_RUN) {
               fn.setShortcutKey(btnSave, KeyCode.S);
               fn.setShortcutKey(btnUpdate, KeyCode.U);
               fn.setShortcutKey(btnSaveAndPrint, KeyCode.P);
               fn.setShortcutKey(btnMemorize, KeyCode.M);
               // The reset shortcut asks for confirmation first and fires btnReset only when OK is
               // chosen. Cancelling or closing the dialog leaves the form untouched.
               fn.setResetButtonShortcutKey(btnReset, KeyCode.R, () -> {
                   Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                   alert.setTitle(hTrans.trans("a_title_conformation"));
                   alert.setContentText(hTrans.trans("reset_recode_close_msg"));
                   Optional<ButtonType> result = alert.showAndWait();
                   if (result.get() == ButtonType.OK) {
                       btnReset.fire();          
                   } 
               });
               fn.setShortcutKey(btnClose);
               // The auto-sync menu item and its separator are hidden in both desktop modes. Only
               // the Android branch below gives the item a behaviour.
               menuSyncData.setVisible(false);
               smiDataSync.setVisible(false);
           } else {
               menuSyncData.setVisible(false);
               smiDataSync.setVisible(false);
               btnCalculator.setVisible(false);
               btnCalculator.managedProperty().set(false);
           }
       } else {
           btnCalculator.setVisible(false);
           btnCalculator.managedProperty().set(false);
       }
       // Fills the disabled header item of the user menu with the current user name.
       menuUser.setText(model.getUserName());
       // Runs later on the JavaFX application thread, after the constructor has returned. The
       // Android sync settings are therefore loaded once the window is built.
       Platform.runLater( () -> {
           if (Setting.ANDROID_RUN) {
               // Every change of the checkbox is written to tbl_setting.android_auto_sync. Turning
               // it on sets isTaskRun and starts a 60-second loop only when no loop is alive.
               // Turning it off only clears isTaskRun, so a running task finishes and the loop
               // then stops itself.
               menuSyncData.selectedProperty().addListener((observable, oldValue, newValue) -> {
                   try {
                       PreparedStatement ps=dbCon.prepareStatement("UPDATE tbl_setting SET android_auto_sync = ?");
                       ps.setBoolean(1, menuSyncData.isSelected());
                       ps.executeUpdate();
                       if (!menuSyncData.isSelected()) {
                           isTaskRun = false;
                       } else {
                           isTaskRun = true;
                           if (!isLoopAlive) {
                               autoSyncData(60);
                           }
                       }
                   } catch (SQLException ex) {
                       Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                   }                  
               });
               // The listener is added before this read on purpose. The checkbox starts
               // unselected, so loading true fires the listener, which saves the value and starts
               // the sync loop. Loading false causes no change and no sync.
               try (java.sql.Connection con=dbCon.getConnection()) {
                   ResultSet rs =dbCon.csExecuteQuery(con,"SELECT android_auto_sync FROM tbl_setting");
                   if (rs.next()) {
                       menuSyncData.setSelected(rs.getBoolean("android_auto_sync"));                                          
                   } else {
                       // No settings row defaults auto-sync to on. The listener then runs its
                       // UPDATE (which matches no rows) and starts the loop.
                       menuSyncData.setSelected(true);
                   }
               } catch (SQLException ex) {
                   Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
               }

           }
       }); 
    }
    
//<editor-fold defaultstate="collapsed" desc="Menu Action">
    private void menu_Action(){       
            // Opens the business-detail form in edit mode on top of the current content. Unlike
            // manage user, it does not clear stkMain first.
            this.menuBusinessSetting.setOnAction((t) -> {
                pane.setVisible(true);
                NewBusinessInsert detail=new NewBusinessInsert(model);
                stkMain.getChildren().add(detail.getView());
                // The dimming overlay is inserted at index 0 of the form's view, so it lies behind
                // the form's own controls.
                detail.view.getChildren().add(0, pane);
                detail.root=stkMain;
                detail.pane=pane;
                detail.pane.setVisible(true);
                detail.IsEdit=true;
                detail.getBusinessDetail();
                detail.lblHeader.setText("Edit Business Detail");
                // Closing removes the form from stkMain, hides the overlay and calls
                // buttonShortcut with all-null arguments.
                detail.btnClose.setOnAction((event) -> {
                    detail.pane.setVisible(false);
                    detail.root.getChildren().remove(detail.getView());
                    pane.setVisible(false);
                    hView.buttonShortcut(null, null, null, null, null, null);
                });
            });
            // Replaces all content in stkMain with the user-details module.
            this.menuManageUser.setOnAction((t) -> {
                stkMain.getChildren().clear();
                pane.setVisible(true);
                UserDetails detail= new UserDetails(model);
                stkMain.getChildren().add(detail.getView());
            });
            // In web mode, log out deletes the three stored cookies and waits for the web API
            // update before switching to login. Other modes switch at once.
            this.menuLogOut.setOnAction((t) -> {        
                if (Setting.WEB_RUN) {
                WebAPI webAPI= WebAPI.getWebAPI(model.getStage());
                    webAPI.deleteCookie("buizName");
                    webAPI.deleteCookie("userName");
                    webAPI.deleteCookie("password");
                        // Saves the current scene and the last user id on the model, builds the
                        // login view, then shuts down the server connection pool and clears it
                        // from the model.
                        webAPI.runAfterUpdate(() -> {
                            model.setMdiScene(stkRoot.getScene());
                            hView.createLogin(model, stage_mdi);
                            model.setLastUserId(model.getUserId());
                            try {
                                // An interrupted shutdown is only logged. The pool reference is
                                // still set to null on the next line.
                                model.getServerHikariPool().shutdown();
                            } catch (InterruptedException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            model.setServerHikariPool(null);
                        });
                } else {
                    // The same login switch as the web path, but without closing a server pool.
                    // Desktop also hides the MDI stage.
                    model.setMdiScene(stkRoot.getScene());
                    hView.createLogin(model, stage_mdi);
                    model.setLastUserId(model.getUserId());
                    if (Setting.DESKTOP_RUN) {
                        stage_mdi.hide();
                    }
                }
            });
        
    }
    /**
     * Returns the outer StackPane, which is the node to place into a scene.
     */
    public StackPane getView() {
        return stkRoot;
    }
//</editor-fold>

    private void openCalculator() {
        try
        {
            // Launches the operating-system command calc. If it cannot be started, the IOException
            // is logged and nothing else happens.
            Runtime.getRuntime().exec("calc");
        }
        catch (IOException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

/**
 * Returns true when an HTTP connection to a public web address can be opened, and false on any
 * IOException.
 */
private static boolean  get_Internet_connection() {
    try {
        URL url=new URL("http://www.google.com");
        URLConnection connection=url.openConnection();
        connection.connect();
        return true;
    } catch (java.io.IOException e) {
        return false;

    }
}
    /**
     * Disables the three synchronization menu items, log out and the calculator together. Nothing
     * in this class re-enables them.
     */
    public void disable_Button_and_Title_pan() {
        this.menuHsql.setDisable(true);
        this.menuMaria.setDisable(true);
        this.menuOverAllMariaToHsql.setDisable(true);
        this.menuLogOut.setDisable(true);
        this.btnCalculator.setDisable(true);
    }

    /**
     * Each call runs one SyncDataFromServer construction on a new daemon thread. When it succeeds
     * or fails, the handler starts the next call if isTaskRun is still true, and otherwise marks
     * the loop as ended.
     */
    private void autoSyncData(int second){
        // Set before the task starts, so a checkbox toggle made during the run sees a live loop
        // and does not start a second one.
        isLoopAlive = true;
        Task<Void> task = new Task<Void>() {

            @Override
            protected Void call() throws Exception {
                new SyncDataFromServer(model);
                return null;
            }
        };
        // The succeeded and failed handlers run on the JavaFX thread. That is where isTaskRun and
        // isLoopAlive are read and written, alongside the checkbox listener.
        task.setOnSucceeded((WorkerStateEvent event) -> {
            if(isTaskRun){
                autoSyncData(second); 
            } else {
                isLoopAlive = false;
            }
        });
        // A failure prints the exception and then continues or ends the loop exactly like a
        // success, so one failed sync does not stop auto-sync.
        task.setOnFailed(event->{
             task.getException().printStackTrace(System.err);
            if(isTaskRun){
                autoSyncData(second); 
            } else {
                isLoopAlive = false;
            }
        });
        Thread th = new Thread(task);
        // A daemon thread does not keep the JVM alive after the application closes in the middle
        // of a sync.
        th.setDaemon(true);
        th.start();
    }
}
