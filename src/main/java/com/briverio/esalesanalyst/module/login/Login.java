/*
 * Builds the login screen, checks the typed credentials against either a local database or a
 * per-business cloud database, and then hands the app over to its main MDI window. initUI lays out
 * the form and gives PlatformSpecific three layouts, for desktop, tablet and phone widths. It then
 * calls load, which wires the buttons, and hideRegisterNewBusiness, whose choice of business-field
 * visibility later selects the login path. A login click runs loginAsUser, which fills the user
 * and business fields, then requires a license agreement record, stores remembered credentials,
 * reads settings and passes checkExpDate before writing the identity into the shared Model.
 * rememberUser can refill the form from cookies or stored settings and fire the login button
 * itself.
 */
package com.briverio.esalesanalyst.module.login;

import com.gluonhq.attach.settings.SettingsService;
import com.gluonhq.attach.util.Services;
import com.jfoenix.controls.JFXCheckBox;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.App;
import com.briverio.esalesanalyst.custom.controls.PasswordField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.db.server.ConnectionMaria;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.register.NewBusinessInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

/**
 * One instance owns one login form; the fields below carry the result of a login from loginAsUser
 * to the click handler and checkExpDate.
 */
public class Login {

    /**
     * Returned by getView; each layout branch in initUI sets its id to "desktop", "tablet" or
     * "android".
     */
    private final ScrollPane root;

    /**
     * Holds the main layout; the dimmed backdrop and the agreement or registration dialog are
     * stacked above it when opened.
     */
    private StackPane stkRoot;
    private TextField txtBusinessName;
    private TextField txtUserName;
    /**
     * pdfPassword and txtPassword share one text through a bidirectional binding, so the login
     * code may read either one.
     */
    private PasswordField pdfPassword;
    private TextField txtPassword;
    private JFXCheckBox cbxRememberMe;
    private Button btnLogin;
    private Label lblLicenseAgreement;
    private Hyperlink hypLicenseAgreement;
    /**
     * Public, and opens the new-business registration overlay; hideRegisterNewBusiness shows or
     * hides it.
     */
    public Hyperlink hypBusiness;

    /**
     * A single backdrop is reused by both overlays; it stays hidden until an overlay opens.
     */
    private Pane pane;
    
    private String languageName;
    /**
     * Set by loginAsUser; in the cloud path it becomes "" when no expiry row matches the typed
     * business name.
     */
    private String businessId;
    private String businessName;
    /**
     * Empty for the user whose id is 1, while userIdUserAgreement then holds "1", because the
     * agreement table needs a number that Integer.parseInt can read.
     */
    private String userId;
    private String userIdUserAgreement;
    private String userName;
    private String fullName;

    /**
     * True once the lookup reached the user query; the click handler shows its invalid-login alert
     * only when this is true, so a wrong cloud business name does not get a second alert.
     */
    private boolean isCompareLogin;


    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final ConnectionMaria dbConMaria;

    /**
     * Static and overwritten from tbl_setting on each successful login; a stored 0 becomes 2.
     */
    public static int DECIMAL_POINT;


    /**
     * Construction reaches the database, because initUI ends by calling load and
     * hideRegisterNewBusiness, and hideRegisterNewBusiness queries tbl_expire_project on desktop.
     */
    public Login(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        dbConMaria = new ConnectionMaria(model);
        root = new ScrollPane();
        initUI(root);
    }

