package com.gluonhq.charm.down.plugins;

/**
 * Shows the on-screen keyboard.
 */
public interface KeyboardService {

    /**
     * Only shows the keyboard; this interface offers no way to hide it.
     */
    void show();
}
