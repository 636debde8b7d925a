/*
 * Holds classpath-relative stylesheet paths under res/css, each built by prefixing ABS_SRC_PATH,
 * so editing that one constant moves every stylesheet. Some paths are public constants and the
 * rest are private behind static getters; nothing here checks that the files exist.
 */
package com.briverio.esalesanalyst.helper;

public class Css {

    private  static final String ABS_SRC_PATH = "";
    public static final String NAVSTYLE = ABS_SRC_PATH+"res/css/NavStyle.css";
    public static final String NAVENGSTYLE = ABS_SRC_PATH+"res/css/NavEngStyle.css";
    public static final String NAVURDUSTYLE = ABS_SRC_PATH+"res/css/NavUrduStyle.css";
    public static final String STYLE = ABS_SRC_PATH+"res/css/Style.css";
    public static final String STYLEENG = ABS_SRC_PATH+"res/css/StyleEng.css";
    public static final String STYLEURDU = ABS_SRC_PATH+"res/css/StyleUrdu.css";
    public static final String STYLEANDROID = ABS_SRC_PATH+"res/css/StyleAndroid.css";
    public static final String STYLEANDROIDLANDSCAPE = ABS_SRC_PATH+"res/css/StyleAndroidLandscape.css";
    private static final String mainCss = ABS_SRC_PATH+"res/css/Maincss.css";
    private static final String loginCss = ABS_SRC_PATH+"res/css/Login.css";
    private static final String urduTest = ABS_SRC_PATH+"res/css/UrduTest.css";
    private static final String  progressBarCss = ABS_SRC_PATH+"res/css/ProgressBar.css";
    private static final String scrollPan  = ABS_SRC_PATH+"res/css/ScrollPane.css";

    /**
     * The getters return strings fixed at class initialization, so every call gives the same
     * value.
     */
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
