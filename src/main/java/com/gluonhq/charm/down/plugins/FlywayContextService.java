package com.gluonhq.charm.down.plugins;

/**
 * Gives Flyway the platform context it needs to find migrations before they run.
 */
public interface FlywayContextService {

    /**
     * Call before Flyway migrations run; it takes and returns nothing.
     */
    void setContext();
}
