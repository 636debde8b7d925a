/*
 * Builds the main window as a BorderPane wrapped in stkRoot, which getView returns. The header
 * holds a hamburger toggle, logo, title and a row of action buttons; the left side holds the
 * navbar; the center holds a ScrollPane around stkMain. The constructor takes the stage from the
 * Model and runs initUI once. initUI creates every control, picks Urdu or English styles and
 * labels, and adapts the layout to the Setting flags for desktop, web and mobile runs. It also
 * hands the header buttons to the Model and wires the menus through menu_Action. On Android, the
 * auto-sync check item is stored in tbl_setting and drives autoSyncData, which chains background
 * SyncDataFromServer tasks using isTaskRun and isChainRun.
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Button;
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

public class Mdi {

    public Stage stage_mdi;
    /**
     * Root node returned by getView. It is created inside the initUI call, so within initUI the
     * root parameter and this field are the same node.
     */
    public StackPane stkRoot;
    private final BorderPane view;
    private ScrollPane scrollMain;
    /**
     * Content area inside scrollMain. The business-setting form is stacked on top of its children,
     * and the manage-user screen replaces them.
     */
    public StackPane stkMain;
    private VBox vbxTop;
    private Label lblhader;
    private HBox hbxHader;
    private HBox hbxLogo;

    public HBox hbxRight;

    JFXHamburger hamburger;
    HamburgerSlideCloseTransition hamburgerTrans;
    private MenuButton MnubSynch, Mnub;

    public Button btnSetimg;
    private HBox hbxUser;

    public Button btnSave, btnUpdate, btnSaveAndPrint, btnMemorize, btnReset, btnClose, btnCalculator;
    public MenuItem menuHsql, menuMaria, menuOverAllMariaToHsql;
    private MenuItem menuUser;
    private SeparatorMenuItem smiUser;
    private CheckMenuItem menuSyncData;
    private SeparatorMenuItem smiDataSync;
    private MenuItem menuBusinessSetting, menuManageUser, menuLogOut;

    private AnchorPane anchorPaneBell;
    private VBox vbxMain;

    /**
     * Set to an empty string here and not read or changed anywhere else in this class.
     */
    public String clicking_Status = "";
    private ProgressIndicator prograce;
    private Label lblprograce;
    /**
     * Translucent black overlay at 30% opacity. It is shared with the business-setting form and
     * shown while that form is open.
     */
    private Pane pane;
    private Thread thread;
    /**
     * True while the Android sync check item is selected. A finishing sync task reads it to decide
     * whether to start the next one.
     */
    private boolean isTaskRun = false;
    /**
     * True while a chain of autoSyncData tasks is alive. It stops a second chain from starting
     * when the item is turned off and back on before the running task ends.
     */
    private boolean isChainRun = false;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;

    /**
     * The Model must already hold the MDI stage, because it is read here before any UI exists.
     */
    public Mdi(Model model) {
        this.model = model;
        this.view = new BorderPane();
        stage_mdi = model.getStageMdi();
        hView = new View(model);
        hTrans = new Trans(model);
        this.dbCon = new Connection(model);

        // Assigning stkRoot inside the call means the field is set before initUI runs, which
        // matters because the Navbar constructor and the logout handler use stkRoot directly.
        initUI(stkRoot = new StackPane());
    }

    /**
     * Runs once from the constructor and builds the whole window. Steps that depend on other
     * controls come after those controls are created; for example, the Navbar is built only after
     * stkMain, vbxMain and scrollMain exist.
     */
    private void initUI(StackPane root) {
        Css css = new Css();
        view.setPadding(new Insets(10));

        pane = new Pane();
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");

        lblprograce = new Label("Uploading,Please Wait....");
        lblprograce.setStyle("-fx-padding: 0; -fx-font-size: 12; -fx-font-weight: bold; -fx-text-fill: black; -fx-background-color: transparent; -fx-prompt-text-fill: #323232");
        lblprograce.setMinSize(300, 100);
        lblprograce.setAlignment(Pos.BOTTOM_CENTER);

        prograce = new ProgressIndicator();
        prograce.setPrefSize(50, 50);
        prograce.setMinSize(50, 50);
        prograce.setMaxSize(50, 50);

        scrollMain = new ScrollPane();
        scrollMain.getStylesheets().add(css.getScrollPan());
        scrollMain.setFitToWidth(true);
        scrollMain.setFitToHeight(true);
        scrollMain.setFocusTraversable(false);
        VBox.setVgrow(scrollMain, Priority.ALWAYS);

        stkMain = new StackPane();
        vbxTop = new VBox(10);
        anchorPaneBell = new AnchorPane();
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
        hamburger.getStylesheets().add(css.getScrollPan());
        hamburgerTrans = new HamburgerSlideCloseTransition(hamburger);
        MnubSynch = new MenuButton();
        Mnub = new MenuButton();
        btnSetimg = new Button();
        hbxUser = new HBox();
        btnSave = new Button("Save");
        btnUpdate = new Button("Update");
        btnSaveAndPrint = new Button("Save & Print");
        btnMemorize = new Button("Memorize");
        btnReset = new Button("Reset");
        btnClose = new Button("X");

        // All action buttons start hidden. Because their managed property is bound to visibility
        // below, hidden buttons take no space in hbxRight until another screen shows them.
        btnSave.setVisible(false);
        btnUpdate.setVisible(false);
        btnSaveAndPrint.setVisible(false);
        btnMemorize.setVisible(false);
        btnReset.setVisible(false);
        btnClose.setVisible(false);

        btnCalculator = new Button();
        HBox hbxcalcu = new HBox();

        vbxMain = new VBox();
        menuUser = new MenuItem();
        menuSyncData = new CheckMenuItem(hTrans.trans("sync_data"));
        menuBusinessSetting = new MenuItem(hTrans.trans("business_setting"));
        menuManageUser = new MenuItem(hTrans.trans("manage_user"));
        menuLogOut = new MenuItem(hTrans.trans("log_out"));

        lblhader.getStyleClass().add("size_35");
        vbxMain.getStylesheets().add("res/css/Style.css");
        vbxTop.getStylesheets().add("res/css/Style.css");
        view.setStyle("-fx-background-color : #F4F4F4");

        // Putting the constant first keeps the check false, rather than throwing, when the
        // language name is null. Every language other than Urdu gets the English branch.
        if ("Urdu".equals(model.getLanguageName())) {
            // Right-to-left orientation is set on the root, so it flips the whole window. The logo
            // box is turned back to left-to-right so its image does not flip.
            root.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
            stkMain.getStylesheets().add(css.getUrduTest());
            vbxMain.getStylesheets().add("res/css/StyleUrdu.css");
            vbxTop.getStylesheets().add("res/css/StyleUrdu.css");
            menuHsql = new MenuItem("آن لائن ریکارڈ میں آف لائن ریکارڈ ضم کریں ");
            menuMaria = new MenuItem(" آف لائن ریکارڈ میں آن لائن ریکارڈ ضم کریں");
            menuOverAllMariaToHsql = new MenuItem("آف لائن ریکارڈ میں مکمل آن لائن ریکارڈ ضم کریں");
            hbxLogo.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            lblhader.setText("ای سیلز اینالیسٹ 2021.10.31");
        } else {
            root.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            vbxMain.getStylesheets().add("res/css/StyleEng.css");
            vbxTop.getStylesheets().add("res/css/StyleEng.css");
            stkMain.getStylesheets().add(css.getMainCss());
            menuHsql = new MenuItem("Offline to Online synchronization");
            menuMaria = new MenuItem("Online to Offline synchronization");
            menuOverAllMariaToHsql = new MenuItem("OverAll Online to Offline synchronization");
            lblhader.setText("eSales Analyst 2021.10.31");
        }

        smiUser = new SeparatorMenuItem();
        smiDataSync = new SeparatorMenuItem();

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
        MnubSynch.getStylesheets().add(css.getMainCss());

        Mnub.getStyleClass().add("btn-header");
        Mnub.setAlignment(Pos.CENTER);
        Mnub.setPrefWidth(35);
        Mnub.setPrefHeight(35);
        Mnub.setMaxWidth(35);
        Mnub.setMinWidth(35);
        Mnub.getStylesheets().add(css.getMainCss());

        btnSetimg.setStyle("-fx-border-color: transparent; -fx-background-color: white;-fx-background-radius:100");
        hbxUser.setStyle("-fx-background-image: url(/res/icon/User_icon.png); -fx-background-size: 30");
        hbxUser.setPrefWidth(30);
        hbxUser.setMaxWidth(30);
        hbxUser.setPrefHeight(50);
        hbxUser.setMinHeight(30);
        hbxUser.setMinWidth(30);
        anchorPaneBell.setVisible(false);

        // Binding managed to visible lets layout skip hidden nodes. Note that btnClose follows
        // btnReset's visibility, not its own.
        MnubSynch.managedProperty().bind(MnubSynch.visibleProperty());
        btnSave.managedProperty().bind(btnSave.visibleProperty());
        btnSaveAndPrint.managedProperty().bind(btnSaveAndPrint.visibleProperty());
        btnUpdate.managedProperty().bind(btnUpdate.visibleProperty());
        btnMemorize.managedProperty().bind(btnMemorize.visibleProperty());
        btnReset.managedProperty().bind(btnReset.visibleProperty());
        btnClose.managedProperty().bind(btnReset.visibleProperty());
        anchorPaneBell.managedProperty().bind(anchorPaneBell.visibleProperty());
        hbxRight.getChildren().addAll(btnSave, btnSaveAndPrint, btnUpdate, btnMemorize, btnReset, btnClose, btnCalculator, anchorPaneBell, Mnub);
        MnubSynch.setVisible(false);

        hbxHader.getChildren().addAll(hamburger, hbxLogo, lblhader, hbxRight);
        vbxTop.getChildren().addAll(hbxHader);

        btnCalculator.getStyleClass().add("btn-header");

        Tooltip tool_Calculator = new Tooltip("Calculator");
        btnCalculator.setTooltip(tool_Calculator);
        tool_Calculator.setStyle(" -fx-background-color: black;"
                + "   -fx-text-fill: #fff;"
                + "  -fx-font-weight: bold;"
                + " -fx-font-size:12;");

        hbxcalcu.setStyle("-fx-background-image: url(/res/icon/calculator-icon.png); -fx-background-size: 25");
        hbxcalcu.setPrefWidth(25);
        hbxcalcu.setPrefHeight(25);
        hbxcalcu.setMinHeight(25);
        hbxcalcu.setMinWidth(25);
        Tooltip tool_User = new Tooltip("Log Out");
        btnSetimg.setTooltip(tool_User);
        menuUser.setDisable(true);

        // The account menu lists the disabled user-name item, the sync check item and the
        // settings, users and log out items, with separators after the first two.
        Mnub.getItems().addAll(menuUser, smiUser, menuSyncData, smiDataSync, menuBusinessSetting, menuManageUser, menuLogOut);

        btnSetimg.setGraphic(hbxUser);
        Mnub.setGraphic(btnSetimg);
        btnCalculator.setGraphic(hbxcalcu);
        view.setTop(vbxTop);

        // The Navbar receives the same stkMain, vbxMain and scrollMain used below, plus the
        // hamburger transition, so it can swap the visible screen and animate the toggle.
        Navbar navbar = new Navbar(model, stkRoot, stkMain, vbxMain, hamburgerTrans, scrollMain);

        // On desktop the navbar is docked on the left of the BorderPane. When the desktop build
        // also runs on the web, business settings are disabled.
        if (Setting.DESKTOP_RUN) {
            if (Setting.WEB_RUN) {
                menuBusinessSetting.setDisable(true);
            }
            
            hbxLogo.setStyle("-fx-background-image: url(/res/image/pos.png); -fx-background-size: 63");
            view.setLeft(navbar.getView());
            vbxTop.setPadding(new Insets(0, 0, 10, 0));
        } else {
            // The non-desktop branch uses smaller padding and spacing, a shorter title and Android
            // styles. It also disables business settings and opens the menu popup to the left.
            menuBusinessSetting.setDisable(true);
            Mnub.setPopupSide(Side.LEFT);

            view.setPadding(new Insets(6));
            vbxTop.getStylesheets().add("res/css/StyleAndroid.css");
            vbxTop.setPadding(new Insets(0, 0, 6, 0));

            stkMain.getStylesheets().add("res/css/StyleAndroid.css");

            lblhader.setMinWidth(142);
            lblhader.setText("eSales Analyst");
            hbxHader.setPadding(new Insets(4));
            hbxHader.setSpacing(4);
            BorderPane.setMargin(view, Insets.EMPTY);

            // On mobile the navbar overlays the content
            stkRoot.getChildren().addAll(navbar.getPane(), navbar.getView());
            stkRoot.getStylesheets().add(css.getMainCss());

            // For Mobile Logo
            PlatformSpecific.runOnOrientationChanged(() -> {
                hbxLogo.setStyle("-fx-background-image: url(/res/image/pos.png); -fx-background-size: 35");
                hbxLogo.setMinSize(35, 35);
                hbxLogo.setPrefSize(35, 35);
                hbxLogo.setMaxSize(35, 35);
            }, () -> {
                hbxLogo.setStyle("-fx-background-image: url(/res/image/pos.png); -fx-background-size: 50");
                hbxLogo.setMinSize(50, 50);
                hbxLogo.setPrefSize(50, 50);
                hbxLogo.setMaxSize(50, 50);
            });
        }

        // The transition starts at rate -1. The first click flips it to 1 and plays forward; the
        // next click flips it back to -1 and plays in reverse, so the icon alternates with each
        // navbar toggle.
        hamburgerTrans.setRate(-1);
        hamburger.setOnMouseClicked((event) -> {
            navbar.btnNavOnAction();
            hamburgerTrans.setRate(hamburgerTrans.getRate() * -1);
            hamburgerTrans.play();
        });

        // Accelerators belong to a Scene, so Ctrl+B is registered only once the hamburger is
        // attached to one. It is registered again for each new scene, and it repeats the click
        // handler's toggle.
        hamburger.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(new KeyCodeCombination(KeyCode.B, KeyCombination.CONTROL_DOWN), () -> {
                    navbar.btnNavOnAction();
                    hamburgerTrans.setRate(hamburgerTrans.getRate() * -1);
                    hamburgerTrans.play();
                });
            }
        });

        // Stores the header buttons in the shared Model so code outside this class can reach them.
        model.setSaveButton(btnSave);
        model.setUpdateButton(btnUpdate);
        model.setMemorizeButton(btnMemorize);
        model.setSaveAndPrintButton(btnSaveAndPrint);
        model.setResetButton(btnReset);
        model.setCloseButton(btnClose);

        scrollMain.setContent(stkMain);
        vbxMain.getChildren().addAll(scrollMain);
        view.setCenter(vbxMain);
        root.getChildren().add(view);

        Func fn = new Func(model);
        // Must run after the menu items exist; it only attaches handlers.
        menu_Action();

        btnCalculator.setOnAction((event) -> {
            openCalculator();
        });

        // A non-empty user id disables both business settings and user management. The call throws
        // if getUserId returns null.
        if (!model.getUserId().equals("")) {
            menuBusinessSetting.setDisable(true);
            menuManageUser.setDisable(true);
        }

        // Desktop-only builds get S, U, P, M and R shortcuts plus a close shortcut, and hide the
        // sync item. Desktop web builds hide the sync item and the calculator. Non-desktop builds
        // hide only the calculator and keep the sync item.
        if (Setting.DESKTOP_RUN) {
            if (!Setting.WEB_RUN) {
                fn.setShortcutKey(btnSave, KeyCode.S);
                fn.setShortcutKey(btnUpdate, KeyCode.U);
                fn.setShortcutKey(btnSaveAndPrint, KeyCode.P);
                fn.setShortcutKey(btnMemorize, KeyCode.M);
                fn.setShortcutKey(btnReset, KeyCode.R);
                fn.setShortcutKey(btnClose);
                menuSyncData.setVisible(false);
                smiDataSync.setVisible(false);
            } else {
                menuSyncData.setVisible(false);
                smiDataSync.setVisible(false);
                btnCalculator.setVisible(false);
                // Setting managed to false directly keeps the hidden calculator from taking space,
                // since its managed property is not bound like the other buttons.
                btnCalculator.managedProperty().set(false);
            }
        } else {
            btnCalculator.setVisible(false);
            btnCalculator.managedProperty().set(false);
        }

        menuUser.setText(model.getUserName());

        // Runs after the constructor returns, on the FX thread, so the database read and listener
        // setup happen once the window is built.
        Platform.runLater(() -> {
            if (Setting.ANDROID_RUN) {
                // Each toggle writes the new state to every row of tbl_setting. Turning it on
                // starts a chain only if none is running; turning it off just clears isTaskRun, so
                // the current task finishes and the chain ends.
                menuSyncData.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_setting SET android_auto_sync = ?");
                        ps.setBoolean(1, menuSyncData.isSelected());
                        ps.executeUpdate();
                        if (menuSyncData.isSelected() == false) {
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

                // The listener is attached before this read on purpose. Example: if the stored
                // value is true, setSelected(true) changes the item from its default false, so the
                // listener fires, writes true back and starts the sync chain. A stored false
                // causes no change and no event. With no row, the item is set to true, which
                // starts the chain, but the UPDATE changes no rows.
                try ( java.sql.Connection con = dbCon.getConnection()) {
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
     * Attaches handlers to the business-setting, manage-user and log-out items. It assumes initUI
     * has already created the items and the shared overlay pane.
     */
    private void menu_Action() {
        // Opens the business form as an overlay on top of the current content without clearing it.
        // The dim pane is inserted at index 0 of the form's view so it sits behind the form's own
        // controls.
        menuBusinessSetting.setOnAction((ActionEvent event) -> {
            pane.setVisible(true);
            NewBusinessInsert detail = new NewBusinessInsert(model);
            stkMain.getChildren().add(detail.getView());
            detail.view.getChildren().add(0, pane);

            detail.root = stkMain;
            detail.pane = pane;
            
            detail.pane.setVisible(true);
            detail.IsEdit = true;
            detail.getBusinessDetail();
            detail.lblHeader.setText("Edit Business Detail");

            // Closing removes the form from stkMain and hides the overlay, then calls
            // buttonShortcut with null arguments.
            detail.btnClose.setOnAction((ActionEvent event1) -> {
                detail.pane.setVisible(false);
                detail.root.getChildren().remove(detail.getView());
                pane.setVisible(false);
                hView.buttonShortcut(null, null, null, null, null, null);
            });
        });

        // Unlike business settings, this clears the current content and replaces it with the user
        // screen.
        menuManageUser.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            pane.setVisible(true);
            UserDetails detail = new UserDetails(model);
            stkMain.getChildren().add(detail.getView());
        });

        // In web runs, the three login cookies are deleted first, and the logout steps run only
        // after the web API finishes that update. Other runs do the same steps right away.
        menuLogOut.setOnAction((ActionEvent event) -> {
            if (Setting.WEB_RUN) {
                WebAPI webAPI = WebAPI.getWebAPI(model.getStage());
                webAPI.deleteCookie("buizName");
                webAPI.deleteCookie("userName");
                webAPI.deleteCookie("password");
                webAPI.runAfterUpdate(() -> {
                    // The current MDI scene is saved to the Model before the login screen is
                    // built, and the outgoing user id is recorded as the last user. On desktop,
                    // the MDI stage is then hidden.
                    model.setMdiScene(stkRoot.getScene());
                    hView.createLogin(model, stage_mdi);
                    model.setLastUserId(model.getUserId());
                    if (Setting.DESKTOP_RUN) {
                        stage_mdi.hide();
                    }
                });
            } else {
                model.setMdiScene(stkRoot.getScene());
                hView.createLogin(model, stage_mdi);
                model.setLastUserId(model.getUserId());
                if (Setting.DESKTOP_RUN) {
                    stage_mdi.hide();
                }
            }
        });
    }

    public StackPane getView() {
        return stkRoot;
    }

    /**
     * Starts the external calc program and does not wait for it. If it cannot start, the
     * IOException is logged.
     */
    private void openCalculator() {
        try {
            Runtime rt = Runtime.getRuntime();
            Process p = rt.exec("calc");
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true only if a connection to a fixed public web address succeeds, and false on any
     * IOException. The call blocks the calling thread while it connects.
     */
    private static boolean get_Internet_connection() {
        try {
            URL url;
            url = new URL("http://www.google.com");
            URLConnection connection = url.openConnection();
            connection.connect();
        } catch (IOException e) {
            return false;

        }
        return true;
    }

    /**
     * Disables the three sync menu items, log out and the calculator. Nothing in this class
     * enables them again.
     */
    public void disable_Button_and_Title_pan() {
        menuHsql.setDisable(true);
        menuMaria.setDisable(true);
        menuOverAllMariaToHsql.setDisable(true);
        menuLogOut.setDisable(true);
        btnCalculator.setDisable(true);
    }

    // Runs a sync in the background and starts the next one while isTaskRun is set
    private void autoSyncData(int second) {
        // The sync happens when SyncDataFromServer is constructed inside call(), so it runs on a
        // background thread.
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                SyncDataFromServer dataFromServer = new SyncDataFromServer(model);
                return null;
            }
        };

        // Success and failure are handled the same way after logging: start another task if
        // isTaskRun is still set, otherwise mark the chain as ended. Both handlers run on the FX
        // thread, which keeps reads of isTaskRun and isChainRun on one thread. The second argument
        // is passed unchanged to each new task.
        task.setOnSucceeded(event -> {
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

        // A daemon thread does not keep the JVM alive, so a running sync cannot block the
        // application from exiting.
        thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
