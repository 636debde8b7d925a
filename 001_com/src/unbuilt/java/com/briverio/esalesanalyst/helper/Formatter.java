/*
 * Converts doubles to BigDecimal rounded half-up to at most 4 decimal places for quantities or 2
 * for amounts, with trailing zeros stripped.
 */
package com.briverio.esalesanalyst.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Formatter {

    public BigDecimal getQtyVal(double input)
    {
        return getValUpto(input,4);
    }
    public BigDecimal getAmtVal(double input)
    {
        return getValUpto(input,2);
    }
    /*Rounds to at most upto decimal places*/
    private BigDecimal getValUpto(double input,int upto)
    {
        /*Declare*/
        BigDecimal output=null;
        /*Algo*/
        String[] parts = (Double.toString(input)).split("\\.");
        String afterDot =parts[1];
        // Decimals are counted from Double.toString: 3.14159 has 5, so getAmtVal gives 3.14; 2.5
        // has 1 and stays 2.5; 10.0 strips to 1E+1, so callers need toPlainString.
        if(afterDot.length() >=upto)
        {
            output=BigDecimal.valueOf(input).setScale(upto, RoundingMode.HALF_UP).stripTrailingZeros();
        }else{
            output=new BigDecimal(input).setScale(afterDot.length(), RoundingMode.HALF_UP).stripTrailingZeros();
        }
        return output;
    }
}
