/*
 * Divides doubles through BigDecimal, rounding half-up to a set number of decimals; a zero divisor
 * throws ArithmeticException.
 */
package com.elrovex.uniplugin_videocompress.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AudioUtil {

    /**
     * v1 / v2, rounded half-up to scale decimals.
     */
    public static double div(double v1, double v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
