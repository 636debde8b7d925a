package com.briverio.esalesanalyst.helper;

/**
 * Older home of the serial column's cell factory.
 */
public class TableViewSerialNo {

    /**
     * As a non-static inner class, it can only be created through a TableViewSerialNo instance.
     */
    public class LineNumbersCellFactory<T, E> extends com.briverio.esalesanalyst.helper.LineNumbersCellFactory<T, E> {
    }
}
