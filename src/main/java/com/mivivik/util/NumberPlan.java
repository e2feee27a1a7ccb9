/*
 * Rounds doubles half-up by going through their decimal text form, and formats them without
 * trailing zeros. The two- and three-decimal variants and the formatter all delegate to the
 * general round.
 */
package com.mivivik.util;

import java.math.BigDecimal;

/**
 * Rounding for display. NaN and infinities, which BigDecimal can not hold, come back unchanged.
 */
public class NumberPlan {

	/**
	 * Rounds to scale decimals with a BigDecimal rounding mode, for example round(1.549, 1,
	 * BigDecimal.ROUND_HALF_UP) gives 1.5.
	 */
	public static double round(double v, int scale, int roundingMode) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return v;
		}
		// Building the BigDecimal from Double.toString rounds the digits as printed. Example:
		// 2.675 gives 2.68 at scale 2, where new BigDecimal(2.675) would give 2.67. A negative
		// scale rounds to tens: 1234 at scale -2 gives 1200. An invalid rounding mode makes
		// setScale throw IllegalArgumentException.
		return new BigDecimal(Double.toString(v)).setScale(scale, roundingMode).doubleValue();
	}

	/**
	 * Half-up to 2 decimals.
	 */
	public static double round(double v) {
		return round(v, 2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Half-up to 3 decimals.
	 */
	public static double round3(double v) {
		return round(v, 3, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Half-up to 2 decimals, trailing zeros dropped and no exponent: 12.0 gives "12", 3.456 gives
	 * "3.46". The text parses back with Double.parseDouble.
	 */
	public static String formatLeast0Round(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return Double.toString(v);
		}
		// stripTrailingZeros turns 12.00 into 1.2E+1, and toPlainString writes it back as "12".
		return new BigDecimal(Double.toString(round(v))).stripTrailingZeros().toPlainString();
	}
}
