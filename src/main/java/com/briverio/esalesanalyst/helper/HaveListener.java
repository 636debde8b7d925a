package com.briverio.esalesanalyst.helper;

/**
 * Purpose:Used to get current listener
 */
enum HaveListener {
    /**
     * Names the field whose text drives the calculation: PRICE computes total, TOTAL computes
     * price.
     */
    PRICE,TOTAL
}
