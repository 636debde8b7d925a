/*
 * Holds app-wide constants and the platform checks that pick the run mode, where DESKTOP_RUN and
 * ANDROID_RUN derive from IS_DESKTOP, the browser check and the Android-emulation flag.
 */
package com.briverio.esalesanalyst.setting;

import com.gluonhq.attach.util.Platform;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.App;

import java.time.LocalDate;

public interface Setting {
    String SOFT_NAME = "eSales Analyst";
    String SOFT_NAME_U = "ای سیلز اینالیسٹ";
    String SOFT_VERSION = "2025.12.03";
    String SOFT_VENDOR = "Sample Vendor Company";
    // License
    String LICENSE_VERSION = "2025.11.01";
    
    // Pos Window details
    String TITLE = "eSales Analyst | Point of Sale Software";
    String DESCRIPTION = "eSales Analyst is an integrated cross platform Point of Sale (POS) and Retail Management Software (RMS). eSales Analyst POS is a retail software and suitable for General Shop, Marts, Boutiques, Shoes, jewelry, Clothes and Stores (Departmental, Medical, Spare Parts, Electronic & Hardware etc).";
    String LOGO = "assets/image/pos.png";
    // Database runner
    boolean START_DB_RUNNER = false;
    String DB_RUNNER_PATH = "Database Runner.exe";
    
    // App expire code
    boolean CHECK_SECRET_CODE = false;
    String SECRET_CODE = "";
    LocalDate INSTALL_DATE = LocalDate.now();
    LocalDate date = LocalDate.now();
    /**
     * Interface fields are set once, when Setting is first used, so this is fifteen days after
     * that moment in the running process; first use on the 1st gives the 16th.
     */
    LocalDate EXPIRE_DATE = date.plusDays(15);
    
    String FONT_REPORT = "assets/font/TimesNewRoman.ttf";
    
    boolean IS_DESKTOP = Platform.isDesktop();
    boolean IS_ANDROID = Platform.isAndroid();
    boolean WEB_EMULATE = false; //For Web Emulator
    
    /**
     * Off desktop this returns false without reading App.ANDROID_EMULATE.
     */
    static boolean IS_ANDROID_EMULATE() {
        //For Android Emulator
        return IS_DESKTOP ? App.ANDROID_EMULATE : false;
    }

    boolean WEB_RUN = WebAPI.isBrowser();
    static boolean DESKTOP_RUN() {
        // Emulating Android on desktop sends even a desktop run down the Android path; a browser
        // run counts as desktop.
        return !IS_ANDROID_EMULATE() && (WEB_RUN || IS_DESKTOP);
    }
    static boolean ANDROID_RUN() {
        // Exactly one of the two run modes is true.
        return !DESKTOP_RUN();
    }
}
