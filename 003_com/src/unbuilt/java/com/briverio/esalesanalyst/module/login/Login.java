/*
 * Builds the login screen and signs a user in, either against the local database or against a
 * per-business MariaDB database, then opens the main MDI window. The constructor creates the
 * helpers and calls initUI. initUI lays out the form, registers handlers through load, and then
 * calls hideRegisterNewBusiness to decide whether the business-name field is visible. That
 * visibility later selects which lookup path loginAsUser takes. A successful login copies the
 * user, business and language into the shared Model, runs checkExpDate (which can end the
 * process), and then restores an existing MDI stage or creates a new one. On the web build,
 * credentials can be stored as cookies and replayed by rememberUser.
 */
package com.briverio.esalesanalyst.module.login;

import com.jfoenix.controls.JFXCheckBox;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.custom.controls.PasswordField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.db.server.ConnectionMaria;
import com.briverio.esalesanalyst.helper.Css;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.register.NewBusinessInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class Login {

    /**
     * Outer scrollable container returned by getView; every layout variant ends up inside stkRoot,
     * which is its content.
     */
    private final ScrollPane root;
    private StackPane stkRoot;
    private TextField txtBusinessName;
    private TextField txtUserName;
    private PasswordField pdfPassword;
    /**
     * Plain-text twin of pdfPassword; the two share one text value, and the eye checkbox chooses
     * which of them is shown.
     */
    private TextField txtPassword;
    private CheckBox chkCheckBox;
    private HBox hbxPassShow, hbxRememberMe;
    private JFXCheckBox cbxRememberMe;
    private Button btnLogin;
    /**
     * Public so other code can reach the trial-registration link; its visibility is set by
     * hideRegisterNewBusiness.
     */
    public Hyperlink hypBusiness;
    /**
     * Dimming overlay placed under the registration form while it is open; it is created hidden
     * and re-added on each open.
     */
    private Pane pane;
    private Label lblHeader;
    /**
     * Resolved in the login handler to either English or Urdu and then passed to the Model; it
     * stays null until a setting row or platform default sets it.
     */
    private String language_name;
    /**
     * Session values filled by loginAsUser from the matched user row and copied into the Model
     * after a successful login.
     */
    private String buiz_id;
    private String buiz_name;
    private String user_id;
    private String user_name;
    /**
     * True once a user lookup has actually run, so a failed login shows the invalid-credentials
     * alert; false when the business database was not found, because that case has already shown
     * its own alert.
     */
    private boolean isCompareLogin;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    private ConnectionMaria dbConMaria;

    public Login(Model model) {

        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        dbConMaria = new ConnectionMaria(model);

        // root is assigned inline before initUI runs because the layout callbacks inside initUI
        // set its id.
        initUI(root = new ScrollPane());

    }

    private void initUI(ScrollPane view) {

        view.getStylesheets().add(Css.getScrollPan());
        view.getStylesheets().add("res/css/Login.css");

        stkRoot = new StackPane();

        HBox hbxMain = new HBox();
        hbxMain.getStyleClass().add("main-pane");
        VBox vbxLeft = new VBox();
        vbxLeft.getStyleClass().add("vbox-left");
        HBox.setHgrow(vbxLeft, Priority.ALWAYS);

        Label lblWelcome = new Label("Welcome to");
        lblWelcome.getStyleClass().add("label-heading");

        Label lblDistrib = new Label("eSales Analyst");
        lblDistrib.getStyleClass().addAll("label-heading1", "label-wraped");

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
        Label lblCompany = new Label("Acme Software Inc");
        lblCompany.getStyleClass().addAll("label-footer", "label-left");
        Label lblInfo = new Label("For further info: info@vendor.example or 0300-0000000");
        lblInfo.getStyleClass().addAll("label-footer");

        VBox vbxRight = new VBox();
        vbxRight.getStyleClass().add("vbox-right");
        lblHeader = new Label("Input Login Details");
        lblHeader.getStyleClass().addAll("heading3", "label-wraped");
        // -1 is the JavaFX computed-size sentinel, which lets the wrapped header grow to the
        // height its text needs.
        lblHeader.setMinHeight(-1d);
        txtBusinessName = new TextField();
        txtBusinessName.setPromptText("Bussiness Name");
        txtUserName = new TextField();
        txtUserName.setPromptText("User Name");
        cbxRememberMe = new JFXCheckBox("Remember Me");
        hbxPassShow = new HBox();
        hbxPassShow.getStyleClass().add("hbox-pass");
        pdfPassword = new PasswordField();
        pdfPassword.setPromptText("Password");
        HBox.setHgrow(pdfPassword, Priority.ALWAYS);
        txtPassword = new TextField();
        txtPassword.setPromptText("Password");
        HBox.setHgrow(txtPassword, Priority.ALWAYS);
        chkCheckBox = new CheckBox();
        chkCheckBox.getStyleClass().add("check-box-pass");
        // The negative left inset pulls the checkbox back over the right end of the password
        // field, so it sits inside the field.
        HBox.setMargin(chkCheckBox, new Insets(0, 0, 4, -35));
        // Show-password toggle: the masked field is visible only while the box is unchecked, and
        // the plain field only while it is checked. Binding managed to visible stops the hidden
        // field from taking space, and the bidirectional text binding keeps both fields holding
        // the same password.
        pdfPassword.visibleProperty().bind(chkCheckBox.selectedProperty().not());
        pdfPassword.managedProperty().bind(pdfPassword.visibleProperty());
        txtPassword.textProperty().bindBidirectional(pdfPassword.textProperty());
        txtPassword.visibleProperty().bind(chkCheckBox.selectedProperty());
        txtPassword.managedProperty().bind(txtPassword.visibleProperty());
        btnLogin = new Button("Login");
        btnLogin.getStyleClass().add("button-login");
        VBox.setMargin(btnLogin, new Insets(10));

        // Enter in the user-name or masked password field triggers the same action as clicking
        // Login. The password handler also consumes the event so it goes no further.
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

        // The Remember Me row is hidden, and takes no space, unless the web build is running,
        // because only the web path stores cookies.
        hbxRememberMe = new HBox();
        hbxRememberMe.setVisible(false);
        hbxRememberMe.managedProperty().bind(hbxRememberMe.visibleProperty());
        if (Setting.WEB_RUN) {
            hbxRememberMe.setVisible(true);
        }

        hbxRememberMe.getChildren().add(cbxRememberMe);

        vbxRight.getChildren().addAll(lblHeader, txtBusinessName, txtUserName, hbxPassShow,
                hbxRememberMe, btnLogin, hypBusiness);

        hbxPoweredBy.getChildren().addAll(lblPowered, imgLogo, lblCompany);

        // Three layout callbacks, one per form factor, each tagging the root with its own id. Each
        // one clears the child lists before re-adding nodes, because JavaFX rejects a node added
        // twice to the same parent.
        new PlatformSpecific().runOnWidthChanged(model.getStage(), () -> {

            root.setId("desktop");

            imgLogo.setFitWidth(20);
            imgLogo.setFitHeight(20);
            vbxLeft.getChildren().clear();

            vbxLeft.getChildren().addAll(lblWelcome, lblDistrib, imgBackground, hbxPoweredBy, lblInfo);
            hbxMain.getChildren().clear();
            hbxMain.getChildren().addAll(vbxLeft, vbxRight);

            if (Setting.WEB_RUN) {

                // The background image fills whatever width the login column leaves. For example,
                // a 1200-pixel stage with a 400-pixel preferred right column and the web margin of
                // 140 gives a fit width of 660.
                imgBackground.fitWidthProperty().bind(model.getStage().widthProperty().
                        subtract(vbxRight.prefWidthProperty()).subtract(140));
            } else {

                imgBackground.fitWidthProperty().bind(model.getStage().widthProperty().
                        subtract(vbxRight.prefWidthProperty()).subtract(44));
            }
        },
                () -> {

                    root.setId("tablet");

                    imgLogo.setFitWidth(20);
                    imgLogo.setFitHeight(20);

                    vbxLeft.getChildren().clear();

                    vbxLeft.getChildren().addAll(lblWelcome, lblDistrib, imgBackground, hbxPoweredBy, lblInfo);
                    HBox.setHgrow(vbxLeft, Priority.ALWAYS);

                    hbxMain.getChildren().clear();
                    hbxMain.getChildren().addAll(vbxLeft, vbxRight);
                    // The tablet variant subtracts the right column's actual width rather than its
                    // preferred width, so the image tracks the column as it resizes.
                    imgBackground.fitWidthProperty().bind(model.getStage().widthProperty().
                            subtract(vbxRight.widthProperty()).subtract(44));
                },
                () -> {
                    root.setId("android");

                    // The Android variant stacks the login column over a decorated background
                    // inside the left column and drops the separate right column.
                    StackPane stkContainer = new StackPane();
                    stkContainer.getStyleClass().add("img-background-android");

                    VBox vbxForeground = new VBox();
                    vbxForeground.getStyleClass().add("vbox-foreground");

                    // NEGATIVE_INFINITY is the JavaFX use-preferred-size sentinel, so the login
                    // column's minimum height is its preferred height and it will not be squeezed.
                    vbxRight.setMinHeight(Double.NEGATIVE_INFINITY);

                    stkContainer.getChildren().addAll(vbxForeground, vbxRight);
                    lblPowered.setMinWidth(Double.NEGATIVE_INFINITY);
                    imgLogo.setFitWidth(17);
                    imgLogo.setFitHeight(17);
                    vbxLeft.getChildren().clear();

                    vbxLeft.getChildren().addAll(lblWelcome, lblDistrib, stkContainer, hbxPoweredBy, lblInfo);
                    hbxMain.getChildren().clear();
                    hbxMain.getChildren().addAll(vbxLeft);

                });
        stkRoot.getChildren().addAll(hbxMain);
        view.setContent(stkRoot);
        pane = new Pane();
        pane.getStyleClass().add("pane-background");
        pane.setVisible(false);
        // Binding managed to visible lets hideRegisterNewBusiness collapse the business-name row
        // entirely, not just blank it.
        txtBusinessName.managedProperty().bind(txtBusinessName.visibleProperty());
        // Handlers must be attached before the visibility check, because that check decides which
        // login path the button will use.
        load();
        hideRegisterNewBusiness();
    }

    public ScrollPane getView() {

        return root;
    }

    /**
     * Returns true only when a user row matches and its stored name and password equal the typed
     * ones. A hidden business-name field means a single-business install, so the local connection
     * is used. A visible field means the typed name selects a MariaDB database. On SQL errors, or
     * when no row matches, it logs or alerts and falls through to false.
     */
    private boolean loginAsUser() {

        SQL sql = new SQL(model);
        //Login from same databse.

        if (!txtBusinessName.isVisible()) {

            try (java.sql.Connection con = dbCon.getConnection(); ) {

                isCompareLogin = true;
                // Both values pass through sql.getPString before being spliced into the statement
                // text.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_user WHERE name = "
                        + sql.getPString(txtUserName.getText()) + " AND  password = "
                        + sql.getPString(txtPassword.getText()) + "");
                if (rs.next()) {

                    String userName = rs.getString("name");
                    // The user with id 1 is stored with an empty user_id, and that empty value is
                    // what is later compared against the Model's last user id.
                    if (rs.getInt("id") == 1) {
                        user_id = "";
                    } else {
                        user_id = rs.getString("id");
                    }

                    user_name = userName;
                    buiz_id = rs.getString("business_id");

                    //Fetch buiz name
                    try (java.sql.Connection con1 = dbCon.getConnection(); ) {

                        // Resolves the business's display name from its id and normalizes it the
                        // same way as the typed name in the other branch.
                        PreparedStatement ps1 = con1.prepareStatement("SELECT * FROM tbl_expire_project WHERE business_name_and_id = ?");
                        ps1.setString(1, rs.getString("business_id"));
                        ResultSet rs1 = ps1.executeQuery();
                        if (rs1.next()) {
                            //Strip non-alphanumeric characters and lowercase the string.
                            buiz_name = rs1.getString("business_name").replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
                            model.setLoginBuizName(buiz_name);
                        }
                    }

                    String Password = rs.getString("password");

                    // pdfPassword and txtPassword share their text through the binding, so
                    // comparing against pdfPassword is the same as comparing the queried text.
                    // String.equals is case-sensitive, so a row matched only under a looser
                    // database comparison is still rejected here.
                    return pdfPassword.getText().equals(Password)
                            && txtUserName.getText().equals(userName);
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            //login from other databases.
        } else {

            // Normalizes the typed business name; for example, "Blue Star Traders" becomes
            // "bluestartraders", which is then looked for as the database
            // dbesalesanalyst_bluestartraders.
            String buizName = txtBusinessName.getText().replaceAll("[^a-zA-Z0-9]", "").toLowerCase();

            try (java.sql.Connection con = dbConMaria.getRootConnection(); ) {

                // Uses the root connection because it only checks whether the business's database
                // exists before any user lookup.
                ResultSet rs = dbConMaria.csExecuteQuery(con, "SHOW DATABASES WHERE `Database` = 'dbesalesanalyst_" + buizName + "';");

                if (rs.next()) {
                    isCompareLogin = true;

                    // Stays empty if no expire-project row matches the raw business name, in which
                    // case the user query below matches only users with an empty business_id.
                    String buizId = "";

                    buiz_name = buizName;
                    model.setLoginBuizName(buiz_name);

                    try (java.sql.Connection con3 = dbConMaria.getConnection()) {

                        PreparedStatement ps3 = con3.prepareStatement("SELECT * FROM tbl_expire_project WHERE business_name = ?");
                        // The lookup uses the raw typed text rather than the normalized buizName,
                        // so spacing and case must match the stored business_name.
                        ps3.setString(1, txtBusinessName.getText());
                        ResultSet rs3 = ps3.executeQuery();

                        if (rs3.next()) {
                            buizId = rs3.getString("business_name_and_id");
                        }
                    }

                    try (java.sql.Connection con1 = dbConMaria.getConnection()) {

                        PreparedStatement ps2 = con1.prepareStatement("SELECT * FROM tbl_user WHERE name = ?"
                                + " AND  password = ? and business_id = ?");
                        ps2.setString(1, txtUserName.getText());
                        ps2.setString(2, txtPassword.getText());
                        ps2.setString(3, buizId);
                        ResultSet rs2 = ps2.executeQuery();
                        if (rs2.next()) {

                            String userName = rs2.getString("name");
                            if (rs2.getInt("id") == 1) {
                                user_id = "";
                            } else {
                                user_id = rs2.getString("id");
                            }

                            buiz_id = rs2.getString("business_id");

                            user_name = userName;

                            String Password = rs2.getString("password");

                            return pdfPassword.getText().equals(Password)
                                    && txtUserName.getText().equals(userName);
                        }
                    }
                } else {

                    isCompareLogin = false;

                    alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"), hTrans.trans("buiz_name_incorrect"));

                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        return false;
    }

    private void load() {
        // Login flow: authenticate, set the business id, optionally store cookies, read the
        // language, run the expiry checks, then either reuse the open MDI stage for the same user
        // or build a new one. A failed login alerts only when a user lookup ran.
        btnLogin.setOnAction((ActionEvent event) -> {

            new SQL(model);

            if (loginAsUser()) {

                final String lang, query1;
                String language_Name = "";
                model.setBuizId(buiz_id);

                // Cookies are written only on the web build with Remember Me ticked; rememberUser
                // reads the same three keys back.
                if (Setting.WEB_RUN && cbxRememberMe.isSelected()) {

                    WebAPI webAPI = WebAPI.getWebAPI(model.getStage());

                    webAPI.setCookie("buizName", txtBusinessName.getText());
                    webAPI.setCookie("userName", txtUserName.getText());
                    webAPI.setCookie("password", txtPassword.getText());

                }

                try (java.sql.Connection con = dbCon.getConnection()) {

                    query1 = "SELECT lang FROM tbl_setting";
                    ResultSet rs1 = dbCon.csExecuteQuery(con, query1);
                    lang = "";

                    // If tbl_setting has several rows, the last one read decides the language. On
                    // desktop, either of the two literals maps to English and any other value maps
                    // to Urdu; other platforms always get English here.
                    while (rs1.next()) {

                        language_Name = rs1.getString("lang");
                        if (Setting.DESKTOP_RUN) {

                            if (language_Name.equals("English") || language_Name.equals("\u0627\u0646\u06af\u0631\u06cc\u0632\u06cc")) {
                                language_name = "English";
                            } else {
                                language_name = "Urdu";
                            }
                        } else {
                            language_name = "English";
                        }
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Runs after the language is read but before any window is opened. Its return
                // value is not used, because on every failing check it exits the JVM instead of
                // returning.
                checkExpDate();

                //Default to English on Android, or on web when no language was found.
                if (Setting.ANDROID_RUN || (Setting.WEB_RUN && language_name == null)) {
                    language_name = "English";
                }
                //Check if already login
                if (model.getLastUserId() != null && model.getLastUserId().equals(user_id)) {
                    if (model.getStageMdi() != null) {
                        // Open old stage and set MDI scene
                        model.getStageMdi().setScene(model.getMdiScene());
                        model.setBuizId(buiz_id);
                        model.setBuizName(buiz_name);
                        model.setLanguageName(language_name);
                        model.setUserId(user_id);
                        model.setUserName(user_name);
                        model.setStage(model.getStageMdi());
                        model.getStageMdi().show();
                    }
                } else {
                    model.setBuizId(buiz_id);
                    model.setBuizName(buiz_name);
                    model.setLanguageName(language_name);
                    model.setUserId(user_id);
                    model.setUserName(user_name);

                    // A different user, or the first login, gets a fresh MDI window built on the
                    // current stage after the Model has been filled.
                    hView.createMdi(model.getStage());
                }

            } else {

                System.out.println(isCompareLogin);

                // When isCompareLogin is false the business-not-found alert has already been
                // shown, so no second alert appears.
                if (isCompareLogin) {

                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid business name or incorrect password");
                    pdfPassword.clear();
                    txtUserName.requestFocus();
                }
            }
        });

        //Opens the new business registration form.
        hypBusiness.setOnAction((ActionEvent event) -> {
            // Removing the overlay first lets it be re-added on each click without a
            // duplicate-child error.
            stkRoot.getChildren().remove(pane);
            pane.setVisible(true);

            NewBusinessInsert detail = new NewBusinessInsert(model);
            stkRoot.getChildren().addAll(pane, detail.getView());

            // The registration view receives this screen's stack and overlay so it can manage them
            // itself.
            detail.root = stkRoot;
            detail.pane = pane;

            detail.btnClose.setOnAction(closeEvent -> {
                detail.pane.setVisible(false);
                detail.root.getChildren().remove(detail.getView());
                pane.setVisible(false);
                // After a saved registration the visibility check runs again, so the form switches
                // to the layout for a registered install.
                if ("Save".equals(detail.saveStatus)) {
                    hideRegisterNewBusiness();
                }
            });
        });
    }

    //Inserts English as the default language if no setting row exists.
    private void languageSettings() throws IOException, InterruptedException {

        try (java.sql.Connection con = dbCon.getConnection()) {

            new SQL(model);
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting");
            if (!rs.next()) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_setting(lang)VALUES ('English')");
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Exits the application when the clock is behind the install date, when the business row is
     * marked Expire, when its creation date is after today, or when its expiry date has passed.
     * Otherwise it stores the expiry date in the Model and returns true. With no matching business
     * row, only the install-date test applies.
     */
    private boolean checkExpDate() {
        new SQL(model);
        LocalDate date = LocalDate.now();

        // DAYS.between(today, install) is positive only when the install date is later than today.
        // For example, an install date two days ahead of today gives 2, which marks the business
        // as expired and exits.
        if (ChronoUnit.DAYS.between(date, Setting.INSTALL_DATE) > 0) {
            updateWhenExpireHsql();
            alerts.showSaveAlert("Look at Information Dialog", "Error: $001122.\nPlease Contact your service provider 0300-0000000.");
            System.exit(0);
        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {

                PreparedStatement psExp = con.prepareStatement("SELECT * FROM tbl_expire_project Where business_name_and_id=?");
                psExp.setString(1, buiz_id);
                ResultSet rs = psExp.executeQuery();

                if (rs.next()) {
                    // Goes through java.sql.Date.toString, which yields ISO yyyy-MM-dd text that
                    // LocalDate.parse accepts.
                    LocalDate expire_date = LocalDate.parse(rs.getDate("sub_domain_expire_date").toString());
                    model.setBuizExpiryDate(expire_date);
                    LocalDate dt = LocalDate.parse(rs.getDate("sub_domain_create_date").toString());
                    String status = rs.getString("status");
                    if (status.equals("Expire")) {
                        alerts.showSaveAlert("Look at Information Dialog", "Your trial software have expired.\nPlease Contact your service provider. 0300-0000000.");
                        System.exit(0);
                    } else if (ChronoUnit.DAYS.between(date, dt) > 0) {
                        updateWhenExpireHsql();
                        alerts.showSaveAlert("Look at Information Dialog", "Error: $001122.\nPlease Contact your service provider 0300-0000000.");
                        System.exit(0);
                    } else if (ChronoUnit.DAYS.between(expire_date, date) > 0) {
                        updateWhenExpireHsql();
                        alerts.showSaveAlert("Look at Information Dialog", "Your trial software have expired.\nPlease Contact your service provider 0300-0000000.");
                        System.exit(0);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
        return true;
    }

    /**
     * For each tbl_expire_project row whose business_name_and_id equals buiz_id, runs an update
     * that sets its status to Expire. That update uses its own prepared statement, whose
     * connection is closed after each run.
     */
    private void updateWhenExpireHsql() {
        new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {

            PreparedStatement psExp = con.prepareStatement("SELECT * FROM tbl_expire_project Where business_name_and_id=?");
            psExp.setString(1, buiz_id);
            ResultSet rs = psExp.executeQuery();
            while (rs.next()) {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expire_project SET status=?"
                        + "WHERE business_name_and_id=?");
                ps.setString(1, "Expire");
                ps.setString(2, buiz_id);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when a connection to the fixed URL opens without an IOException and false
     * otherwise. It only attempts the connection and reads no content.
     */
    private static boolean getInternetConnection() {

        try {
            URL url = new URL("http://www.google.com");
            URLConnection connection = url.openConnection();
            connection.connect();
            return true;

        } catch (IOException e) {

            return false;
        }
    }

    /**
     * Sets which login path is used. The web build always shows the business-name field and hides
     * the trial link. The desktop build hides the field and shows the trial link until
     * tbl_expire_project has a row, then hides both. Other builds hide both once tbl_user has a
     * row, and otherwise show the field without the link.
     */
    private void hideRegisterNewBusiness() {

        if (Setting.WEB_RUN) {

            txtBusinessName.setVisible(true);
            hypBusiness.setVisible(false);

        } else if (Setting.DESKTOP_RUN) {

            try (java.sql.Connection con = dbCon.getConnection()) {

                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM  tbl_expire_project");
                if (rs3.next()) {
                    hypBusiness.setVisible(false);
                    txtBusinessName.setVisible(false);
                } else {
                    txtBusinessName.setVisible(true);
                    txtBusinessName.setVisible(false);
                    hypBusiness.setVisible(true);
                }
                rs3.close();

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {

            try (java.sql.Connection con = dbCon.getConnection()) {

                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM  tbl_user");
                if (rs3.next()) {
                    hypBusiness.setVisible(false);
                    txtBusinessName.setVisible(false);
                } else {
                    txtBusinessName.setVisible(true);
                    hypBusiness.setVisible(false);
                }
                rs3.close();

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Copies one business record from MariaDB into the local tbl_expire_project, matched on the
     * raw typed business name. It then copies one user row for buiz_id into the local tbl_user.
     * Only the first matching row of each query is copied, and the positional VALUES lists depend
     * on the local tables' column order.
     */
    private void dataSync() {

        try (java.sql.Connection con = dbConMaria.getConnection()) {

            PreparedStatement psBuiz = con.prepareStatement("SELECT * FROM tbl_expire_project WHERE business_name = ?");
            psBuiz.setString(1, txtBusinessName.getText());
            ResultSet rs = psBuiz.executeQuery();
            if (rs.next()) {

                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_expire_project VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
                ps.setInt(1, rs.getInt("id"));
                ps.setString(2, rs.getString("email"));
                ps.setString(3, rs.getString("phone_no"));
                ps.setString(4, rs.getString("address"));
                ps.setString(5, rs.getString("country"));
                ps.setString(6, rs.getString("business_reg"));
                ps.setString(7, rs.getString("business_ntn"));
                ps.setString(8, rs.getString("business_category"));
                ps.setString(9, rs.getString("sub_domain_create_date"));
                ps.setString(10, rs.getString("sub_domain_expire_date"));
                ps.setString(11, rs.getString("status"));
                ps.setString(12, rs.getString("business_name"));
                ps.setString(13, rs.getString("business_name_and_id"));
                ps.executeUpdate();
                ps.getConnection().close();

            }
            // The user query is keyed on the field buiz_id, so it must already hold the business
            // id from a prior lookup when this runs.
            try (java.sql.Connection con1 = dbConMaria.getConnection()) {

                PreparedStatement psUser = con1.prepareStatement("SELECT * FROM tbl_user WHERE business_id = ?");
                psUser.setString(1, buiz_id);
                ResultSet rs1 = psUser.executeQuery();
                if (rs1.next()) {
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_user VALUES(?,?,?,?,?)");
                    ps.setInt(1, rs1.getInt("id"));
                    ps.setString(2, rs1.getString("name"));
                    ps.setString(3, rs1.getString("password"));
                    ps.setString(4, rs1.getString("role"));
                    ps.setString(5, rs1.getString("business_id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deferred to the JavaFX thread because it edits controls and fires the button. The stored
     * cookie values fill the three fields, and login is attempted automatically only when all
     * three cookies are present.
     */
    public void rememberUser() {

        Platform.runLater(() -> {
            WebAPI webAPI = WebAPI.getWebAPI(model.getStage());

            txtBusinessName.setText((String) webAPI.getCookies().get("buizName"));
            txtUserName.setText((String) webAPI.getCookies().get("userName"));
            txtPassword.setText((String) webAPI.getCookies().get("password"));

            if (webAPI.getCookies().get("buizName") != null
                    && webAPI.getCookies().get("userName") != null
                    && webAPI.getCookies().get("password") != null) {

                btnLogin.fire();
            }
        });

    }

}
