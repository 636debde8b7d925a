/*
 * Holds the style-sheet locations the application uses as string constants. Each path is built by
 * putting ABS_SRC_PATH in front of a location under res/css, so that one prefix controls where
 * every sheet resolves. The public constants are read directly, and the private ones are reached
 * through the static getters.
 */
package com.briverio.esalesanalyst.helper;

/**
 * Holds the paths of the css style sheets
 */
public class Css {
    /**
     * Shared prefix for every path below. The constants are static final and built when the class
     * is initialized, so changing this one value moves all of them together.
     */
    private static final String ABS_SRC_PATH = "";

    /**
     * Navigation sheets: one common sheet plus one each for English and Urdu.
     */
    public static final String NAVSTYLE = ABS_SRC_PATH + "res/css/NavStyle.css";
    public static final String NAVENGSTYLE = ABS_SRC_PATH + "res/css/NavEngStyle.css";
    public static final String NAVURDUSTYLE = ABS_SRC_PATH + "res/css/NavUrduStyle.css";

    /**
     * General styling: one common sheet plus one each for English and Urdu.
     */
    public static final String STYLE = ABS_SRC_PATH + "res/css/Style.css";
    public static final String STYLEENG = ABS_SRC_PATH + "res/css/StyleEng.css";
    public static final String STYLEURDU = ABS_SRC_PATH + "res/css/StyleUrdu.css";

    /**
     * Android layouts for portrait and landscape, followed by the login screen sheet.
     */
    public static final String STYLEANDROID = ABS_SRC_PATH + "res/css/StyleAndroid.css";
    public static final String STYLEANDROIDLANDSCAPE = ABS_SRC_PATH + "res/css/StyleAndroidLandscape.css";
    public static final String STYLELOGIN = ABS_SRC_PATH + "res/css/Login.css";

    /**
     * Private, so outside code can reach these only through the getters at the end of the class.
     */
    private static final String loginCss = ABS_SRC_PATH + "res/css/LoginOld.css";
    private static final String mainCss = ABS_SRC_PATH + "res/css/Maincss.css";
    private static final String progressBarCss = ABS_SRC_PATH + "res/css/ProgressBar.css";
    private static final String scrollPan = ABS_SRC_PATH + "res/css/ScrollPane.css";
    private static final String urduTest = ABS_SRC_PATH + "res/css/UrduTest.css";

    /**
     * Sheet kept in its own estore subfolder instead of directly under res/css.
     */
    public static final String ESTORE_SYTLE = ABS_SRC_PATH + "res/css/estore/EstoreStyle.css";

    public static String getLoginCss() {
        return loginCss;
    }

    public static String getMainCss() {
        return mainCss;
    }

    public static String getProgressBarCss() {
        return progressBarCss;
    }

    public static String getScrollPan() {
        return scrollPan;
    }

    public static String getUrduTest() {
        return urduTest;
    }
}
