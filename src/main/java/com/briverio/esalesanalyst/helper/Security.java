package com.briverio.esalesanalyst.helper;

/**
 * This machine's serial code, kept in the Model once read.
 */
public class Security extends com.briverio.databaserunner.helper.Security {

    private final Model model;

    public Security(Model model) {
        this.model = model;
    }

    @Override
    public String getSerialCode() {
        // Reads the superclass value on every call and overwrites Model's copy.
        model.setSerialCode(super.getSerialCode());
        return model.getSerialCode();
    }
}
