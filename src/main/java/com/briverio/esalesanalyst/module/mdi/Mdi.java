/*
 * Builds the main application window: a BorderPane with a white header of action buttons and a
 * user menu, a navigation panel from Navbar, a scrolling content StackPane, and, outside web runs,
 * a bottom bar for sync and update progress. The constructor runs initUI once. initUI lays out
 * each section, adapts it to the language (right-to-left for Urdu) and to desktop, web or mobile
 * runs, and hands the header buttons to Model. It then wires shortcuts and the menu actions
 * through menu_Action. On Android the stored auto-sync setting drives autoSyncData, a chain of
 * background tasks coordinated through the isTaskRun and isChainRun flags.
 */
package com.briverio.esalesanalyst.module.mdi;

import com.gluonhq.attach.settings.SettingsService;
import com.gluonhq.attach.util.Services;
import com.jfoenix.controls.JFXHamburger;
import com.jfoenix.controls.JFXProgressBar;
import com.jfoenix.transitions.hamburger.HamburgerSlideCloseTransition;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.server.SyncDataFromServer;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SoftwareUpdater;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.register.NewBusinessInsert;
import com.briverio.esalesanalyst.module.user.UserDetails;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The window is exposed through getView, which returns stkRoot; the buttons and content area are
 * public fields so they can be reached directly from outside.
 */
public class Mdi {

    public Stage stage_mdi;
    public StackPane stkRoot;
    private Pane rootPane;
    /**
     * Main layout: the top holds the header and its toggle, the centre holds the scrolling
     * content, the left holds the navbar on desktop only, and the bottom holds the sync bar
     * outside web runs.
     */
    private final BorderPane view;
    public StackPane stkMain;

    private HBox hbxLogo;

    //Header Buttons
    public HBox hbxRight;
    JFXHamburger hamburger;
    HamburgerSlideCloseTransition hamburgerTrans;
    /**
     * The action buttons start hidden and are shown per screen; btnTopMenu is the graphic of the
     * user MenuButton rather than a standalone button.
     */
    public Button btnTopMenu, btnSave, btnUpdate, btnSaveAndPrint, btnMemorize, btnReset, btnClose, btnCalculator;

    private CheckMenuItem menuSyncData;
    private MenuItem menuBusinessSetting,
            menuManageUser, menuLogOut;

    //-------------------------Sync Data----------------------
    private HBox hbxSyncData;
    private Label lblSyncData;
    private JFXProgressBar progressSyncData; //For Android Update
    private ProgressBar progressUpdateSoft;
    private Label lblProgressSyncData;
    /**
     * Translucent backdrop shared with the business setting screen and shown while a menu screen
     * is open.
     */
    private Pane pane;
    /**
     * Whether auto sync is wanted; each finished sync task reads it to decide whether to start the
     * next one.
     */
    private boolean isTaskRun = false;
    /**
     * Whether a chain of sync tasks is alive, so turning sync off and on again during a run does
     * not start a second parallel chain.
     */
    private boolean isChainRun = false;

    private final Model model; //To interact with Model Class
    private final View hView; //To interact with View Class
    private final Trans hTrans; //To interact with Translations
    private final DbConnection dbCon; //View database where connected
    private final Alerts alerts; //Show Desktop Notification Alerts

    /**
     * The helpers are created before initUI because initUI reads translations, the database and
     * the Model. stkRoot must also be assigned first, since initUI passes the field to Navbar as
     * well as passing it in as root.
     */
    public Mdi(Model model) {
        this.model = model;
        this.view = new BorderPane();
        this.stage_mdi = model.getStageMdi();
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        alerts = new Alerts(model);

        stkRoot = new StackPane();
        initUI(stkRoot);
    }

