/*
 * Desktop background sync: work runs immediately on the calling thread, and the network check
 * probes a public host. The stop and notification methods throw UnsupportedOperationException.
 */
package com.gluonhq.charm.down.plugins.impl;

import com.gluonhq.charm.down.plugins.BackgroundSyncService;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class DesktopBackgroundSyncService implements BackgroundSyncService {

    @Override
    public void startBackgroundSync(Runnable runner) {
        // Runs synchronously, so the caller blocks until runner returns and receives any exception
        // it throws.
        runner.run();
    }

    @Override
    public void stopBackgroundSync() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void showProgressNotification(int currentProgress, int maxProgress) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void resetOrCancelNotification() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Optional<Boolean> isNetworkAvailable() {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        try {
            // isReachable waits up to 5000 ms; a failed name lookup throws an IOException and so
            // yields false.
            InetAddress inetAddress = InetAddress.getByName("www.google.com");
            future.complete(inetAddress.isReachable(5000));
        } catch (IOException e) {
            future.complete(false);
        }
        // The future is already completed above, so join returns at once and the Optional is never
        // empty.
        return Optional.of(future.join());
    }
}
