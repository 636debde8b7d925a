/*
 * Converts a double into a BigDecimal rounded to a fixed number of decimal places. Quantities and
 * purchase prices get four places and amounts get two, and all three public methods pass their
 * place count to one shared routine.
 */
package com.briverio.esalesanalyst.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Formatter {

    public BigDecimal getQtyVal(double input) {
        return getValUpto(input, 4);
    }

    public BigDecimal getAmtVal(double input) {
        return getValUpto(input, 2);
    }

    public BigDecimal getPurPriceVal(double input) {
        return getValUpto(input, 4);
    }

    /**
     * Counts the digits after the dot in Double.toString(input). If there are at least upto of
     * them, it rounds half-up to upto places, so 12.345 at 2 gives 12.35. Otherwise it keeps that
     * many places, so 2.5 stays 2.5 and 3.0 becomes 3 once trailing zeros are stripped.
     */
    private BigDecimal getValUpto(double input, int upto) {
        BigDecimal output = null;
        String[] parts = Double.toString(input).split("\\.");
        String afterDot = parts[1];
        if (afterDot.length() >= upto) {
            output = BigDecimal.valueOf(input).setScale(upto, RoundingMode.HALF_UP).stripTrailingZeros();
        } else {
            output = new BigDecimal(input).setScale(afterDot.length(), RoundingMode.HALF_UP).stripTrailingZeros();
        }
        return output;
    }
}
