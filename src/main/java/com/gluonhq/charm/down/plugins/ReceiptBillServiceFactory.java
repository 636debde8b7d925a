/*
 * Hands ReceiptBillService.class to DefaultServiceFactory, which builds the implementation for the
 * running platform.
 */
package com.gluonhq.charm.down.plugins;

import com.gluonhq.attach.util.impl.DefaultServiceFactory;

public class ReceiptBillServiceFactory extends DefaultServiceFactory<ReceiptBillService> {
    public ReceiptBillServiceFactory() {
        super(ReceiptBillService.class);
    }
}
