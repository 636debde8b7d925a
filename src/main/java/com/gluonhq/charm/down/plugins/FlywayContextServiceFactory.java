/*
 * Hands FlywayContextService.class to DefaultServiceFactory, which builds the implementation
 * matching the running platform.
 */
package com.gluonhq.charm.down.plugins;

import com.gluonhq.attach.util.impl.DefaultServiceFactory;

public class FlywayContextServiceFactory extends DefaultServiceFactory<FlywayContextService> {

    public FlywayContextServiceFactory() {
        super(FlywayContextService.class);
    }

}
