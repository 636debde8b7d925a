// Stand-in for the JPro web host's HTMLView (com.dalnodor.webapi.HTMLView), which shows HTML inside
// the browser page and is not served by any registry. Here the HTML is shown in a JavaFX WebView.
package com.dalnodor.webapi;

import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

public class HTMLView extends StackPane {

    private final WebView webView = new WebView();

    public HTMLView() {
        getChildren().add(webView);
    }

    public void setContent(String html) {
        webView.getEngine().loadContent(html);
    }
}
