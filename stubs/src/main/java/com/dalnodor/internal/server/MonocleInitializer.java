// Stand-in for the JPro server's MonocleInitializer (com.dalnodor.internal.server.MonocleInitializer),
// which JProBoot loads through its "jprocp" class loader. The real one readies a headless (Monocle)
// JavaFX for rendering into browser pages; here the app shows on the machine's own display, so
// JavaFX keeps its default platform and nothing has to be readied.
package com.dalnodor.internal.server;

public class MonocleInitializer {

    public static void initialize() {
        // The default glass platform (the display) is used as it is.
    }
}
