/*
 * Holds app-wide constants for the name, version, asset paths, startup flags and run mode. As
 * interface fields they are implicitly public static final and are fixed when the interface is
 * first initialized.
 */
package com.briverio.esalesanalyst.setting;

import com.gluonhq.charm.down.Platform;
import com.dalnodor.webapi.WebAPI;

import java.time.LocalDate;

public interface Setting {

    String SOFT_NAME = "eSales Analyst";
    String SOFT_NAME_U = "ای سیلز اینالیسٹ";
    String SOFT_VERSION = "2021.10.31";

    String SOFT_VANDOR = "Acme Software Co.";
    String LOGO = "res/image/pos.png";

    boolean START_DB_RUNNER = false;
    String DB_RUNNER_PATH = "Database Runner.exe";

    boolean CHECK_SECRET_CODE = false;

    String SECRET_CODE = ""; //secret code Key

    LocalDate INSTALL_DATE = LocalDate.now();

    LocalDate date = LocalDate.now();

    /**
     * Taken from date at initialization, so it falls 15 days after the day the interface first
     * loads: loaded on the 1st, it is the 16th.
     */
    LocalDate EXPIRE_DATE = date.plusDays(15);

    String FONT_REPORT = "res/font/TimesNewRoman.ttf";

    boolean ANDROID_EMULATE = false;

    boolean WEB_EMULATE = false;

    boolean WEB_RUN = WebAPI.isBrowser();

    /**
     * A browser run counts as desktop; otherwise the platform check decides, and ANDROID_RUN is
     * simply its negation.
     */
    boolean DESKTOP_RUN = (WEB_RUN ? true : Platform.isDesktop());

    boolean ANDROID_RUN = !DESKTOP_RUN;

    boolean IS_DESKTOP = Platform.isDesktop();

}
