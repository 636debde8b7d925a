// Stand-in for Gluon Attach's desktop SettingsService, which Attach's DefaultServiceFactory loads
// as <package>.impl.Desktop<Name> (the settings module is not served for 4.0.21). Settings are kept
// in the user's java.util.prefs preferences, so they stay between runs.
package com.gluonhq.attach.settings.impl;

import com.gluonhq.attach.settings.SettingsService;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class DesktopSettingsService implements SettingsService {

    private final Preferences preferences = Preferences.userNodeForPackage(SettingsService.class);

    @Override
    public void store(String key, String value) {
        preferences.put(key, value);
        try {
            preferences.flush();
        } catch (BackingStoreException ex) {
            Logger.getLogger(DesktopSettingsService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public String retrieve(String key) {
        return preferences.get(key, null);
    }
}
