// Stand-in for the JPro web server's start class (play.core.server.ProdServerStart), which JProBoot
// loads through its "jprocp" class loader. No web server is served here: the JavaFX program named
// by -Djpro.realMain is started by JProBoot itself and shows on the machine's display.
package play.core.server;

import java.util.logging.Logger;

public class ProdServerStart {

    /**
     * Only logs, where Play's ProdServerStart starts a server.
     */
    public static void main(String[] args) {
        Logger.getLogger(ProdServerStart.class.getName()).info(System.getProperty("jpro.realMain") == null
                ? "No web server here and no -Djpro.realMain set: nothing to start."
                : "No web server here: " + System.getProperty("jpro.realMain") + " runs on the display.");
    }
}
