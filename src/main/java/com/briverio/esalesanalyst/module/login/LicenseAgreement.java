/*
 * Builds a license-agreement popup with a header and close button, an instruction label, a
 * scrollable view of the bundled EULA.html resource, and a footer with Save, Disagree and Agree
 * buttons. The constructor calls initUI, which assembles the node tree and then calls load. load
 * attaches the button handlers and keyboard shortcuts. The same classpath resource is read through
 * readAllBytes in two places: once to display it and again on each Save. When Setting.WEB_RUN is
 * set, the HTML is shown in an HTMLView and Save triggers a browser download through injected
 * JavaScript. Otherwise a JavaFX WebView shows it and Save writes the bytes to a file chosen in a
 * FileChooser.
 */
package com.briverio.esalesanalyst.module.login;

import com.google.gson.Gson;
import com.jfoenix.controls.JFXButton;
import com.dalnodor.webapi.HTMLView;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;

public class LicenseAgreement {

    /**
     * Root node created in the constructor and returned by getView; initUI's parameter of the same
     * name is this same object.
     */
    public StackPane view;
    public Label lblHeader;
    public JFXButton btnClose;
    public JFXButton btnDisagree;
    public JFXButton btnAgree;
    public JFXButton btnSave;
    public StackPane root;
    public Pane pane;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Fields are assigned before initUI runs because load, called at the end of initUI, builds
     * handlers that use alerts and model.
     */
    public LicenseAgreement(Model model) {

        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);

