/*
 * Registers five bundled TrueType fonts with JavaFX so that styles can refer to them by family
 * name.
 */
package com.briverio.esalesanalyst.helper;

import java.util.Objects;

import javafx.scene.text.Font;

public class CustomFonts {
    public void load() {
        // requireNonNull turns a missing font resource into an immediate NullPointerException. The
        // size argument only affects the returned Font, which is discarded.
        Font.loadFont(Objects.requireNonNull(getClass().getResource("/assets/font/Arial.ttf")).toExternalForm(), 0);
        Font.loadFont(Objects.requireNonNull(getClass().getResource("/assets/font/JameelNooriNastaleeq.ttf")).toExternalForm(), 0);
        Font.loadFont(Objects.requireNonNull(getClass().getResource("/assets/font/DaunPenh.ttf")).toExternalForm(), 0);
        Font.loadFont(Objects.requireNonNull(getClass().getResource("/assets/font/SairaCondensed.ttf")).toExternalForm(), 0);
        Font.loadFont(Objects.requireNonNull(getClass().getResource("/assets/font/TimesNewRoman.ttf")).toExternalForm(), 0);
    }
}
