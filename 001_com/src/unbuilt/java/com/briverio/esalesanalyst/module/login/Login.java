/*
 * Builds a login screen, signs a user in, then passes the session values to the shared model and
 * opens the main MDI window. The constructor creates the database and view helpers and then builds
 * the UI, which wires the login button and finally decides whether the business-name field or the
 * trial link is shown. Pressing Login runs loginAsUser, which uses the local connection when the
 * business-name field is hidden and the MariaDB server when it is visible, and stores the matched
 * business and user ids in fields. The button handler then reads the language, runs the expiry
 * check, which may end the process, and copies those fields into the model.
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
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

public class Login {

    /**
     * Root of the screen. initUI adds the main layout to it, and the trial-link handler stacks the
     * dimming pane and the registration view on top, so the order of its children decides what
     * covers what.
     */
    private final StackPane stkRoot;

    private ScrollPane scrollMain;
    private TextField txtBusinessName;
    private TextField txtUserName;
    private PasswordField pdfPassword;
    private TextField txtPassword;
    private CheckBox chkCheckBox;
    private HBox hbxPassShow;
    private HBox hbxRememberMe;
    private JFXCheckBox cbxRememberMe;
    private Button btnLogin;
    private HBox hbxBusiness;
    public Hyperlink hypBusiness;
    /**
     * Semi-transparent overlay, hidden until the trial link is used; it dims the login form while
     * the registration view sits above it.
     */
    private Pane pane;

    private Label lblHeader;

    private String language_name;
    /**
     * buiz_id, buiz_name, user_id and user_name are set by loginAsUser on a match and read by the
     * login button handler, checkExpDate and updateWhenExpireHsql. They keep the last matched
     * row's values until the next attempt overwrites them.
     */
    private String buiz_id;
    private String buiz_name;
    private String user_id;
    private String user_name;
    /**
     * True once a lookup gets past the business check, and false when the named business database
     * is not found. The login button's failure branch uses it to show an error only when
     * loginAsUser has not already shown one.
     */
    private boolean isCompareLogin;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    private ConnectionMaria dbConMaria;

    /**
     * The helpers are created before initUI because initUI calls load and hideRegisterNewBusiness,
     * which need dbCon and the alert and translation helpers.
     */
    public Login(Model m) {
        model = m;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        dbConMaria = new ConnectionMaria(model);
        stkRoot = new StackPane();

        initUI(stkRoot);
    }

    /**
     * Builds every control and lays them out, either once for desktop or through orientation
     * callbacks. It then wires the handlers through load, sets field visibility through
     * hideRegisterNewBusiness, and finally wraps the given root in scrollMain, which getView
     * returns.
     */
    private void initUI(StackPane view) {
        view.setPrefSize(800, 450);
        view.setStyle("-fx-background-color: #DBE0E7");

        view.getStylesheets().addAll(Css.getLoginCss());

        scrollMain = new ScrollPane();
        pane = new Pane();
        // Black at 30% opacity, so the login form shows through faintly while the registration
        // view is open.
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        pane.setVisible(false);

        final HBox hbxMain = new HBox(10);
        hbxMain.setPadding(new Insets(10));

        lblHeader = new Label("Input Login Details");

        final VBox vbxLeft = new VBox(2);
        vbxLeft.setAlignment(Pos.TOP_CENTER);
        HBox.setHgrow(vbxLeft, Priority.ALWAYS);

        Label lblWelcome = new Label("Welcome to");
        lblWelcome.setStyle("-fx-font-size: 18; -fx-font-weight: bold; -fx-text-fill: #919382");

        Label lblDistrib = new Label("eSales Analyst");
        lblDistrib.setStyle("-fx-font-size: 28; -fx-font-weight: bold; -fx-text-fill: #919382");

        final HBox hbxPoweredBy = new HBox(5);
        hbxPoweredBy.setAlignment(Pos.CENTER);

        Label lblPowered = new Label("Powered By:");
        lblPowered.setStyle("-fx-font-family: System; -fx-text-fill: black");

        HBox hbxLogo = new HBox();
        hbxLogo.getStyleClass().add("Logo");
        hbxLogo.setPrefSize(20, 20);
        hbxLogo.setMinSize(20, 20);
        hbxLogo.setMaxSize(20, 20);

        HBox img_setimg = new HBox();
        img_setimg.getStyleClass().add("LoginImage");
        img_setimg.setPrefWidth(80);
        img_setimg.setPrefHeight(320);

        Label lblCompany = new Label("Sample Company");
        lblCompany.setStyle("-fx-font-family: System; -fx-text-fill: black");

        Label lblInfo = new Label("For further info: info@vendor.example or 000-0000000");
        lblInfo.setStyle("-fx-font-family: System; -fx-text-fill: black");

        final VBox vbxRight = new VBox(10);

        txtUserName = new TextField();
        txtUserName.setPromptText("User Name");
        txtUserName.setStyle("-fx-font-size: 16; -fx-font-weight: bold; -fx-text-fill: white; -fx-background-color: transparent; -fx-prompt-text-fill: #323232; -fx-border-color: red; -fx-border-width: 0 0 1 0;");

        txtBusinessName = new TextField();
        txtBusinessName.setPromptText("Bussiness Name");
        txtBusinessName.setStyle("-fx-font-size: 16; -fx-font-weight: bold; -fx-text-fill: white; -fx-background-color: transparent; -fx-prompt-text-fill: #323232; -fx-border-color: red; -fx-border-width: 0 0 1 0;");

        txtPassword = new TextField();
        txtPassword.setPromptText("Password");
        txtPassword.setStyle("-fx-border-color: red; -fx-border-width: 0 0 1 0; -fx-font-size: 16; -fx-font-weight: bold; -fx-text-fill: white; -fx-background-color: transparent; -fx-prompt-text-fill: #323232");

        pdfPassword = new PasswordField();
        pdfPassword.setPromptText("Password");
        pdfPassword.setStyle("-fx-border-color: red; -fx-border-width: 0 0 1 0; -fx-font-size: 16; -fx-font-weight: bold; -fx-text-fill: white; -fx-background-color: transparent; -fx-prompt-text-fill: #323232");
        // The negative right padding lets the show-password check box, pulled left by a negative
        // margin below, sit over the right end of the field instead of beside it.
        pdfPassword.setPadding(new Insets(0, -30, 0, 0));
        pdfPassword.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(pdfPassword, Priority.ALWAYS);

        chkCheckBox = new CheckBox();
        chkCheckBox.setStyle("-fx-background-image: url(res/icon/PasswordHight.png); -fx-background-size: 25 17");
        chkCheckBox.setFocusTraversable(Boolean.FALSE);
        chkCheckBox.getStyleClass().add("check-box1");

        // A -25 left margin draws the eye icon back over the last 25 pixels of whichever password
        // field is showing.
        HBox.setMargin(chkCheckBox, new Insets(2, 0, 0, -25));

        btnLogin = new Button("Login");
        btnLogin.setStyle("-fx-font-size: 16; -fx-font-weight: bold; -fx-text-fill: white");
        btnLogin.setPrefHeight(40);
        btnLogin.setPrefWidth(100);

        hbxRememberMe = new HBox();

        cbxRememberMe = new JFXCheckBox("Remember Me");

        hypBusiness = new Hyperlink("Want 15 days trial? Click here");
        hypBusiness.setStyle("-fx-font-size: 15; -fx-text-fill: white");

        // RIGHT
        vbxRight.setAlignment(Pos.CENTER);
        vbxRight.setStyle("-fx-background-color: #44BAD6");
        vbxRight.setPrefSize(280, 280);
        vbxRight.setPadding(new Insets(10));

        txtUserName.setPadding(new Insets(0, 0, 0, 0));
        txtBusinessName.setPadding(new Insets(0, 0, 0, 0));

        txtPassword.setPadding(new Insets(0, -30, 0, 0));
        // These direct calls come before the bindings below. Once managed and visible are bound,
        // setting them directly throws a RuntimeException, so later code must toggle the check box
        // instead.
        txtPassword.setManaged(false);
        txtPassword.setVisible(false);

        // the plain text field and the password field take turns, driven by the show-password check box
        txtPassword.managedProperty().bind(chkCheckBox.selectedProperty());
        txtPassword.visibleProperty().bind(chkCheckBox.selectedProperty());

        // Both password fields share one text value, so either can be read; typing "abc" in the
        // masked field makes txtPassword return "abc" too.
        txtPassword.textProperty().bindBidirectional(pdfPassword.textProperty());
        txtPassword.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(txtPassword, Priority.ALWAYS);

        // The negated bindings make exactly one of the two password fields visible and managed at
        // any moment: the plain one while the box is checked, the masked one otherwise.
        pdfPassword.managedProperty().bind(chkCheckBox.selectedProperty().not());
        pdfPassword.visibleProperty().bind(chkCheckBox.selectedProperty().not());

        // KEY PRESSED EVENT
        txtUserName.addEventHandler(KeyEvent.KEY_PRESSED, ev -> {

            // Enter in the user-name field acts like pressing Login, so the form can be submitted
            // from either of these fields.
            if (ev.getCode() == KeyCode.ENTER) {
                btnLogin.fire();
            }
        });

        pdfPassword.addEventHandler(KeyEvent.KEY_PRESSED, ev -> {
            if (ev.getCode() == KeyCode.ENTER) {
                btnLogin.fire();
                // Consuming the event stops Enter from reaching handlers further up the scene
                // graph after the login has been fired.
                ev.consume();
            }
        });
        // KEY PRESSED EVENT END
        btnLogin.setOnMouseClicked((MouseEvent e) -> {
            // The gradient set on click stays as the button's style from then on.
            btnLogin.setStyle("-fx-background-color: linear-gradient( #BEF300 45%, #8FD800 55%)");
        });

        lblHeader.setMinHeight(Double.NEGATIVE_INFINITY);
        hbxPassShow = new HBox();
        hbxPassShow.setPrefWidth(1000);
        hbxBusiness = new HBox();
        hbxBusiness.setAlignment(Pos.CENTER);
        hbxRememberMe.setVisible(false);
        // Binding managed to visible makes the hidden remember-me row take no layout space. It is
        // shown only for web runs, the only mode in which load writes the remember-me cookies.
        hbxRememberMe.managedProperty().bind(hbxRememberMe.visibleProperty());
        if (Setting.WEB_RUN) {
            hbxRememberMe.setVisible(true);
        }
        hbxBusiness.getChildren().add(hypBusiness);
        hbxPassShow.getChildren().addAll(pdfPassword, txtPassword, chkCheckBox);
        hbxRememberMe.getChildren().add(cbxRememberMe);

        vbxRight.getChildren().addAll(lblHeader, txtBusinessName, txtUserName, hbxPassShow, hbxRememberMe, btnLogin, hbxBusiness);
        hbxPoweredBy.getChildren().addAll(lblPowered, hbxLogo, lblCompany);

        // Desktop gets a fixed two-column layout built once. Other platforms rebuild the layout in
        // the orientation callbacks, which can run many times.
        if (Setting.DESKTOP_RUN) {
            lblHeader.setStyle("-fx-font-size: 28; -fx-font-weight: bold; -fx-text-fill: white; -fx-background-color: transparent");
            vbxLeft.getChildren().addAll(lblWelcome, lblDistrib, img_setimg, hbxPoweredBy, lblInfo);
            hbxMain.getChildren().addAll(vbxLeft, vbxRight);
        } else {
            // Each callback clears vbxLeft and hbxMain before re-adding the nodes, because JavaFX
            // refuses to add the same node twice to one parent and the callbacks can fire
            // repeatedly. This first callback lays the branding column and the form side by side.
            PlatformSpecific.runOnOrientationChanged(() -> {
                lblHeader.setStyle("-fx-font-size: 26; -fx-font-weight: bold; -fx-text-fill: white; -fx-background-color: transparent");
                vbxLeft.getChildren().clear();
                hbxMain.getChildren().clear();
                vbxRight.setAlignment(Pos.CENTER);
                vbxRight.setStyle("-fx-background-color: #44BAD6");
                vbxRight.setPrefSize(280, 280);
                vbxRight.setPadding(new Insets(10));
                img_setimg.setMinSize(280, 50);
                vbxLeft.getChildren().addAll(lblWelcome, lblDistrib, img_setimg, hbxPoweredBy, lblInfo);
                hbxMain.getChildren().addAll(vbxLeft, vbxRight);
            }, () -> {
                lblHeader.setStyle("-fx-font-size: 28; -fx-font-weight: bold; -fx-text-fill: white; -fx-background-color: transparent");
                vbxLeft.getChildren().clear();
                hbxMain.getChildren().clear();

                lblDistrib.setWrapText(true);
                lblDistrib.setTextAlignment(TextAlignment.CENTER);
                lblHeader.setWrapText(true);
                lblHeader.setTextAlignment(TextAlignment.CENTER);

                hypBusiness.setWrapText(true);
                hypBusiness.setTextAlignment(TextAlignment.CENTER);
                lblPowered.setWrapText(true);
                lblPowered.setMinWidth(40);
                lblPowered.setTextAlignment(TextAlignment.CENTER);
                lblCompany.setWrapText(true);
                lblCompany.setMinWidth(51);
                lblCompany.setTextAlignment(TextAlignment.CENTER);
                lblInfo.setWrapText(true);
                lblInfo.setTextAlignment(TextAlignment.CENTER);

                vbxRight.setStyle("-fx-background-color: transparent");
                lblInfo.setStyle("-fx-font-family: System; -fx-text-fill: black;-fx-font-size: 10;");
                lblPowered.setStyle("-fx-font-family: System; -fx-text-fill: black;-fx-font-size: 10;");
                lblCompany.setStyle("-fx-font-family: System; -fx-text-fill: black;-fx-font-size: 10;");

                VBox vbox = new VBox();
                vbox.setStyle("-fx-background-color:#44BAD6;-fx-opacity:0.90");
                vbox.setPrefSize(300, 300);
                VBox.setVgrow(vbox, Priority.ALWAYS);
                VBox vbox1 = new VBox();
                StackPane stakpan1 = new StackPane();
                stakpan1.setStyle("-fx-background-image:url(res/image/LoginImage.jpg); "
                        + "-fx-background-repeat:no-repeat;"
                        + "-fx-background-size:cover;"
                        + "fx-background-position: center;");
                vbox.setPrefSize(250, 250);
                vbox1.setMaxSize(300, 300);
                stakpan1.setAlignment(Pos.CENTER);
                // A StackPane draws its children back to front, so vbxRight with the fields is
                // drawn above the blue box and the image.
                stakpan1.getChildren().addAll(vbox1, vbox, vbxRight);

                vbxLeft.getChildren().addAll(lblWelcome, lblDistrib, stakpan1, hbxPoweredBy, lblInfo);
                hbxMain.getChildren().addAll(vbxLeft);
            });
        }

        // With managed tied to visible, hiding the business-name field also frees its space.
        // loginAsUser treats that hidden state as the signal to log in against the local database.
        txtBusinessName.managedProperty().bind(txtBusinessName.visibleProperty());

        // load attaches the button and link handlers. hideRegisterNewBusiness then queries the
        // local database to choose which of the business field and the trial link to show.
        load();
        hideRegisterNewBusiness();

        view.getChildren().addAll(hbxMain);
        scrollMain.setContent(view);
        scrollMain.setStyle("-fx-background:#DBE0E7;");
        scrollMain.setFitToWidth(true);
        scrollMain.setFitToHeight(true);
        scrollMain.getStylesheets().add(Css.getScrollPan());

    }

    public ScrollPane getView() {
        return scrollMain;
    }

    /**
     * Returns true only when a user row matches both typed values, and the path depends on whether
     * the business-name field is visible. When it is hidden, one query runs on the local
     * connection. When it is visible, the business name is normalised, the server is checked for
     * that business's database, the business id is looked up, and then the user is looked up
     * within that business. On a match it sets the user and business fields and the model's login
     * business name.
     */
    private boolean loginAsUser() {

        if (!txtBusinessName.isVisible()) {
            try (java.sql.Connection con = dbCon.getConnection();) {
                // Set before the query so that a wrong user or password still leads the caller to
                // show its invalid-login alert.
                isCompareLogin = true;
                PreparedStatement psUser = con.prepareStatement("SELECT * FROM tbl_user "
                        + "WHERE name = ? "
                        + "AND  password = ?");
                psUser.setString(1, txtUserName.getText());
                psUser.setString(2, txtPassword.getText());
                ResultSet rs = psUser.executeQuery();
                if (rs.next()) {
                    String userName = rs.getString("name");
                    // A row with id 1 is stored as an empty user id; any other id is kept as its
                    // text.
                    if (rs.getInt("id") == 1) {
                        user_id = "";
                    } else {
                        user_id = rs.getString("id");
                    }
                    user_name = userName;
                    buiz_id = rs.getString("business_id");
                    try (java.sql.Connection con1 = dbCon.getConnection();) {
                        // The business row is found by the user's business_id. Its name is reduced
                        // to lower-case letters and digits, so "Star Traders-2" becomes
                        // "startraders2".
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_expire_project WHERE business_name_and_id = '" + rs.getString("business_id") + "'");

                        if (rs1.next()) {
                            buiz_name = rs1.getString("business_name")
                                    .replaceAll("[^a-zA-Z0-9]", "")
                                    .toLowerCase();
                            model.setLoginBuizName(buiz_name);
                        }
                    }
                    String Password = rs.getString("password");
                    // Java's equals is case-sensitive, so this second check needs the stored name
                    // and password to equal the typed text character for character, whatever
                    // comparison the query itself applied.
                    if (pdfPassword.getText().equals(Password) && txtUserName.getText().equals(userName)) {
                        return true;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Uses the same normalisation as the local branch: "My Shop 1" gives "myshop1", so the
            // query below looks for a database named dbesalesanalyst_myshop1.
            String buizName = txtBusinessName.getText().replaceAll("[^a-zA-Z0-9]", "").toLowerCase();

            try (java.sql.Connection con = dbConMaria.getRootConnection();) {

                // Runs on the root connection because it reads the server's list of databases; no
                // row means no database of that name exists there.
                ResultSet rs = dbConMaria.csExecuteQuery(con, "SHOW DATABASES WHERE `Database` = 'dbesalesanalyst_" + buizName + "';");

                if (rs.next()) {
                    isCompareLogin = true;
                    buiz_name = buizName;
                    model.setLoginBuizName(buiz_name);

                    // The business row is matched on the raw typed name, not the normalised one.
                    // If nothing matches, this stays empty and the user query below filters on an
                    // empty business id.
                    String buizId = "";
                    try (java.sql.Connection con3 = dbConMaria.getConnection();) {
                        PreparedStatement psBuiz = con3.prepareStatement("SELECT * FROM tbl_expire_project "
                                + "WHERE business_name = ?");
                        psBuiz.setString(1, txtBusinessName.getText());
                        ResultSet rs3 = psBuiz.executeQuery();

                        if (rs3.next()) {
                            buizId = rs3.getString("business_name_and_id");
                        }
                    }
                    try (java.sql.Connection con1 = dbConMaria.getConnection();) {
                        PreparedStatement psUser = con1.prepareStatement("SELECT * FROM tbl_user "
                                + "WHERE name = ? "
                                + "AND  password = ? "
                                + "and business_id = ?");
                        psUser.setString(1, txtUserName.getText());
                        psUser.setString(2, txtPassword.getText());
                        psUser.setString(3, buizId);
                        ResultSet rs2 = psUser.executeQuery();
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
                            if (pdfPassword.getText().equals(Password) && txtUserName.getText().equals(userName)) {
                                return true;
                            }
                        }
                    }
                } else {
                    // The alert is shown here, and the false flag stops the login button from
                    // showing a second one.
                    isCompareLogin = false;
                    alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"),
                            hTrans.trans("buiz_name_incorrect"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Reached both when nothing matched and after a logged SQLException.
        return false;
    }

    /**
     * Wires the login button and the trial link; initUI calls this once.
     */
    private void load() {
        btnLogin.setOnAction(event -> {
            new SQL(model);
            // On success the steps run in this order: remember-me cookies on web, the language
            // lookup, the expiry check (which may exit the process), and then either reuse of the
            // existing MDI stage or creation of a new one.
            if (loginAsUser()) {
                String language_Name = "";
                model.setBuizId(buiz_id);
                if (Setting.WEB_RUN) {
                    if (cbxRememberMe.isSelected()) {
                        final WebAPI webAPI = WebAPI.getWebAPI(model.getStage());
                        webAPI.setCookie("buizName", txtBusinessName.getText());
                        webAPI.setCookie("userName", txtUserName.getText());
                        webAPI.setCookie("password", txtPassword.getText());
                    }
                }
                try (java.sql.Connection con = dbCon.getConnection();) {

                    String query1 = "SELECT lang FROM tbl_setting";
                    ResultSet rs1 = dbCon.csExecuteQuery(con, query1);
                    String lang = "";
                    // If tbl_setting has several rows, the last one wins. If it has none,
                    // language_name keeps its earlier value, which is null on the first login.
                    while (rs1.next()) {
                        lang = rs1.getString("lang");
                        if (Setting.DESKTOP_RUN) {
                            // On desktop, either of the two spellings checked here maps to
                            // "English" and anything else to "Urdu"; other platforms always get
                            // "English".
                            if (lang.equals("English") || lang.equals("انگریزی")) {
                                language_name = "English";
                            } else {
                                language_name = "Urdu";
                            }
                        } else {
                            language_name = "English";
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // checkExpDate calls System.exit when the install date, the trial status or the
                // expiry date fails, so nothing below runs for an expired business.
                checkExpDate();
                // && binds tighter than ||, so this reads ANDROID_RUN || (WEB_RUN && language_name
                // == null). Android always ends in English, and web does only when no setting row
                // set a language.
                if (Setting.ANDROID_RUN || Setting.WEB_RUN && language_name == null) {
                    language_name = "English";
                }

                // When the last user id equals this one and an MDI stage exists, that stage is
                // shown again with the model refreshed instead of building a new one. If no MDI
                // stage exists, this branch shows nothing.
                if (model.getLastUserId() != null && model.getLastUserId().equals(user_id)) {
                    if (model.getStageMdi() != null) {
                        if (!Setting.DESKTOP_RUN) {
                            model.getStageMdi().setScene(model.getMdiScene());
                        }
                        model.setBuizId(buiz_id);
                        model.setBuizName(buiz_name);
                        model.setLanguageName(language_name);
                        model.setUserId(user_id);
                        model.setUserName(user_name);
                        model.setStage(model.getStageMdi());
                        model.getStageMdi().show();
                    }
                } else {

                    // A different user, or the first login, gets a new MDI built on the current
                    // stage after the model holds the new session values.
                    model.setBuizId(buiz_id);
                    model.setBuizName(buiz_name);
                    model.setLanguageName(language_name);
                    model.setUserId(user_id);
                    model.setUserName(user_name);
                    hView.createMdi(model.getStage());
                }
            } else {
                System.out.println(isCompareLogin);
                // Alerts only when loginAsUser got past the business check. Clearing the masked
                // field also clears txtPassword through the binding.
                if (isCompareLogin) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid business name or incorrect password");
                    pdfPassword.clear();
                    txtUserName.requestFocus();
                }
            }
        });
        btnLogin.setFocusTraversable(true);

        hypBusiness.setOnAction(event -> {

            // Removing the overlay first keeps the add below from putting it in the children list
            // twice, which JavaFX rejects. The registration view is added after it, so it is drawn
            // above the dimmed form.
            stkRoot.getChildren().remove(pane);
            pane.setVisible(true);
            NewBusinessInsert detail = new NewBusinessInsert(model);
            stkRoot.getChildren().addAll(pane, detail.getView());

            // The registration view is given the root and the overlay so that its own code can
            // reach them.
            detail.root = stkRoot;
            detail.pane = pane;

            detail.btnClose.setOnAction(closeEvent -> {
                detail.pane.setVisible(false);
                detail.root.getChildren().remove(detail.getView());
                pane.setVisible(false);
                // After a save, hideRegisterNewBusiness re-reads the local database to decide
                // which field or link to show.
                if ("Save".equals(detail.saveStatus)) {
                    hideRegisterNewBusiness();
                }
            });
        });
    }

    /**
     * Makes sure tbl_setting has a row. When the table is empty, it inserts one with the next id
     * from getIncId and language English; an existing row is left unchanged.
     */
    private void languageSettings() throws IOException, InterruptedException {
        try (java.sql.Connection con = dbCon.getConnection();) {
            SQL sql = new SQL(model);
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting");
            if (!rs.next()) {
                int settingId = sql.getIncId("tbl_setting");
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_setting(id, lang)"
                        + "VALUES (?, 'English')");
                ps.setInt(1, settingId);
                ps.executeUpdate();
                // This statement comes from dbCon.prepareStatement rather than the
                // try-with-resources connection, so its connection is closed here explicitly.
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Ends the process in four cases: the install date is in the future, the business row is
     * marked "Expire", its creation date is in the future, or today is past its expiry date. The
     * first, third and fourth also mark the row expired. Otherwise it returns true. With no row
     * for buiz_id, only the install-date check applies.
     */
    private boolean checkExpDate() {
        new SQL(model);
        LocalDate date = LocalDate.now();
        // between(today, INSTALL_DATE) is positive only when INSTALL_DATE is after today. An
        // install date two days ahead gives 2 and exits; today gives 0 and passes.
        if (ChronoUnit.DAYS.between(date, Setting.INSTALL_DATE) > 0) {
            updateWhenExpireHsql();
            alerts.showSaveAlert("Look at Information Dialog", "Error: $001122.\nPlease Contact your service provider 000-0000000.");
            System.exit(0);
        } else {
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_expire_project Where business_name_and_id='" + buiz_id + "'");

                if (rs.next()) {
                    LocalDate expire_date = LocalDate.parse(rs.getDate("sub_domain_expire_date").toString());
                    LocalDate dt = LocalDate.parse(rs.getDate("sub_domain_create_date").toString());
                    String status = rs.getString("status");

                    if (status.equals("Expire")) {
                        alerts.showSaveAlert("Look at Information Dialog", "Your trial software have expired.\nPlease Contact your service provider. 000-0000000.");
                        System.exit(0);
                    } else {
                        if (ChronoUnit.DAYS.between(date, dt) > 0) {
                            updateWhenExpireHsql();
                            alerts.showSaveAlert("Look at Information Dialog", "Error: $001122.\nPlease Contact your service provider 000-0000000.");
                            System.exit(0);
                        } else {
                            // between(expire_date, today) is positive only after the expiry day,
                            // so the expiry day itself still passes; one day past it gives 1 and
                            // exits.
                            if (ChronoUnit.DAYS.between(expire_date, date) > 0) {
                                updateWhenExpireHsql();
                                alerts.showSaveAlert("Look at Information Dialog", "Your trial software have expired.\nPlease Contact your service provider 000-0000000.");
                                System.exit(0);
                            }
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return true;
    }

    /**
     * Sets status to "Expire" for the business in buiz_id. The update runs once per matching row,
     * each time on a statement whose connection is closed afterwards.
     */
    private void updateWhenExpireHsql() {
        new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection();) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_expire_project Where business_name_and_id='" + buiz_id + "'");

            while (rs.next()) {

                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expire_project SET status=?"
                        + "WHERE business_name_and_id='" + buiz_id + "'");

                ps.setString(1, "Expire");

                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when opening a connection to a public web address succeeds, and false when that
     * throws an IOException.
     */
    private static boolean getInternetConnection() {
        boolean is_internet = true;
        try {
            URL url = new URL("http://www.google.com");
            URLConnection connection = url.openConnection();
            connection.connect();
        } catch (IOException e) {
            is_internet = false;
        }
        return is_internet;
    }

    /**
     * Chooses which login mode the screen offers. On web, the business name is shown and the trial
     * link hidden. Elsewhere, any row in the local tbl_expire_project hides both, so login runs
     * locally; an empty table shows the trial link on desktop and the business-name field on other
     * platforms.
     */
    private void hideRegisterNewBusiness() {
        if (Setting.WEB_RUN) {
            txtBusinessName.setVisible(true);
            hypBusiness.setVisible(false);
        } else {
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM  tbl_expire_project");
                if (rs3.next()) {
                    hypBusiness.setVisible(false);
                    txtBusinessName.setVisible(false);
                } else {
                    // On desktop the field is then hidden again at once; only the last call's
                    // value takes effect.
                    txtBusinessName.setVisible(true);
                    if (Setting.DESKTOP_RUN) {
                        txtBusinessName.setVisible(false);
                        hypBusiness.setVisible(true);
                    } else {
                        hypBusiness.setVisible(false);
                    }
                }
                rs3.close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Copies the first server business row matching the typed name into the local
     * tbl_expire_project, then the first server user row for buiz_id into the local tbl_user. Both
     * inserts set values by position, so the 13 and 5 parameters must follow the column order of
     * the local tables.
     */
    private void dataSync() {
        try (java.sql.Connection con = dbConMaria.getConnection();) {
            PreparedStatement psBuiz = con.prepareStatement("SELECT * FROM tbl_expire_project "
                    + "WHERE business_name = ?");
            psBuiz.setString(1, txtBusinessName.getText());
            ResultSet rs = psBuiz.executeQuery();
            if (rs.next()) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO "
                        + "tbl_expire_project VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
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

            try (java.sql.Connection con1 = dbConMaria.getConnection();) {

                // Filters on the text in buiz_id, which a login lookup must have set beforehand.
                ResultSet rs1 = dbConMaria.csExecuteQuery(con1, "SELECT * FROM tbl_user WHERE business_id = '" + buiz_id + "'");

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
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs on the FX thread through runLater and fills all three fields from stored cookies. It
     * fires the login button only when all three cookies exist.
     */
    public void rememberUser() {
        Platform.runLater(() -> {
            final WebAPI webAPI = WebAPI.getWebAPI(model.getStage());
            txtBusinessName.setText(webAPI.getCookies().get("buizName"));
            txtUserName.setText(webAPI.getCookies().get("userName"));
            // Writing txtPassword also fills pdfPassword through the bidirectional binding, which
            // the equality check in loginAsUser reads.
            txtPassword.setText(webAPI.getCookies().get("password"));

            if (webAPI.getCookies().get("buizName") != null
                    && webAPI.getCookies().get("userName") != null
                    && webAPI.getCookies().get("password") != null) {
                btnLogin.fire();
            }
        });
    }
}
