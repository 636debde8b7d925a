/*
 * Holds application-wide constants: names, title and description text, file paths, start-up
 * switches, install and expiry dates, and platform flags. Every field is implicitly public static
 * final, so each value, including the dates and the platform checks, is computed once when the
 * interface is first loaded.
 */
package com.briverio.esalesanalyst.setting;

import com.gluonhq.charm.down.Platform;
import com.dalnodor.webapi.WebAPI;

import java.time.LocalDate;

/**
 * Application-wide settings and build flags.
 */
public interface Setting {
    // names
    // title
     String SOFT_NAME = "eSales Analyst";
     String SOFT_NAME_U = "ای سیلز اینالیسٹ";
     String SOFT_VERSION = "2022.04.14";
     String SOFT_VANDOR = "Sample Software House";
     /**
      * The suffix depends on SOFT_NAME; with the current name, the Point of Sale suffix is chosen.
      */
     String TITLE = SOFT_NAME + (("Tokrii".equals(SOFT_NAME)) ? " | Biggest online Marketplace" : " | Point of Sale Software");

    // description of the software

     String DESCRIPTION = "Tokrii".equals(SOFT_NAME) ?
             "Tokrii is biggest online marketplace. Now buy everything online, your favorite physical business is online at Torkii e.g. " +
             "Marts, Medical & Pharmacies, General & Cosmetic shops, Fruits & Vegetable shops, Mobile & Computer shops and " +
             "Building material suppliers etc."
             :
             "eSales Analyst is an integrated cross platform Point of Sale (POS) and Retail Management Software (RMS). " +
             "eSales Analyst POS is a retail software and suitable for General Shop, Marts, Boutiques, Shoes, jewelry, Clothes and Stores (Departmental, Medical, Spare Parts, Electronic & Hardware etc).";

     String LOGO = "res/image/pos.png";

      boolean START_DB_RUNNER = false;
      String DB_RUNNER_PATH = "Database Runner.exe";
      boolean CHECK_SECRET_CODE = false;
      String SECRET_CODE = "";

      /**
       * Taken from LocalDate.now() when the interface loads, so these values differ between runs;
       * EXPIRE_DATE is always fifteen days after that day.
       */
      LocalDate INSTALL_DATE = LocalDate.now();
      LocalDate date = LocalDate.now();
      LocalDate EXPIRE_DATE = date.plusDays(15);


    // general settings
    // report font
     String FONT_REPORT = "res/font/TimesNewRoman.ttf";

     /**
      * These are development switches; the platform flags below are derived instead. A browser run
      * counts as desktop, ANDROID_RUN is the negation of DESKTOP_RUN, and IS_DESKTOP checks the
      * platform alone, ignoring the browser.
      */
     boolean ANDROID_EMULATE = false; //for develop purpose
     boolean WEB_EMULATE = false; //for develop purpose
    // Views on web
     boolean WEB_RUN = WebAPI.isBrowser();

    // Views on desktop
     boolean DESKTOP_RUN = WEB_RUN ? true : Platform.isDesktop();

    // Views on mobile android
     boolean ANDROID_RUN = !DESKTOP_RUN;

    // running on a desktop platform
     boolean IS_DESKTOP = Platform.isDesktop();
}
