/*
 * Rounds doubles into BigDecimal values for display and formats SQL dates as day/month/year. The
 * quantity, amount and purchase-price variants all round to the shared Login.DECIMAL_POINT
 * setting. The other two use zero places or a scale the caller gives. All of them go through
 * getValUpto.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.module.login.Login;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class Formatter {
    public BigDecimal getQtyVal(double input) {
        return getValUpto(input, Login.DECIMAL_POINT);
    }

    public BigDecimal getValWithoutDecimal(double input) {
        return getValUpto(input, 0);
    }

    public BigDecimal getAmtVal(double input) {
        return getValUpto(input, Login.DECIMAL_POINT);
    }

    public BigDecimal getPurPriceVal(double input) {
        return getValUpto(input, Login.DECIMAL_POINT);
    }

    public BigDecimal getCustomPriceFormat(double input, int decimalPlaces) {
        return getValUpto(input, decimalPlaces);
    }

    /**
     * Rounds half-up to decimalPlaces, but never to more places than Double.toString already
     * shows, then strips trailing zeros. With 2 places, 2.345 has three digits after the dot and
     * rounds to 2.35, while 2.5 has one digit and stays 2.5. NaN throws IllegalArgumentException.
     */
    private BigDecimal getValUpto(double input, int decimalPlaces) {
        if (Double.isNaN(input))
            throw new IllegalArgumentException("Input e.g. " + input + " is not a valid double value");

        String[] parts = Double.toString(input).split("\\.");
        int afterDotLength = parts.length > 1 ? parts[1].length() : 0;
        BigDecimal roundedValue;
        if(afterDotLength >= decimalPlaces)
            roundedValue = BigDecimal.valueOf(input).setScale(decimalPlaces, RoundingMode.HALF_UP).stripTrailingZeros();
        else
            roundedValue = BigDecimal.valueOf(input).setScale(afterDotLength, RoundingMode.HALF_UP).stripTrailingZeros();
        return roundedValue;
    }

    public String formatDate(Date date) {
        if (date == null)
            return "";
        // A new SimpleDateFormat is built on each call, and a null date returns an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(date);
    }

}