        // The assignment inside the argument stores the new StackPane in the field and hands it to
        // initUI in one step.
        initUI(this.view = new StackPane());
    }

    private void initUI(StackPane view) {

        view.getStylesheets().add("assets/css/Style.css");
        view.getStylesheets().add("assets/css/Maincss.css");
        view.getStyleClass().add("form-root");
        view.setStyle("-fx-background-color:transparent; -fx-padding: 10;");
        {
            VBox vbxMain = new VBox();
            vbxMain.getStyleClass().add("view");
            vbxMain.getStyleClass().add("popup-form");
            {
                VBox vbxContent = new VBox();
                vbxContent.getStyleClass().add("Contentradius");
                vbxContent.getStyleClass().add("component-spacing");
                vbxContent.getStyleClass().add("content-700");
                {
                    {
                        HBox hbxHeader = new HBox();
                        hbxHeader.getStyleClass().add("header");
                        {
                            this.lblHeader = new Label("End User License Agreement (EULA) – eSales Analyst");
                            lblHeader.getStyleClass().add("lblHeader");

                            HBox hbxRight = new HBox();
                            hbxRight.getStyleClass().add("hbxRight");
                            // hbxRight takes all header width left over by the title; where the
                            // close button sits inside it depends on the hbxRight style class.
                            HBox.setHgrow(hbxRight, Priority.ALWAYS);
                            {
                                this.btnClose = new JFXButton();
                                // The button has no text, only an empty styled HBox as graphic, so
                                // the 35x35 minimum keeps it from collapsing to nothing.
                                btnClose.setMinSize(35, 35);
                                btnClose.getStyleClass().add("btnCancel");
                                {
                                    HBox hbxImage = new HBox();
                                    hbxImage.getStyleClass().add("ImgClose");
                                    btnClose.setGraphic(hbxImage);
                                }
                                hbxRight.getChildren().add(this.btnClose);
                            }
                            hbxHeader.getChildren().addAll(this.lblHeader, hbxRight);
                        }
                        {
                            // The word Agree is written with Unicode bold letters so it shows bold
                            // inside a plain Label.
                            Label lblMainText = new Label("You must agree to the EULA below to use eSales Analyst.\n" +
                                    "By clicking 𝗔𝗴𝗿𝗲𝗲, you confirm that you have read, understood, and accepted all terms of this software license agreement.");
                            lblMainText.setWrapText(true);
                            // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the wrapped label can
                            // never be squeezed shorter than its text in the VBox.
                            lblMainText.setMinHeight(Double.NEGATIVE_INFINITY);
                            {
                                StackPane stkBorder = new StackPane();
                                stkBorder.setStyle("-fx-padding: 15; -fx-background-color: #f5f5f5;");
                                // Extra vertical space in vbxContent goes to this box, so the
                                // document area grows with the popup while header, label and
                                // footer keep their heights.
                                VBox.setVgrow(stkBorder, Priority.ALWAYS);
                                {
                                    // The web runtime gets an HTMLView; the desktop and mobile
                                    // path uses a JavaFX WebView. Both show the same resource.
                                    if (Setting.WEB_RUN) {
                                        String rawHtml;

                                        // The leading slash resolves the path from the classpath
                                        // root; a missing resource gives a null stream and the
                                        // placeholder heading instead.
                                        try (InputStream is = getClass().getResourceAsStream("/jpro/html/EULA.html")) {
                                            rawHtml = (is != null)
                                                    ? new String(readAllBytes(is), StandardCharsets.UTF_8)
                                                    : "<h2>Agreement file not found.</h2>";
                                        } catch (Exception e) {
                                            rawHtml = "<h2>Error loading agreement file.</h2>";
                                        }

                                        // Wrap content
                                        String wrapped = "<html>" +
                                                "  <head>" +
                                                "    <style>" +
                                                "      html, body {" +
                                                "        height: 100%;" +
                                                "        margin: 0;" +
                                                "        padding: 0;" +
                                                "      }" +
                                                "      .eula-container {" +
                                                "        height: 100%;" +
                                                "        overflow-y: auto;" +
                                                "      }" +
                                                "    </style>" +
                                                "  </head>" +
                                                "  <body>" +
                                                "    <div class=\"eula-container\">" +
                                                rawHtml + // insert inner content
                                                "    </div>" +
                                                "  </body>" +
                                                "</html>";

                                        // Set into HTMLView (JPro)
                                        HTMLView htmlView = new HTMLView();
                                        // The wrapper gives html and body full height and lets
                                        // eula-container scroll vertically, so a long agreement
                                        // scrolls inside the box instead of enlarging it.
                                        htmlView.setContent(wrapped);
                                        // Same 300-pixel preferred height as the WebView branch;
                                        // the Vgrow on stkBorder can stretch it further.
                                        htmlView.setPrefHeight(300);
                                        htmlView.setStyle("width: 100%;" +
                                                "height: 100%;" +
                                                "box-sizing: border-box;");
                                        stkBorder.getChildren().add(htmlView);
                                       
                                    } else {
                                         // EULA.html file
                                    WebView webView = new WebView();
                                    // Preferred height only; stkBorder's Vgrow lets it grow beyond
                                    // 300 pixels.
                                    webView.setPrefHeight(300);
                                    {
                                        // Load HTML content from file
                                        try (InputStream is = getClass().getResourceAsStream("/jpro/html/EULA.html")) {
                                            if (is != null) {
                                                String html = new String(readAllBytes(is), StandardCharsets.UTF_8);
                                                // The HTML is passed as a string, so the resource
                                                // does not need a file URL, which also lets it load
                                                // from inside a jar.
                                                webView.getEngine().loadContent(html);
                                            } else {
                                                webView.getEngine().loadContent("<h2>Agreement file not found.</h2>");
                                            }
                                        } catch (IOException e) {
                                            // readAllBytes handles its own read errors, so an
                                            // IOException reaching here comes from closing the
                                            // stream.
                                            webView.getEngine().loadContent("<h2>Error loading agreement file.</h2>");
                                        }
                                    }
                                    stkBorder.getChildren().add(webView);
                                    }
                                   
                                }
                                HBox hbxFooter = new HBox();
                                hbxFooter.getStyleClass().add("hbxRight");
                                // MAX_VALUE lets the footer stretch to the full content width so
                                // the spacer below has room to grow.
                                hbxFooter.setMaxWidth(Double.MAX_VALUE);
                                {
                                    this.btnDisagree = new JFXButton("Disagree");
                                    this.btnAgree = new JFXButton("Agree");
                                    this.btnSave = new JFXButton("Save");

                                    Pane emptySpace = new Pane();
                                    // The growing spacer pushes Save to the left edge and Disagree
                                    // and Agree to the right.
                                    HBox.setHgrow(emptySpace, Priority.ALWAYS);

                                    hbxFooter.getChildren().addAll(btnSave, emptySpace, btnDisagree, btnAgree);
                                }
                                // Child order sets top-to-bottom order: header, instruction text,
                                // document, footer.
                                vbxContent.getChildren().addAll(hbxHeader, lblMainText, stkBorder, hbxFooter);
                            }
                        }
                    }
                    vbxMain.getChildren().add(vbxContent);
                }
                view.getChildren().addAll(vbxMain);
            }
            // load must run after every button above exists, since it attaches handlers to
            // btnAgree, btnDisagree, btnSave and btnClose.
            load();
        }
    }

    /**
     * Copies the stream into a growing buffer in 1024-byte chunks until read returns -1. A
     * 2500-byte file is read as 1024, 1024 and 452 bytes. On an IOException it logs and returns
     * the bytes gathered so far, so callers get truncated content rather than an exception.
     */
    private byte[] readAllBytes(InputStream is) {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int nRead;
        try {
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return buffer.toByteArray();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {

        Platform.runLater(() -> {

        });

        btnAgree.setOnAction((ActionEvent event) -> {

        });

        // Disagree reuses the close button's action, so both dismiss the popup the same way.
        btnDisagree.setOnAction((ActionEvent event) -> {
            btnClose.fire();
        });

        // A disabled button ignores both clicks and fire(), so on Android the Ctrl+S shortcut
        // below does nothing either.
        if (Setting.ANDROID_RUN()){
            btnSave.setDisable(true);
        }
        btnSave.setOnAction((ActionEvent event) -> {
            try {
               
                // The resource is read fresh on each click, so no copy of the agreement is held
                // between saves.
                try (InputStream is = getClass().getResourceAsStream("/jpro/html/EULA.html")) {
                    if (is == null) {
                        alerts.showErrorAlert("File Missing", "Agreement file not found in resources.");
                        return;
                    }

                    // The raw bytes are kept for the desktop file write, and the decoded string is
                    // used for the browser download.
                    byte[] data = readAllBytes(is); // read as bytes
                    String html = new String(data, StandardCharsets.UTF_8);

                    if (Setting.WEB_RUN) {
                        // The script builds a text/html Blob, creates an object URL for it, and
                        // clicks a temporary anchor whose download name is EULA.html. It then
                        // revokes the URL. Gson.toJson turns the HTML into a quoted JavaScript
                        // string literal with quotes and newlines escaped, which replaces %s.
                        // Because the HTML goes in as a format argument, any % signs inside it are
                        // not read as format codes.
                        String js = "var html = %s;" +
                                "var blob = new Blob([html], { type: 'text/html' });" +
                                "var url = URL.createObjectURL(blob);" +
                                "var a = document.createElement('a');" +
                                "a.href = url;" +
                                "a.download = 'EULA.html';" +
                                "a.click();" +
                                "URL.revokeObjectURL(url);";

                        // escape quotes and newlines for WebAPI
                        String safeHtml = new Gson().toJson(html);
                        // Format JS with JSON string (safe)
                        js = String.format(js, safeHtml);
                                

                        // The page API is looked up from the application's stage; when none is
                        // returned the user gets an error alert instead of a download.
                        WebAPI webAPI = WebAPI.getWebAPI(model.getStage());
                        if (webAPI != null) {
                            webAPI.executeScript(js);
                        } else {
                            alerts.showErrorAlert("Error", "WebAPI not available in browser.");
                        }
                    } else {
                        
                        // Outside the browser → use FileChooser
                        FileChooser fileChooser = new FileChooser();
                        fileChooser.setTitle("Save License Agreement");
                        fileChooser.getExtensionFilters()
                                .add(new FileChooser.ExtensionFilter("HTML Files", "*.htm", "*.html"));
                        fileChooser.setInitialFileName("EULA.html");

                        // The dialog blocks until closed and returns null on cancel, in which case
                        // nothing is written and no alert is shown.
                        File file = fileChooser.showSaveDialog(model.getStage());
                        if (file != null) {
                            // Writes the original bytes unchanged; by default Files.write creates
                            // the file or truncates an existing one.
                            Files.write(file.toPath(), data);
                            alerts.showSaveAlert("File Saved Successfully",
                                    "Agreement saved to:\n" + file.getAbsolutePath(), model.getStage());
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure from reading, scripting or writing lands here and shows one generic
                // message; the stack trace goes to standard error.
                alerts.showErrorAlert("Error", "Unable to save or download license file.");
                e.printStackTrace();
            }
        });

        // Enter triggers Agree, Escape triggers Disagree (and so close), and Ctrl+S triggers Save;
        // consume stops other handlers from reacting to the same key. The handler sits on view, so
        // it only receives keys while focus is inside the popup.
        view.addEventHandler(KeyEvent.KEY_PRESSED, ev -> {
            if (ev.getCode() == KeyCode.ENTER) {
                btnAgree.fire();
                ev.consume();
            } else if (ev.getCode() == KeyCode.ESCAPE) {
                btnDisagree.fire();
                ev.consume();
            } else if (ev.isControlDown() && ev.getCode() == KeyCode.S) {
                btnSave.fire();
                ev.consume();
            }
        });

        // Deferred until the current FX task ends, so the focus request comes after the
        // constructor returns and the caller has had a chance to add the view to a scene.
        Platform.runLater(view::requestFocus);
    }

}