    /**
     * Builds the top, centre and bottom sections, then the overlay, then the actions; the platform
     * checks near the end use menu items and buttons created earlier, so the sections cannot be
     * reordered freely.
     */
    private void initUI(StackPane root) {
        //=================================
        //=============Top section==========
        //=================================
        view.setStyle("-fx-background-color : #F4F4F4");
        view.setPadding(new Insets(10));
        //Top Navbar
        VBox vbxTop = new VBox();
        vbxTop.setAlignment(Pos.BOTTOM_RIGHT);
        vbxTop.getStylesheets().add("assets/css/Style.css");

        HBox hbxHeader = new HBox(10);
        hbxHeader.setPadding(new Insets(3, 12, 3, 10));
        hbxHeader.setStyle("-fx-background-color: white");
        hbxHeader.setAlignment(Pos.CENTER_LEFT);
        hamburger = new JFXHamburger();
        hamburger.setMinWidth(35);
        hamburger.getStylesheets().add("assets/css/ScrollPane.css");
        hamburgerTrans = new HamburgerSlideCloseTransition(hamburger);

        hbxLogo = new HBox();
        hbxLogo.setMinWidth(60);
        hbxLogo.setPrefWidth(63);
        hbxLogo.setPrefHeight(60);

        Label lblHeader = new Label();
        lblHeader.setMinWidth(200);
        lblHeader.setStyle("-fx-text-fill: #D1A200;");
        lblHeader.getStyleClass().add("size_35");

        hbxRight = new HBox(5);
        hbxRight.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        //Save
        btnSave = new Button("Save");
        btnSave.setVisible(false);
        // Binding managed to visible removes a hidden button from the HBox layout instead of
        // leaving an empty slot; each action button below uses the same pattern, so a screen that
        // shows only Save gets no gaps.
        btnSave.managedProperty().bind(btnSave.visibleProperty());
        //Update
        btnUpdate = new Button("Update");
        btnUpdate.setVisible(false);
        btnUpdate.managedProperty().bind(btnUpdate.visibleProperty());
        //Save & Print
        btnSaveAndPrint = new Button("Save & Print");
        btnSaveAndPrint.setVisible(false);
        btnSaveAndPrint.managedProperty().bind(btnSaveAndPrint.visibleProperty());
        //Memorize
        btnMemorize = new Button("Memorize");
        btnMemorize.setVisible(false);
        btnMemorize.managedProperty().bind(btnMemorize.visibleProperty());
        //Reset
        btnReset = new Button("Reset");
        btnReset.setVisible(false);
        btnReset.managedProperty().bind(btnReset.visibleProperty());
        //Close
        btnClose = new Button("X");
        btnClose.setVisible(false);
        btnClose.managedProperty().bind(btnClose.visibleProperty());

        //Software Update
        Button btnSoftwareUpdate = new Button();
        btnSoftwareUpdate.setFocusTraversable(false);
        btnSoftwareUpdate.getStyleClass().add("btn-header");
        btnSoftwareUpdate.setMinSize(30, 30);
        btnSoftwareUpdate.setPrefSize(30, 30);
        btnSoftwareUpdate.setMaxSize(30, 30);
        // Hidden on web, in the financial-year view and on Android; managed is not bound here, so
        // the button still keeps its 30-pixel slot while hidden.
        if (Setting.WEB_RUN || model.getIsViewFinancialYear() || Setting.ANDROID_RUN()) {
            btnSoftwareUpdate.setVisible(false);
        }
        //Calculator 
        btnCalculator = new Button();
        btnCalculator.getStyleClass().add("btn-header");
        Tooltip tool_Calculator = new Tooltip("Calculator (CTRL + T)");
        tool_Calculator.setStyle(" -fx-background-color: black; "
                + "  -fx-text-fill: #fff; "
                + " -fx-font-weight: bold;"
                + " -fx-font-size:12;");
        btnCalculator.setTooltip(tool_Calculator);
        HBox hbxCalculator = new HBox();
        hbxCalculator.setStyle("-fx-background-image: url(/assets/icon/calculator-icon.png); -fx-background-size: 25");
        hbxCalculator.setPrefWidth(25);
        hbxCalculator.setPrefHeight(25);
        hbxCalculator.setMinHeight(25);
        hbxCalculator.setMinWidth(25);
        btnCalculator.setGraphic(hbxCalculator);
        //-------------
        ImageView imageView = new ImageView(new Image("/assets/icon/update.png"));
        imageView.setFitHeight(30);
        imageView.setFitWidth(30);
        btnSoftwareUpdate.setGraphic(imageView);

        MenuButton menu = new MenuButton();
        menu.getStyleClass().add("btn-header");
        menu.setAlignment(Pos.CENTER);
        menu.setPrefWidth(35);
        menu.setPrefHeight(35);
        menu.setMaxWidth(35);
        menu.setMinWidth(35);
        menu.getStylesheets().add("assets/css/Maincss.css");

        //User Menu
        btnTopMenu = new Button();
        btnTopMenu.setStyle("-fx-border-color: transparent; "
                + "-fx-background-color: white;"
                + "-fx-background-radius:100;"
                + "-fx-padding: 5");
        Tooltip tool_User = new Tooltip("Log Out");
        btnTopMenu.setTooltip(tool_User);
        HBox hbxUser = new HBox();
        hbxUser.setStyle("-fx-background-image: url(/assets/icon/User_icon.png); -fx-background-size: 30");
        hbxUser.setPrefWidth(30);
        hbxUser.setMaxWidth(30);
        hbxUser.setPrefHeight(50);
        hbxUser.setMinHeight(30);
        hbxUser.setMinWidth(23);

        btnTopMenu.setGraphic(hbxUser);
        menu.setGraphic(btnTopMenu);
        MenuItem menuUser = new MenuItem();
        menuUser.setText(model.getUserName());
        // Disabled so the entry only displays the logged-in user name and cannot be chosen.
        menuUser.setDisable(true); //Do Nothing
        SeparatorMenuItem smiUser = new SeparatorMenuItem();

        // A check item: on Android its checked state is stored in tbl_setting and starts or stops
        // autoSyncData, while on desktop runs it is hidden further down.
        menuSyncData = new CheckMenuItem(hTrans.trans("sync_data"));
        SeparatorMenuItem smiDataSync = new SeparatorMenuItem();

        menuBusinessSetting = new MenuItem(hTrans.trans("business_setting"));
        menuManageUser = new MenuItem(hTrans.trans("manage_user"));
        menuLogOut = new MenuItem(hTrans.trans("log_out"));
        menu.getItems().addAll(
                menuUser,
                smiUser,
                menuSyncData, smiDataSync,
                menuBusinessSetting,
                menuManageUser,
                menuLogOut);

        hbxRight.getChildren().addAll(
                btnSave,
                btnSaveAndPrint,
                btnUpdate,
                btnMemorize,
                btnReset,
                btnClose,
                btnSoftwareUpdate,
                btnCalculator,
                menu);

        hbxHeader.getChildren().addAll(hamburger, hbxLogo, lblHeader, hbxRight);

        // ===============---Header Toggle ---=======================
        // Toggle Button
        Button btnHeaderToggle = new Button("˄");
        btnHeaderToggle.getStyleClass().add("toggle-header-button");
        // Margin: top,right,bottom,left
        if (Setting.ANDROID_RUN()) {
            // A negative top margin pulls the toggle up so it overlaps the header's bottom edge;
            // Android uses a smaller overlap (-15) than other runs (-22).
            VBox.setMargin(btnHeaderToggle, new Insets(-15, 0, 0, 0));
        } else {
            VBox.setMargin(btnHeaderToggle, new Insets(-22, 0, 0, 0));
        }
        btnHeaderToggle.setOnAction(e -> {
            // Visible and managed are flipped together so a hidden header also frees its height;
            // both start true, so they stay in step.
            hbxHeader.setVisible(!hbxHeader.isVisible());
            hbxHeader.setManaged(!hbxHeader.isManaged());
            if (hbxHeader.isVisible()) {
                btnHeaderToggle.setText("˄");
                if (Setting.ANDROID_RUN()) {
                    VBox.setMargin(btnHeaderToggle, new Insets(-15, 0, 0, 0));
                } else {
                    VBox.setMargin(btnHeaderToggle, new Insets(-22, 0, 0, 0));
                }
            } else {
                btnHeaderToggle.setText("˅");
                // With the header gone the toggle needs only a -10 overlap, and the arrow flips to
                // point down.
                VBox.setMargin(btnHeaderToggle, new Insets(-10, 0, 0, 0));
            }
        });
        vbxTop.getChildren().addAll(hbxHeader, btnHeaderToggle);

        view.setTop(vbxTop);

        //=================================
        //=============Center section==========
        //=================================
        //Background Transparent Pane
        pane = new Pane();
        pane.getStyleClass().add("back-pane");

        //Main Content StackPane 
        ScrollPane scrollMain = new ScrollPane();
        scrollMain.getStylesheets().add("assets/css/ScrollPane.css");
        scrollMain.setFitToWidth(true);
        scrollMain.setFitToHeight(true);
        scrollMain.setFocusTraversable(false);
        VBox.setVgrow(scrollMain, Priority.ALWAYS);

        stkMain = new StackPane();
        VBox vbxMain = new VBox();
        vbxMain.getStylesheets().add("assets/css/Style.css");
        // The literal is on the left of equals, so a null language name safely takes the
        // left-to-right branch; for Urdu the whole root turns right-to-left while the logo is kept
        // left-to-right.
        if ("Urdu".equals(model.getLanguageName())) {
            root.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
            stkMain.getStylesheets().add("assets/css/UrduTest.css");
            vbxMain.getStylesheets().add("assets/css/StyleUrdu.css");
            vbxTop.getStylesheets().add("assets/css/StyleUrdu.css");
            stkMain.getStylesheets().add("assets/css/Maincss.css");
            hbxLogo.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            lblHeader.setText("ای سیلز اینالیسٹ 2025.12.03");
        } else {
            root.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            vbxMain.getStylesheets().add("assets/css/StyleEng.css");
            vbxTop.getStylesheets().add("assets/css/StyleEng.css");
            stkMain.getStylesheets().add("assets/css/Maincss.css");
            lblHeader.setText("eSales Analyst 2025.12.03");
        }

        // Navbar gets the containers and the hamburger transition; where its own view is placed
        // depends on the platform branch that follows.
        Navbar navbar = new Navbar(model, stkRoot, stkMain, vbxMain, hamburgerTrans, scrollMain);

        // Desktop docks the navbar on the left of the BorderPane. Every other run stacks the
        // navbar pane and view over the whole window in stkRoot, compacts the header and always
        // disables business settings.
        if (Setting.DESKTOP_RUN()) {
            if (Setting.WEB_RUN || model.getIsViewFinancialYear()) {
                menuBusinessSetting.setDisable(true);
            }
            hbxLogo.setStyle("-fx-background-image: url(/assets/image/pos.png); "
                    + "-fx-background-size: 45");
            hbxLogo.setMinSize(45, 45);
            hbxLogo.setPrefSize(45, 45);
            hbxLogo.setMaxSize(45, 45);
            view.setLeft(navbar.getView());
            vbxTop.setPadding(new Insets(0, 0, 0, 0));
        } else {
            menuBusinessSetting.setDisable(true);
            menu.setPopupSide(javafx.geometry.Side.LEFT);
            view.setPadding(new Insets(6));
            vbxTop.getStylesheets().add("assets/css/StyleAndroid.css");
            vbxTop.setPadding(new Insets(0, 0, 0, 0));
            stkMain.getStylesheets().add("assets/css/StyleAndroid.css");
            lblHeader.setMinWidth(142);
            lblHeader.setText("eSales Analyst");
            hbxHeader.setPadding(new Insets(4));
            hbxHeader.setSpacing(4);
            BorderPane.setMargin(view, Insets.EMPTY);
            stkRoot.getChildren().addAll(navbar.getPane(), navbar.getView());
            stkRoot.getStylesheets().add("assets/css/Maincss.css");
            //To Decrease Logo size on Landscape
            PlatformSpecific.runOnOrientationChanged(
                    () -> { //On Mobile Landscape
                        hbxLogo.setStyle("-fx-background-image: url(/assets/image/pos.png); "
                                + "-fx-background-size: 35");
                        hbxLogo.setMinSize(35, 35);
                        hbxLogo.setPrefSize(35, 35);
                        hbxLogo.setMaxSize(35, 35);
                    },
                    () -> { //On Mobile Portrait
                        hbxLogo.setStyle("-fx-background-image: url(/assets/image/pos.png); "
                                + "-fx-background-size: 50");
                        hbxLogo.setMinSize(50, 50);
                        hbxLogo.setPrefSize(50, 50);
                        hbxLogo.setMaxSize(50, 50);
                    }
            );
        }

        // The rate starts at -1 and each click negates it before playing. The first click
        // therefore plays forward at rate 1 and the second plays backward at rate -1, so the icon
        // alternates in step with each navbar toggle.
        hamburgerTrans.setRate(-1);
        hamburger.setOnMouseClicked((t) -> {
            navbar.btnNavOnAction();
            hamburgerTrans.setRate(hamburgerTrans.getRate() * -1);
            hamburgerTrans.play();
        });

        // Accelerators belong to a Scene, so Ctrl+B is registered once the hamburger joins one; it
        // repeats the click handler, and put replaces any earlier Ctrl+B mapping on that scene.
        hamburger.sceneProperty().addListener(
                (observable, oldScene, newScene) -> {
                    if (newScene != null) {
                        newScene.getAccelerators().put(new KeyCodeCombination(KeyCode.B, KeyCombination.CONTROL_DOWN), new Runnable() {
                            @Override
                            public void run() {
                                navbar.btnNavOnAction();
                                hamburgerTrans.setRate(hamburgerTrans.getRate() * -1);
                                hamburgerTrans.play();
                            }
                        });
                    }
                });

        // Handing these buttons to Model makes them reachable through Model, not only through this
        // class.
        model.setSaveButton(btnSave);
        model.setUpdateButton(btnUpdate);
        model.setMemorizeButton(btnMemorize);
        model.setSaveAndPrintButton(btnSaveAndPrint);
        model.setResetButton(btnReset);
        model.setCloseButton(btnClose);

        //Right Scroll
        scrollMain.setContent(stkMain);
        //Add in Vbox
        vbxMain.getChildren().addAll(
                scrollMain
        );
        view.setCenter(vbxMain);

        // On web the sync bar is never built, so hbxSyncData, lblSyncData, both progress bars and
        // lblProgressSyncData stay null; the update button that would receive them is hidden on
        // web.
        if (!Setting.WEB_RUN) {
            //=================================
            //=============Bottom section
            //==========Sync Data
            //=================================
            hbxSyncData = new HBox(10);
            //Set Visible = false
            hbxSyncData.setVisible(false);
            // While no sync or update is running the bar is hidden, and the binding makes it take
            // no height.
            hbxSyncData.managedProperty().bind(hbxSyncData.visibleProperty());
            hbxSyncData.setMinHeight(40);
            hbxSyncData.setMaxHeight(40);
            hbxSyncData.setStyle("-fx-background-color: white");
            hbxSyncData.setAlignment(Pos.CENTER_LEFT);
            lblSyncData = new Label("Loading");
            lblSyncData.setMinWidth(Label.USE_PREF_SIZE);
            lblSyncData.setAlignment(Pos.BOTTOM_CENTER);
            progressSyncData = new JFXProgressBar();
            progressSyncData.setMinHeight(20);
            progressSyncData.setMaxHeight(20);
            progressUpdateSoft = new ProgressBar();
            progressUpdateSoft.setMinHeight(20);
            progressUpdateSoft.setMaxHeight(20);
            lblProgressSyncData = new Label();
            lblProgressSyncData.setMinWidth(Label.USE_PREF_SIZE);
            lblProgressSyncData.setAlignment(Pos.BOTTOM_CENTER);

            //Add Sync Data in hbx
            hbxSyncData.getChildren().addAll(
                    lblSyncData,
                    (Setting.ANDROID_RUN()) ? progressSyncData : progressUpdateSoft,
                    lblProgressSyncData
            );
            view.setBottom(hbxSyncData);
        }

        //Transparent black overlay
        rootPane = new Pane();
        rootPane.setStyle("-fx-background-color: black; -fx-opacity: 0.50;");
        rootPane.setVisible(false);

        //Add view in root
        root.getChildren().addAll(view, rootPane);

        Func fn = new Func(model);
        menu_Action();

        //Calculator
        btnCalculator.setOnAction(e -> openCalculator());

        //Update Software
        btnSoftwareUpdate.setOnAction(e -> {
            // A manual check builds a new SoftwareUpdater on each click and passes false, whereas
            // the startup check passes true.
            SoftwareUpdater softwareUpdater = new SoftwareUpdater(model, hbxSyncData, lblSyncData, progressUpdateSoft, lblProgressSyncData, rootPane);
            softwareUpdater.update(false);
        });

        // Only an empty user id keeps business settings and user management enabled; any other id
        // disables both, on top of the platform rules applied earlier.
        if (!model.getUserId().equals("")) { //If not from starting by super user
            menuBusinessSetting.setDisable(true);
            menuManageUser.setDisable(true);
        }

        if (Setting.DESKTOP_RUN()) {
            if (!Setting.WEB_RUN) {
                if (!model.getIsViewFinancialYear()) {
                    // Short Cut Key
                    fn.setShortcutKey(btnSave, KeyCode.S);
                    fn.setShortcutKey(btnUpdate, KeyCode.U);
                    fn.setShortcutKey(btnSaveAndPrint, KeyCode.P);
                    fn.setShortcutKey(btnMemorize, KeyCode.M);
                    fn.setShortcutKey(btnCalculator, KeyCode.T);
                    fn.setShortcutKey(btnReset, KeyCode.R);
                    fn.setShortcutKey(btnClose);
                }
                //Software Update
                Platform.runLater(() -> {
                    if (!model.getIsViewFinancialYear()) {
                        SoftwareUpdater softwareUpdater = new SoftwareUpdater(model, hbxSyncData, lblSyncData, progressUpdateSoft, lblProgressSyncData, rootPane);
                        softwareUpdater.softwareVersion();
                        Platform.runLater(() -> {
                            softwareUpdater.update(true);
                        });
                    }
                });
                // The sync menu and its separator are hidden on every desktop run, because only
                // the Android branch later gives them meaning.
                menuSyncData.setVisible(false);
                smiDataSync.setVisible(false);
            } else {
                menuSyncData.setVisible(false);
                smiDataSync.setVisible(false);
                btnCalculator.setVisible(false);
                // Managed is set directly because it was never bound to visible for the
                // calculator, so hiding alone would leave its slot.
                btnCalculator.managedProperty().set(false);
            }
        } else {
            btnCalculator.setVisible(false);
            btnCalculator.managedProperty().set(false);
        }

        // The Android sync setup is deferred until after construction, so the database read does
        // not run inside initUI.
        Platform.runLater(() -> {
            if (Setting.IS_ANDROID_EMULATE()) {
            }
            if (Setting.ANDROID_RUN()) {
                // The listener is attached before the stored value is loaded, so loading a true
                // value also starts the sync loop.
                menuSyncData.selectedProperty().addListener((observable, oldValue, newValue) -> {
                    try {
                        // The UPDATE has no WHERE clause, so every row of tbl_setting takes the
                        // new value; the statement's connection is closed right after.
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_setting SET android_auto_sync = ?");
                        ps.setBoolean(1, menuSyncData.isSelected());
                        ps.executeUpdate();
                        ps.getConnection().close();
                        // Turning sync off only clears isTaskRun. For example, if sync is switched
                        // off and then on during a run, isChainRun is still true, so no second
                        // chain starts. The live task then finds isTaskRun true when it finishes
                        // and simply continues.
                        if (!menuSyncData.isSelected()) {
                            // Stops the loop after the current run finishes rather than interrupting it.
                            isTaskRun = false;
                        } else {
                            isTaskRun = true;
                            if (!isChainRun) {
                                isChainRun = true;
                                autoSyncData(60);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                });
                // Loading the value drives the listener above. A stored false leaves the item at
                // its initial false, so nothing fires or is written and no sync runs. A stored
                // true fires the listener, writes true back and starts the chain, and a missing
                // row is treated as on.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT android_auto_sync FROM tbl_setting");
                    if (rs.next()) {
                        menuSyncData.setSelected(rs.getBoolean("android_auto_sync"));
                    } else {
                        menuSyncData.setSelected(true);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    /**
     * Attaches the actions of the user menu; it is called once from initUI after the menu items
     * exist.
     */
    private void menu_Action() {
        //==================
        //=Menu Business Setting
        //==================
        menuBusinessSetting.setOnAction((t) -> {
            pane.setVisible(true);
            NewBusinessInsert detail = new NewBusinessInsert(model);
            stkMain.getChildren().add(detail.getView());
            //Send In Pane
            detail.view.getChildren().add(0, pane);
            detail.root = stkMain;
            detail.pane = pane;
            //Edit Details
            detail.pane.setVisible(true);
            // Edit mode is set before getBusinessDetail loads the current details, so the insert
            // screen opens as an edit form.
            detail.IsEdit = true;
            detail.getBusinessDetail();
            detail.lblHeader.setText("Edit Business Detail");
            // Closing removes the screen from stkMain, hides the backdrop and calls
            // hView.buttonShortcut with all six arguments null.
            detail.btnClose.setOnAction((t1) -> {
                detail.pane.setVisible(false);
                detail.root.getChildren().remove(detail.getView());
                pane.setVisible(false);
                hView.buttonShortcut(null, null, null, null, null, null);
            });
        });
        //Menu Manage Business Users
        menuManageUser.setOnAction((t) -> {
            // Unlike business settings, this screen replaces everything in stkMain instead of
            // stacking on top of it.
            stkMain.getChildren().clear();
            pane.setVisible(true);

            UserDetails detail = new UserDetails(model);
            stkMain.getChildren().add(detail.getView());
        });
        //Menu Log Out
        menuLogOut.setOnAction((t) -> {
            if (Setting.WEB_RUN) { //On browser
                WebAPI webAPI = WebAPI.getWebAPI(model.getStage());
                // The three login cookies are deleted first, and the rest of the logout runs
                // through runAfterUpdate.
                webAPI.deleteCookie("buizName");
                webAPI.deleteCookie("userName");
                webAPI.deleteCookie("password");
                //Create Log in Stage
                webAPI.runAfterUpdate(() -> {
                    // The current scene is stored in Model before createLogin, and the user id is
                    // recorded as the last user after it.
                    model.setMdiScene(stkRoot.getScene());
                    hView.createLogin(model, stage_mdi);
                    model.setLastUserId(model.getUserId());
                    //Close HikariPool
                    try {
                        // An interrupted shutdown is only logged, and the pool reference in Model
                        // is cleared in either case.
                        model.getServerHikariPool().shutdown();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    model.setServerHikariPool(null);
                });
            } else if (Setting.DESKTOP_RUN()) {
                //Create Log in Stage
                model.setMdiScene(stkRoot.getScene());
                hView.createLogin(model, stage_mdi);
                stage_mdi.hide();
                model.setLastUserId(model.getUserId());
            } else { //On Android / iOS
                // Remembered credentials are cleared before the login screen is shown, so the next
                // login starts blank.
                saveRememberSetting();
                hView.createLogin();
                //Close HikariPool
                try {
                    model.getServerHikariPool().shutdown();
                } catch (InterruptedException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                model.setServerHikariPool(null);
            }
        });
    }

    //----------	Remember Settings	Save ----------
    private void saveRememberSetting() {
        // When the platform offers no SettingsService, ifPresent skips the block and nothing is
        // stored.
        Services.get(SettingsService.class).ifPresent(service -> {
            service.store("u_remember", "false");
            service.store("u_name", "");
            service.store("u_password", "");
        });
    }

    /**
     * Returns the outer StackPane holding the layout and the overlay, and on mobile also the
     * navbar.
     */
    public StackPane getView() {
        return stkRoot;
    }

    /**
     * Each sync is a Task on a new daemon thread, so it runs off the UI thread and does not keep
     * the JVM alive. Its success and failure handlers run on the JavaFX thread. Each handler
     * starts the next task with the same argument while isTaskRun holds, and otherwise clears
     * isChainRun so the next enable begins a fresh chain. A failed run prints its trace but does
     * not end the chain.
     */
    private void autoSyncData(int second) {
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // The constructor itself does the sync work.
                new SyncDataFromServer(model);
                return null;
            }
        };
        task.setOnSucceeded((WorkerStateEvent event) -> {
            if (isTaskRun) {
                autoSyncData(second);
            } else {
                isChainRun = false;
            }
        });
        task.setOnFailed(event -> {
            task.getException().printStackTrace(System.err);
            if (isTaskRun) {
                autoSyncData(second);
            } else {
                isChainRun = false;
            }
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
    }

    /**
     * Starts the external program named calc through Runtime.exec without waiting for it; if it
     * cannot be started, the IOException is logged.
     */
    private void openCalculator() {
        try {
            Runtime.getRuntime().exec("calc");
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
