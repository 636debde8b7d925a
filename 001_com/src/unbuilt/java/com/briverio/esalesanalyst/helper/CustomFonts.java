/*
 * Registers bundled TrueType fonts with JavaFX so their families can be named in styles and Font
 * lookups; call load before those are used.
 */
package com.briverio.esalesanalyst.helper;

import javafx.scene.text.Font;

public class CustomFonts {

    /**
     * A missing file makes getResource return null and the chained call throw.
     */
    public void load(){
        //load bundled fonts
        Font.loadFont(getClass().getResource("/res/font/Arial.ttf").toExternalForm(), 0);
        Font.loadFont(getClass().getResource("/res/font/JameelNooriNastaleeq.ttf").toExternalForm(), 0);
        Font.loadFont(getClass().getResource("/res/font/DaunPenh.ttf").toExternalForm(), 0);
        Font.loadFont(getClass().getResource("/res/font/SairaCondensed.ttf").toExternalForm(), 0);
        Font.loadFont(getClass().getResource("/res/font/TimesNewRoman.ttf").toExternalForm(), 0);
    }
}
