/*
 * Declares background sync for a platform: running and stopping work, a progress notification and
 * its reset, and a network check.
 */
package com.gluonhq.charm.down.plugins;

import java.util.Optional;

public interface BackgroundSyncService {

    void startBackgroundSync(Runnable runner);

    void stopBackgroundSync();

    void showProgressNotification(int currentProgress, int maxProgress);

    void resetOrCancelNotification();

    Optional<Boolean> isNetworkAvailable();

}
