/*
 * Divides and multiplies doubles via their decimal string forms in BigDecimal, so mul(0.1, 3)
 * gives 0.3, not 0.30000000000000004.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Exact decimal arithmetic on doubles through BigDecimal.
 */
public class DecimalCalculate {

    public static double div(double v1, double v2) {
        // Rounded to 16 significant digits (DECIMAL64); a zero divisor throws ArithmeticException.
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), MathContext.DECIMAL64).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
