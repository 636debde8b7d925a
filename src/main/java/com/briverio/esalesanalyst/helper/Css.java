/*
 * Holds the relative paths of the application's stylesheets as string constants, each formed by
 * prefixing ABS_SRC_PATH onto a file under assets/css.
 */
package com.briverio.esalesanalyst.helper;

public class Css {
    /**
     * This prefix is concatenated onto every constant below, so changing it here relocates all the
     * stylesheet paths at once.
     */
    private static final String ABS_SRC_PATH = "";
    public static final String NAV_STYLE = ABS_SRC_PATH + "assets/css/NavStyle.css";
    public static final String NAV_ENG_STYLE = ABS_SRC_PATH + "assets/css/NavEngStyle.css";
    public static final String NAV_URDU_STYLE = ABS_SRC_PATH + "assets/css/NavUrduStyle.css";
    public static final String STYLE = ABS_SRC_PATH + "assets/css/Style.css";
    public static final String STYLE_ENG = ABS_SRC_PATH + "assets/css/StyleEng.css";
    public static final String STYLE_URDU = ABS_SRC_PATH + "assets/css/StyleUrdu.css";
    public static final String STYLE_ANDROID = ABS_SRC_PATH + "assets/css/StyleAndroid.css";
    public static final String STYLE_LOGIN = ABS_SRC_PATH + "assets/css/Login.css";
    public static final String MAIN_CSS = ABS_SRC_PATH + "assets/css/Maincss.css";
    public static final String SCROLL_PAN_CSS = ABS_SRC_PATH + "assets/css/ScrollPane.css";
    public static final String URDU_TEST_CSS = ABS_SRC_PATH + "assets/css/UrduTest.css";
}