    private void initUI(ScrollPane view) {
        view.getStylesheets().add("assets/css/ScrollPane.css");
        view.getStylesheets().add("assets/css/Login.css");
        stkRoot = new StackPane();

        HBox hbxMain = new HBox();
        hbxMain.getStyleClass().add("main-pane");

        VBox vbxLeft = new VBox();
        vbxLeft.getStyleClass().add("vbox-left");
        HBox.setHgrow(vbxLeft, Priority.ALWAYS);

        Label lblWelcome = new Label("Welcome to");
        lblWelcome.getStyleClass().add("label-heading");

        Label lblSoftwareName = new Label("eSales Analyst");
        lblSoftwareName.getStyleClass().addAll("label-heading1", "label-wraped");

        ImageView imgBackground = new ImageView();
        imgBackground.getStyleClass().add("img-background");
        imgBackground.setPreserveRatio(true);
        VBox.setMargin(imgBackground, new Insets(4, 0, 0, 0));


        HBox hbxPoweredBy = new HBox();
        hbxPoweredBy.getStyleClass().add("hbox-poweredby");

        Label lblPowered = new Label("Powered By:");
        lblPowered.getStyleClass().add("label-footer");

        ImageView imgLogo = new ImageView();
        imgLogo.getStyleClass().add("img-logo");
        imgLogo.setPreserveRatio(true);

        Label lblCompany = new Label("Sample Software Ltd");
        lblCompany.getStyleClass().addAll("label-footer", "label-left");


        // The contact line breaks in two only for a desktop run that is not a web run.
        Label lblInfo = new Label("For further info: info@company.example or 0000-000001, " + ((Setting.DESKTOP_RUN() && !Setting.WEB_RUN) ? "\n" : "") + "0000-0000002, 0000-0000003");
        lblInfo.getStyleClass().addAll("label-footer");

        VBox vbxRight = new VBox();
        vbxRight.getStyleClass().add("vbox-right");


        Label lblHeader = new Label("Input Login Details");
        lblHeader.getStyleClass().addAll("heading3", "label-wraped");
        lblHeader.setMinHeight(Region.USE_COMPUTED_SIZE);

        txtBusinessName = new TextField();
        txtBusinessName.setPromptText("Business Name");

        txtUserName = new TextField();
        txtUserName.setPromptText("User Name");

        cbxRememberMe = new JFXCheckBox("Remember Me");

        HBox hbxPassShow = new HBox();
        hbxPassShow.getStyleClass().add("hbox-pass");

        pdfPassword = new PasswordField();
        pdfPassword.setPromptText("Password");
        HBox.setHgrow(pdfPassword, Priority.ALWAYS);

        txtPassword = new TextField();
        txtPassword.setPromptText("Password");
        HBox.setHgrow(txtPassword, Priority.ALWAYS);

        lblLicenseAgreement = new Label("By clicking \ud835\udddf\ud835\uddfc\ud835\uddf4\ud835\uddf6\ud835\uddfb, you confirm that you have read and accepted all terms of this");
        lblLicenseAgreement.setStyle("-fx-font-size: 13");

        hypLicenseAgreement = new Hyperlink("End User License Agreement");
        hypLicenseAgreement.setStyle("-fx-font-size: 14");
        lblLicenseAgreement.setGraphic(hypLicenseAgreement);
        lblLicenseAgreement.setWrapText(true);
        lblLicenseAgreement.setContentDisplay(ContentDisplay.BOTTOM);
        lblLicenseAgreement.setTextAlignment(TextAlignment.CENTER);
        lblLicenseAgreement.setGraphicTextGap(0);

        // Toggles between the masked and the plain password field
        CheckBox chkCheckBox = new CheckBox();
        chkCheckBox.getStyleClass().add("check-box-pass");
        // The negative left margin pulls the toggle box back over the right end of the password
        // field.
        HBox.setMargin(chkCheckBox, new Insets(0, 0, 4, -35));
        // Each field is shown only for one state of the checkbox, and managed follows visible, so
        // the hidden field takes no layout space.
        pdfPassword.visibleProperty().bind(chkCheckBox.selectedProperty().not());
        pdfPassword.managedProperty().bind(pdfPassword.visibleProperty());
        // Both fields keep one text, so switching the toggle keeps what was typed.
        txtPassword.textProperty().bindBidirectional(pdfPassword.textProperty());
        txtPassword.visibleProperty().bind(chkCheckBox.selectedProperty());
        txtPassword.managedProperty().bind(txtPassword.visibleProperty());

        btnLogin = new Button("Login");
        btnLogin.getStyleClass().add("button-login");
        VBox.setMargin(btnLogin, new Insets(10));


        // Enter in the user name fires login without consuming the key; the password handler
        // consumes it so the key goes no further.
        txtUserName.addEventHandler(KeyEvent.KEY_PRESSED, ev -> {
            if (ev.getCode() == KeyCode.ENTER) {
                btnLogin.fire();
            }
        });
        pdfPassword.addEventHandler(KeyEvent.KEY_PRESSED, ev -> {
            if (ev.getCode() == KeyCode.ENTER) {
                btnLogin.fire();
                ev.consume();
            }
        });


        hbxPassShow.getChildren().addAll(pdfPassword, txtPassword, chkCheckBox);

        hypBusiness = new Hyperlink("Want 15 days trial? Click here");


        HBox hbxRememberMe = new HBox();
        // The Remember Me row appears only in web or Android runs; binding managed to visible
        // removes its space elsewhere.
        hbxRememberMe.setVisible(false);
        hbxRememberMe.managedProperty().bind(hbxRememberMe.visibleProperty());
        if (Setting.WEB_RUN || Setting.ANDROID_RUN()) {
            hbxRememberMe.setVisible(true);
        }
        hbxRememberMe.getChildren().add(cbxRememberMe);

        vbxRight.getChildren().addAll(
                lblHeader,
                txtBusinessName,
                txtUserName,
                hbxPassShow,
                hbxRememberMe,
                btnLogin,
                hypBusiness,
                lblLicenseAgreement
        );
        hbxPoweredBy.getChildren().addAll(lblPowered, imgLogo, lblCompany);


        // PLATFORM SPECIFIC
        PlatformSpecific platformSpecific = new PlatformSpecific();

        // Each branch clears and refills hbxMain and vbxLeft before adding nodes, so running a
        // branch again does not add children twice.
        platformSpecific.runOnWidthChanged(model.getStage(), () -> {// DESKTOP
            root.setId("desktop");
            imgLogo.setFitWidth(20);
            imgLogo.setFitHeight(20);

            vbxLeft.getChildren().clear();
            vbxLeft.getChildren().addAll(lblWelcome, lblSoftwareName, imgBackground, hbxPoweredBy, lblInfo);

            hbxMain.getChildren().clear();
            hbxMain.getChildren().addAll(vbxLeft, vbxRight);

            if (Setting.WEB_RUN) {
                // The background image width follows the stage width minus the form column's
                // preferred width and a fixed gap, 140 on web and 44 otherwise. For example, a
                // 1200-wide stage with a 400 preferred width gives 1200 - 400 - 44 = 756 on
                // desktop.
                imgBackground.fitWidthProperty().bind(model.getStage().widthProperty().subtract(vbxRight.prefWidthProperty()).subtract(140));
            } else {
                imgBackground.fitWidthProperty().bind(model.getStage().widthProperty().subtract(vbxRight.prefWidthProperty()).subtract(44));
            }
        }, () -> {// TABLET

            root.setId("tablet");
            imgLogo.setFitWidth(20);
            imgLogo.setFitHeight(20);

            vbxLeft.getChildren().clear();
            vbxLeft.getChildren().addAll(lblWelcome, lblSoftwareName, imgBackground, hbxPoweredBy, lblInfo);
            HBox.setHgrow(vbxLeft, Priority.ALWAYS);

            hbxMain.getChildren().clear();
            hbxMain.getChildren().addAll(vbxLeft, vbxRight);
            // The tablet layout subtracts the form column's actual width instead of its preferred
            // width.
            imgBackground.fitWidthProperty().bind(model.getStage().widthProperty().subtract(vbxRight.widthProperty()).subtract(44));
        }, () -> {// ANDROID

            // On phones the form is stacked over a background inside the left column, so hbxMain
            // keeps only that single column.
            root.setId("android");
            StackPane stkContainer = new StackPane();
            stkContainer.getStyleClass().add("img-background-android");

            VBox vbxForeground = new VBox();
            vbxForeground.getStyleClass().add("vbox-foreground");

            // Keeps the form column from being squeezed below the height its content needs.
            vbxRight.setMinHeight(Region.USE_PREF_SIZE);
            stkContainer.getChildren().addAll(vbxForeground, vbxRight);

            lblPowered.setMinWidth(Region.USE_PREF_SIZE);
            imgLogo.setFitWidth(17);
            imgLogo.setFitHeight(17);

            vbxLeft.getChildren().clear();
            vbxLeft.getChildren().addAll(lblWelcome, lblSoftwareName, stkContainer, hbxPoweredBy, lblInfo);

            hbxMain.getChildren().clear();
            hbxMain.getChildren().addAll(vbxLeft);
        });

        stkRoot.getChildren().addAll(hbxMain);
        view.setContent(stkRoot);

        // Hidden until an overlay opens.
        pane = new Pane();
        pane.getStyleClass().add("pane-background");
        pane.setVisible(false);

        // Binding managed to visible lets hiding the business field also remove its gap in the
        // form.
        txtBusinessName.managedProperty().bind(txtBusinessName.visibleProperty());

        load();
        hideRegisterNewBusiness();
    }

