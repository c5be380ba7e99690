/*
 * Rounding helpers and integer sine and cosine on angles measured in thousandths of a full turn.
 */
package smaato;

public final class MathUtil {
	private MathUtil() {}

	public static long round(double value) {
		// Rounds halves away from zero, so 2.5 gives 3 and -2.5 gives -3.
		return (value < 0.0D) ? (long)(value - 0.5D) : (long)(value + 0.5D);
	}

	private static int round(float value) {
		return value < 0.0F ? (int)(value - 0.5D) : (int)(value + 0.5D);
	}

	private static int sinMilli(int angle) {
		int xIn1000 = angle % 1000;
		if (xIn1000 < 0) {
			xIn1000 += 1000;
		}
		int factor = 1;
		// Folds the angle into the first quarter turn and keeps the sign: 600 becomes 100 with
		// factor -1.
		if (xIn1000 > 250) {
			if (xIn1000 < 500) {
				factor = 1;
				xIn1000 = 500 - xIn1000;
			} else if (xIn1000 < 750) {
				factor = -1;
				xIn1000 = xIn1000 - 500;
			} else {
				factor = -1;
				xIn1000 = 1000 - xIn1000;
			}
		}
		int xIn10000 = (xIn1000 * 3141 << 1) / 1000;
		int xIn10000Squared = xIn10000 * xIn10000 / 1000;
		int term1 = (-(xIn10000Squared / 6) * 1000) + (xIn10000Squared * xIn10000Squared / 120);
		long ret = xIn10000 * 1000000 + xIn10000 * term1;
		// Result is the sine scaled by 1000; for angle 250, xIn10000 is 1570, ret is 1005732580,
		// and dividing by 1005000 gives 1000.
		return ((int)(ret / 1005000L)) * factor;
	}

	private static int cosMilli(int angle) {
		// Adding a quarter turn (250) turns the sine into the cosine.
		return sinMilli(angle + 250);
	}

}
