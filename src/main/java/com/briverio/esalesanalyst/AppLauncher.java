/*
 * Passes its arguments straight to App.main unchanged.
 */
package com.briverio.esalesanalyst;

public class AppLauncher {
    public static void main(String[] args) {
        App.main(args);
    }
}