    public ScrollPane getView() {
        return root;
    }

    /**
     * Returns true only when a user row is found and the row's name and password equal the typed
     * text exactly. On the way it sets userId, userIdUserAgreement, userName, fullName,
     * businessId, businessName and the Model's business names. An SQLException is logged and gives
     * false.
     */
    private boolean loginAsUser() {
        // Any existing server pool is shut down before a new login, and the finally block clears
        // the reference even when shutdown throws.
        if (model.getServerHikariPool() != null) {
            try {
                model.getServerHikariPool().shutdown();
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } finally {
                model.setServerHikariPool(null);
            }
        }
        SQL sql = new SQL(model);
        // A hidden business field means the on-premises login against the local database.
        if (!txtBusinessName.isVisible()) {// On-premises login
            try (Connection con = dbCon.getConnection()) {
                isCompareLogin = true;
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_user WHERE name = " + sql.getPString(txtUserName.getText())

                        + " AND  password = " + sql.getPString(txtPassword.getText()));
                if (rs.next()) {
                    String userName = rs.getString("name");
                    // Id 1 gives userId "" and userIdUserAgreement "1"; id 7 would give "7" for
                    // both.
                    if (rs.getInt("id") == 1) {
                        userId = "";
                        userIdUserAgreement = "1";
                    } else {
                        userId = rs.getString("id");
                        userIdUserAgreement = rs.getString("id");
                    }

                    this.userName = userName;
                    fullName = rs.getString("full_name");
                    businessId = rs.getString("business_id");

                    // Looks up the business row by the user's business_id to get the display name
                    // and the normalized login name.
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_expire_project WHERE business_name_and_id = '" + rs.getString("business_id") + "'");
                        if (rs1.next()) {
                            model.setFullBusinessName(rs1.getString("business_name"));
                            // Normalization drops every character that is not a letter or digit
                            // and lowercases the rest, so "Star Mart-2" becomes "starmart2".
                            businessName = rs1.getString("business_name").replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
                            model.setLoginBusinessName(businessName);
                        }
                    }
                    String Password = rs.getString("password");
                    // String.equals is case-sensitive, so a row the database matched passes only
                    // if the stored name and password equal the typed text character for
                    // character.
                    if (pdfPassword.getText().equals(Password)) {
                        return txtUserName.getText().equals(userName);
                    } else {
                        return false;
                    }
                } else
                    return false;
            } catch (SQLException ex) {
                // After a logged SQLException the method falls through to the final return false.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else { // Cloud login
            // The normalized name is the suffix of the per-business database name, and that
            // database's existence is checked over the root connection.
            String businessName = txtBusinessName.getText().replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
            try (Connection con = dbConMaria.getRootConnection()) {
                ResultSet rs = dbConMaria.csExecuteQuery(con, "SHOW databases WHERE `Database` = 'dbesalesanalyst_" + businessName + "'");
                if (rs.next()) {
                    isCompareLogin = true;
                    this.businessName = businessName;
                    model.setLoginBusinessName(this.businessName);
                    // Stays "" when no expiry row matches, and then the user query can only match
                    // users whose business_id is "".
                    String businessId = "";
                    try (Connection con3 = dbConMaria.getConnection()) {
                        PreparedStatement ps3 = con3.prepareStatement("SELECT * FROM tbl_expire_project WHERE business_name = ?");
                        // Matches on the raw typed name, not on the normalized one.
                        ps3.setString(1, txtBusinessName.getText());
                        ResultSet rs3 = ps3.executeQuery();
                        if (rs3.next()) {
                            businessId = rs3.getString("business_name_and_id");
                        }
                    }
                    try (Connection con1 = dbConMaria.getConnection()) {
                        PreparedStatement ps2 = con1.prepareStatement("SELECT * FROM tbl_user WHERE name = ? AND  password = ? and business_id = ?");
                        ps2.setString(1, txtUserName.getText());
                        ps2.setString(2, txtPassword.getText());
                        ps2.setString(3, businessId);
                        ResultSet rs2 = ps2.executeQuery();
                        if (rs2.next()) {
                            // Same id-1 mapping as the on-premises path.
                            String userName = rs2.getString("name");

                            if (rs2.getInt("id") == 1) {
                                userId = "";
                                userIdUserAgreement = "1";
                            } else {
                                userId = rs2.getString("id");
                                userIdUserAgreement = rs2.getString("id");
                            }

                            this.businessId = rs2.getString("business_id");
                            this.userName = userName;
                            fullName = rs2.getString("full_name");
                            String Password = rs2.getString("password");
                            if (pdfPassword.getText().equals(Password)) {
                                return txtUserName.getText().equals(userName);
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                } else {
                    // Reset so the click handler does not add its own alert after this
                    // business-name alert.
                    isCompareLogin = false;
                    alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"), hTrans.trans("business_name_incorrect"));
                    return false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        // Reached only after an SQLException in the on-premises path.
        return false;
    }

    /**
     * Wires the license link, the login button and the trial link; called once from initUI.
     */
    private void load() {
        hypLicenseAgreement.setOnAction(e -> {
            openUserAgreement(true, null);
        });
        btnLogin.setOnAction(event -> {
            // A false result ends with an alert only when isCompareLogin is set.
            if (loginAsUser()) {
                // The user must accept this agreement version before logging in
                boolean hasAgreed = false;
                try {
                    PreparedStatement psCheck = dbCon.prepareStatement("SELECT * FROM tbl_license_agreement WHERE user_id = ? AND agreement_version = ?");
                    // Each check uses a fresh statement whose connection is closed at the end of
                    // the block.
                    psCheck.setInt(1, Integer.parseInt(userIdUserAgreement));
                    // This version string must match the one the Agree handler inserts, or the
                    // agreement row is never found and the dialog opens on every login.
                    psCheck.setString(2, "2025.11.01");
                    ResultSet rsCheck = psCheck.executeQuery();
                    if (rsCheck.next()) {
                        hasAgreed = true;
                    }
                    psCheck.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // After the user agrees, runLater fires login again once the Agree handler has
                // returned; that second pass runs loginAsUser again and this time finds the
                // agreement row. Disagree only closes the dialog, so the login stops.
                if (!hasAgreed) {
                    openUserAgreement(false, () ->
                            Platform.runLater(() ->
                                    btnLogin.fire()
                            )
                    );
                    return;
                }

                // Set before the remember step and checkExpDate, and set again with the other
                // identity values inside the callback.
                model.setBusinessId(businessId);

                // Web cookies are written only when Remember Me is checked; on Android
                // saveRememberSetting always runs and records the checkbox state itself.
                if (Setting.WEB_RUN && cbxRememberMe.isSelected()) {
                    WebAPI webAPI = WebAPI.getWebAPI(model.getStage());
                    webAPI.setCookie("buizName", txtBusinessName.getText());
                    webAPI.setCookie("userName", txtUserName.getText());
                    webAPI.setCookie("password", txtPassword.getText());
                } else if (Setting.ANDROID_RUN()) {
                    saveRememberSetting();
                }

                try (Connection con = dbCon.getConnection()) {
                    String query1 = "SELECT lang, decimal_point, prescription_module FROM tbl_setting";
                    ResultSet rs1 = dbCon.csExecuteQuery(con, query1);
                    // Every settings row is read in turn, so with more than one row the last one
                    // decides the language, decimal places and hospital flag.
                    while (rs1.next()) {
                        String lang = rs1.getString("lang");
                        model.setHospitalModule(rs1.getBoolean("prescription_module"));

                        // A stored 0 is treated as unset and becomes two decimal places.
                        DECIMAL_POINT = rs1.getInt("decimal_point");
                        if (DECIMAL_POINT == 0) {
                            DECIMAL_POINT = 2;
                        }
                        // On desktop the language is English for either of the two listed
                        // spellings and Urdu for any other value; every other platform uses
                        // English.
                        if (Setting.DESKTOP_RUN()) {
                            if (lang.equals("English") || lang.equals("\u0627\u0646\u06af\u0631\u06cc\u0632\u06cc")) {
                                languageName = "English";
                            } else {
                                languageName = "Urdu";
                            }
                        } else {
                            languageName = "English";
                        }
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // The callback runs only when checkExpDate does not stop the login for an expired
                // licence or a clock behind the saved date.
                checkExpDate(() -> {
                    // Covers a web run where no settings row was read and languageName is still
                    // null.
                    if (Setting.ANDROID_RUN() || (Setting.WEB_RUN && languageName == null)) {
                        languageName = "English";
                    }
                    if (App.LANG_NAME != null) {
                        // The code reads the language names "Urdu" and "English": lang=ur (or lang=Urdu) starts in Urdu.
                        languageName = App.LANG_NAME.toLowerCase().startsWith("ur") ? "Urdu" : "English";
                    }

                    // When the same user logs in again and an MDI stage exists, that stage and
                    // scene are reused and the login stage is closed. When the same user logs in
                    // but no MDI stage exists, nothing is shown. Any other user gets a new MDI
                    // built by createMdi.
                    if (model.getLastUserId() != null && model.getLastUserId().equals(userId)) {
                        if (model.getStageMdi() != null) {
                            model.getStageMdi().setScene(model.getMdiScene());
                            model.setBusinessId(businessId);
                            model.setBusinessName(businessName);
                            model.setLanguageName(languageName);
                            model.setUserId(userId);
                            model.setUserName(userName);
                            model.setFullName(fullName);
                            model.getStage().close();
                            model.setStage(model.getStageMdi());
                            model.getStageMdi().show();
                        }
                    } else {
                        model.setBusinessId(businessId);
                        model.setBusinessName(businessName);
                        model.setLanguageName(languageName);
                        model.setUserId(userId);
                        model.setUserName(userName);
                        model.setFullName(fullName);
                        hView.createMdi(model.getStage());
                    }
                });
            } else {
                // A failed cloud business-name lookup has already shown its own alert, so nothing
                // is shown here.
                if (isCompareLogin) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid business name or incorrect password");
                    pdfPassword.clear();
                    txtUserName.requestFocus();
                }
            }
        });
        hypBusiness.setOnAction(event -> {
            // The backdrop is removed before it is added again because JavaFX rejects adding a
            // node that is already a child, and re-adding puts it just below the new dialog.
            stkRoot.getChildren().remove(pane);
            pane.setVisible(true);
            NewBusinessInsert detail = new NewBusinessInsert(model);
            stkRoot.getChildren().addAll(pane, detail.getView());
            detail.root = stkRoot;
            detail.pane = pane;

            detail.btnClose.setOnAction(event1 -> {
                detail.pane.setVisible(false);
                detail.root.getChildren().remove(detail.getView());
                pane.setVisible(false);
                // Only a saved registration re-runs hideRegisterNewBusiness; on desktop the new
                // expiry row then hides the trial link and the business field.
                if ("Save".equals(detail.saveStatus)) {
                    hideRegisterNewBusiness();
                }
            });
        });
    }

    /**
     * Does nothing when the Gluon settings service is not available. The flag and business name
     * are always stored, while the user name and password are stored only when Remember Me is
     * checked.
     */
    private void saveRememberSetting() {
        Services.get(SettingsService.class).ifPresent(service -> {
            service.store("u_remember", String.valueOf(cbxRememberMe.isSelected()));
            service.store("u_buiz", txtBusinessName.getText());
            if (cbxRememberMe.isSelected()) {
                service.store("u_name", txtUserName.getText());
                service.store("u_password", txtPassword.getText());
            }
        });
    }

    /**
     * The status column holds "Expire", "UnExpire" or the ISO date saved by an earlier login. With
     * no matching row, or after an SQLException, expireDate stays null and the callback runs with
     * no check. An expired or rolled-back case shows an alert, exits the desktop app and returns
     * on web without running the callback.
     */
    private void checkExpDate(Runnable runAfterExpCheck) {
        LocalDate expireDate = null;
        String status = null;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sub_domain_expire_date, status FROM tbl_expire_project WHERE business_name_and_id = '" + businessId + "'");
            if (rs.next()) {
                // LocalDate.parse needs the ISO form yyyy-MM-dd; any other text throws
                // DateTimeParseException out of this method.
                expireDate = LocalDate.parse(rs.getString("sub_domain_expire_date"));
                status = rs.getString("status");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Stored on the model before any decision, so it is set even when the login is then
        // stopped.
        model.setBusinessExpiryDate(expireDate);
        if (expireDate != null) {
            // isAfter is strict, so the expiry day itself still logs in: with an expiry on the
            // 10th, a login on the 10th passes and one on the 11th is blocked.
            if (LocalDate.now().isAfter(expireDate) || Objects.equals(status, "Expire")) {
                updateExpiryStatus("Expire");
                alerts.showSaveAlert("Look at Information Dialog", "Please Contact your service provider at 0000-000001, 0000-0000002, 0000-0000003.");
                if (Setting.WEB_RUN) {
                    return;
                }
                System.exit(0);
            } else {
                // The first login that is not expired replaces "UnExpire" (in any letter case)
                // with today's date, and later logins compare the clock against that saved date. A
                // row that has a date but a null status makes requireNonNull throw.
                if (Objects.requireNonNull(status).equalsIgnoreCase("UnExpire")) {
                    updateExpiryStatus(LocalDate.now().toString());
                } else {
                    // The status holds the last login date; an earlier system date means the clock was set back
                    if (LocalDate.now().isBefore(LocalDate.parse(status))) {
                        alerts.showSaveAlert("Look at Error Dialog", "Please update system data time and then again login.");
                        if (Setting.WEB_RUN) {
                            return;
                        }
                        System.exit(0);
                    }
                }
            }
        }
        runAfterExpCheck.run();
    }

    /**
     * Runs the UPDATE once for each row with this businessId, each time through a fresh statement
     * whose connection is closed; with no matching row nothing changes.
     */
    private void updateExpiryStatus(String status) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_expire_project WHERE business_name_and_id='" + businessId + "'");
            while (rs.next()) {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expire_project SET status=? WHERE business_name_and_id='" + businessId + "'");
                ps.setString(1, status);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Decides the login path for the whole screen. Web and non-desktop runs show the business
     * field, which means cloud login. Desktop hides the field when tbl_expire_project has any row,
     * which means on-premises login, and shows the trial link when that table is empty.
     */
    private void hideRegisterNewBusiness() {
        if (Setting.WEB_RUN) {
            txtBusinessName.setVisible(true);
            hypBusiness.setVisible(false);
            hypBusiness.setManaged(false);
        } else if (Setting.DESKTOP_RUN()) {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_expire_project");
                if (rs3.next()) {
                    hypBusiness.setVisible(false);
                    hypBusiness.setManaged(false);
                    txtBusinessName.setVisible(false);
                } else {
                    txtBusinessName.setVisible(true);
                    txtBusinessName.setVisible(false);
                    hypBusiness.setVisible(true);
                    hypBusiness.setManaged(true);
                }
                rs3.close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            txtBusinessName.setVisible(true);
            hypBusiness.setVisible(false);
            hypBusiness.setManaged(false);
        }
    }


    /**
     * Public, so the caller decides when to refill the form. Web refills from cookies and
     * auto-fires login only when all three cookies exist, and non-desktop platforms use the stored
     * settings. Desktop does nothing.
     */
    public void rememberUser() {
        if (Setting.WEB_RUN) {
            // Deferred to the FX thread so the cookie values are applied and the button fired
            // after the current event work.
            Platform.runLater(() -> {
                WebAPI webAPI = WebAPI.getWebAPI(model.getStage());
                 txtBusinessName.setText(webAPI.getCookies().get("buizName"));
                txtUserName.setText(webAPI.getCookies().get("userName"));
                txtPassword.setText(webAPI.getCookies().get("password"));
                if (webAPI.getCookies().get("buizName") != null && webAPI.getCookies().get("userName") != null && webAPI.getCookies().get("password") != null  ) {
                    btnLogin.fire();
                }
            });

        } else if (!Setting.DESKTOP_RUN()) {
            Services.get(SettingsService.class).ifPresent(service -> {
                String remember = service.retrieve("u_remember");
                // A null flag means nothing was ever stored, so the form stays empty.
                if (remember != null) {
                    cbxRememberMe.setSelected(remember.equals("true"));

                    String businessName = service.retrieve("u_buiz");
                    if (businessName != null && !businessName.isEmpty()) {
                        txtBusinessName.setText(businessName);
                        // Focus moves to the user name once the business name is restored, ready
                        // for manual entry.
                        Platform.runLater(txtUserName::requestFocus);

                        // Log in automatically when credentials were stored, otherwise the user logs in manually
                        String userName = service.retrieve("u_name");
                        String password = service.retrieve("u_password");
                        if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty()) {
                            txtUserName.setText(userName);
                            txtPassword.setText(password);
                            // Deferred so the field values are set before the login handler reads
                            // them.
                            Platform.runLater(() -> btnLogin.fire());
                        }
                    }
                }
            });
        }
    }

    /**
     * With readOnly true only Close is shown. Otherwise Agree inserts an agreement row, closes the
     * overlay and then runs onAgree, and Disagree acts like Close. The overlay closes even if the
     * insert fails, so a re-fired login finds no row and opens the dialog again.
     */
    private void openUserAgreement(Boolean readOnly, Runnable onAgree) {
        // Removed first because JavaFX rejects a duplicate child, and re-adding places the
        // backdrop just under the new dialog.
        stkRoot.getChildren().remove(pane);
        pane.setVisible(true);
        LicenseAgreement detail = new LicenseAgreement(model);
        stkRoot.getChildren().addAll(pane, detail.getView());
        detail.root = stkRoot;
        detail.pane = pane;
        detail.btnClose.setOnAction(event2 -> {
            detail.pane.setVisible(false);
            detail.root.getChildren().remove(detail.getView());
            pane.setVisible(false);
        });
        detail.btnDisagree.setOnAction(event2 ->
                detail.btnClose.fire()
        );
        if (readOnly) {
            detail.btnAgree.setVisible(false);
            detail.btnDisagree.setVisible(false);
            detail.btnClose.setVisible(true);
        } else {
            detail.btnAgree.setOnAction(event2 -> {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_license_agreement(user_id, agreement_version, ip_address, device_name) VALUES(?,?,?,?)");
                    // These fallbacks are stored when the local host lookup throws.
                    String hostName = "UnknownDevice";
                    String ipv4Address = "UnknownIP";
                    try {
                        // The host name and address come from the machine running the app, as
                        // InetAddress.getLocalHost resolves them.
                        InetAddress localHost = InetAddress.getLocalHost();
                        hostName = localHost.getHostName();
                        ipv4Address = localHost.getHostAddress();
                    } catch (Exception e) {
                        Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, e);
                    }
                    ps.setInt(1, Integer.parseInt(userIdUserAgreement));
                    // Must equal the version checked in the login handler, or the row just written
                    // never satisfies that check.
                    ps.setString(2, "2025.11.01");
                    ps.setString(3, ipv4Address);
                    ps.setString(4, hostName);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
                }
                detail.pane.setVisible(false);
                detail.root.getChildren().remove(detail.getView());
                pane.setVisible(false);
                if (onAgree != null) {
                    onAgree.run();
                }
            });
        }
    }
}
