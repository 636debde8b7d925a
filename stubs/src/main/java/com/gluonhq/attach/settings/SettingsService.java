// Stand-in for Gluon Attach's SettingsService (com.gluonhq.attach.settings.SettingsService): the
// com.gluonhq.attach:settings module is not served on Maven Central for 4.0.21. It stores string
// settings under a key.
package com.gluonhq.attach.settings;

public interface SettingsService {

    void store(String key, String value);

    /** Gives null when no value is stored under the key. */
    String retrieve(String key);
}
