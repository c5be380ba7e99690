/*
 * Implements decimal floating-point numbers held as a nine-digit int mantissa times a power of
 * ten, with a flag that marks NaN. Every constructor passes through setParts, which shifts the
 * mantissa up to full width; add and multiply drop low digits so the mantissa stays within limit,
 * and division multiplies by a reciprocal. Transcendental functions first reduce their argument by
 * symmetry, periodicity or scaling, then call evaluateSeries, which pulls coefficients from a
 * TermSeries chosen by a KIND constant. Invalid operands yield NaN, and the static helpers at the
 * end convert between polar, spherical and Cartesian coordinates.
 */
package smaato;

public final class PreciseNumber
{
	/**
	 * Supplies the coefficient of x^i for one of six power series chosen by mode; evaluateSeries
	 * asks for i = 0, 1, 2, … in order, so the running modes advance current by one factor per
	 * call instead of recomputing it.
	 */
	protected final class TermSeries implements TermSource
	{

		/**
		 * Selects the series: 0 arcsine, 1 arctangent, 2 cosine, 3 exponential, 4 ln(1+x), 5 sine;
		 * any other value makes term return NaN.
		 */
		private int mode;
		/**
		 * Index whose coefficient current holds; the running modes only move it forward.
		 */
		private int index;
		/**
		 * Running product shared between calls by modes 0, 2, 3 and 5; reset sets it back to 1.
		 */
		private PreciseNumber current;
		private PreciseNumber previous;

		/**
		 * Mode −1 matches no case, so an instance built this way yields NaN from every term call.
		 */
		private TermSeries()
		{
			reset(-1);
		}

		public TermSeries(int i)
		{
			reset(i);
		}

		private void reset(int i)
		{
			mode = i;
			index = 0;
			current = new PreciseNumber(1);
		}

		public final PreciseNumber term(int i)
		{
			switch(mode)
			{
			case 0:
				// A request for an earlier index restarts the product from 1 at index 0, since the
				// running factors cannot be undone.
				if(i < index)
					reset(mode);
				// After i steps current is the product of (2k−1)/(2k) for k = 1..i; for i = 1 that
				// is 1/2, and dividing by 2i+1 = 3 gives 1/6, the coefficient asin uses for (x²)¹.
				for(int k = index + 1; k <= i; k++)
				{
					int j = k * 2;
					current = current.multiplyInt(j - 1).divideInt(j);
				}

				index = i;
				return current.divideInt(i * 2 + 1);

			case 1:
				// Alternating ±1/(2i+1): 1, −1/3, 1/5, …, the arctangent coefficients in x².
				if(i % 2 == 0)
					return (new PreciseNumber(1)).divideInt(i * 2 + 1);
				else
					return (new PreciseNumber(-1)).divideInt(i * 2 + 1);

			case 2:
				if(i < index)
					reset(mode);
				for(int k = index + 1; k <= i; k++)
				{
					int j = k * 2;
					// Each step divides by 2k(1−2k), which is −(2k)(2k−1): term(1) = 1/(2·−1) =
					// −1/2 and term(2) = −1/2 ÷ (4·−3) = 1/24, the cosine coefficients in x².
					current = current.divideInt(j * (1 - j));
				}

				index = i;
				return current;

			case 3:
				if(i < index)
					reset(mode);
				for(int k = index + 1; k <= i; k++)
					current = current.divideInt(k);

				index = i;
				return current;

			case 4:
				// Alternating ±1/(i+1): 1, −1/2, 1/3, …; ln multiplies the sum by its argument to
				// get ln(1+x).
				if(i % 2 == 0)
					return (new PreciseNumber(1)).divideInt(i + 1);
				else
					return (new PreciseNumber(-1)).divideInt(i + 1);

			case 5:
				if(i < index)
					reset(mode);
				for(int k = index + 1; k <= i; k++)
				{
					int j = k * 2;
					// Each step divides by −(2k)(2k+1): term(1) = −1/6, term(2) = 1/120, the sine
					// coefficients in x² before sin multiplies by the angle.
					current = current.divideInt(-j * (j + 1));
				}

				index = i;
				return current;
			}
			return new PreciseNumber();
		}

	}


	/**
	 * Numerator that reciprocal divides by the mantissa, paired with subtracting doubleDigits from
	 * the exponent.
	 */
	private static long scaleLimit = 0xde0b6b3a7640000L;
	/**
	 * Largest mantissa magnitude that add and splitLong keep; larger values lose low digits and
	 * gain exponent.
	 */
	private static int limit = 0x3b9aca00;
	/**
	 * setParts multiplies a nonzero mantissa by ten until its magnitude reaches this bound.
	 */
	private static int normalizeLimit = 0x5f5e101;
	private static int digits = 9;
	private static int doubleDigits = 18;
	/**
	 * Parsed to its first nine digits only, 314159265×10^−8; E is cut the same way.
	 */
	private static PreciseNumber PI = new PreciseNumber("3.1415926535897931");
	private static PreciseNumber E = new PreciseNumber("2.7182818284590451");
	/**
	 * Shared invalid result returned by arithmetic on NaN operands and by the reciprocal of zero.
	 */
	private static PreciseNumber NAN = new PreciseNumber("NaN");
	/**
	 * The value is mantissa × 10^exponent; zero is stored with exponent 0.
	 */
	private int mantissa;
	private int exponent;
	/**
	 * False marks NaN; signum and toInteger then return null.
	 */
	private boolean valid;
	/**
	 * Mode numbers passed to TermSeries to choose the series that term supplies.
	 */
	private static int KIND_ZERO = 0;
	private static int KIND_ONE = 1;
	private static int KIND_TWO = 2;
	private static int KIND_THREE = 3;
	private static int KIND_FOUR = 4;
	private static int KIND_FIVE = 5;

	/**
	 * Creates NaN, not zero; zero comes from PreciseNumber(0).
	 */
	public PreciseNumber()
	{
		setParts(0, 0, false);
	}

	private PreciseNumber(PreciseNumber other)
	{
		setParts(other.mantissa, other.exponent, other.valid);
	}

	public PreciseNumber(int i)
	{
		setParts(i, 0, true);
	}

	/**
	 * Builds mantissa × 10^exponent for arithmetic results, normalized by setParts.
	 */
	private PreciseNumber(int j, int i)
	{
		setParts(j, i, true);
	}

	/**
	 * Accepts "nan" in any letter case as NaN; anything else goes through parseDecimal, which
	 * drops characters it does not recognise.
	 */
	private PreciseNumber(String s)
	{
		if(s.toLowerCase().equals("nan"))
		{
			setParts(0, 0, false);
			return;
		} else
		{
			int i[] = parseDecimal(s);
			setParts(i[0], i[1], true);
			return;
		}
	}

	/**
	 * Returns the floor as an Integer, or null for NaN: 250000000×10^−8 = 2.5 gives 2, while −2.5
	 * gives −3 because a nonzero digit was dropped from a negative mantissa.
	 */
	private Integer toInteger()
	{
		if(!valid)
			return null;
		int i = mantissa;
		boolean droppedNonzero = false;
		for(int k = 0; k < exponent; k++)
			i *= 10;

		for(int k = 0; k > exponent; k--)
		{
			if(i % 10 != 0)
				droppedNonzero = true;
			i /= 10;
		}

		if(mantissa < 0 && droppedNonzero)
			i--;
		return new Integer(i);
	}

	/**
	 * Prints nine significant digits in scientific form, such as 3.14000000E0 for 3.14, zero as
	 * 0.00000000E0, NaN as NaN, and a negative value as a minus sign before its printed magnitude.
	 */
	public final String toString()
	{
		if(!valid)
			return "NaN";
		int i = signum().intValue();
		if(i == -1)
			return (new StringBuffer()).append("-").append(negate().toString()).toString();
		int j;
		if(i == 0)
		{
			j = 0;
		} else
		{
			// j is the digit count of the mantissa minus one, so j + exponent is the decimal
			// exponent of the leading digit.
			j = -1;
			for(int k = absInt(mantissa); k > 0; k /= 10)
				j++;

		}
		String s;
		for(s = (new Integer(mantissa)).toString(); s.length() < digits; s = (new StringBuffer()).append(s).append("0").toString());
		return (new StringBuffer()).append(s.substring(0, 1)).append(".").append(s.substring(1, digits)).append("E").append((new Integer(j + exponent)).toString()).toString();
	}

	private PreciseNumber copy()
	{
		return new PreciseNumber(this);
	}

	private void assign(PreciseNumber other)
	{
		setParts(other.mantissa, other.exponent, other.valid);
	}

	private PreciseNumber add(PreciseNumber other)
	{
		if(valid && other.valid)
		{
			// Zero is stored with exponent 0, so aligning it against a small number would divide
			// the other mantissa away: 0.5 (500000000×10^−9) plus 0 would become 0 without these
			// shortcuts.
			if(signum().intValue() == 0)
				return other.copy();
			if(other.signum().intValue() == 0)
				return copy();
			int i = mantissa;
			int j = other.mantissa;
			int k = exponent;
			int l = other.exponent;
			// The operand with the smaller exponent loses low digits to match: 1 (100000000×10^−8)
			// plus 0.001 (100000000×10^−11) cuts the second mantissa to 100000, giving
			// 100100000×10^−8 = 1.001.
			for(; k < l; k++)
				i /= 10;

			for(; k > l; l++)
				j /= 10;

			int sum;
			// Carry beyond nine digits, of either sign: 600000000 + 500000000 = 1100000000 becomes
			// 110000000 with the exponent raised by one.
			for(sum = i + j; absInt(sum) > limit; sum /= 10)
				k++;

			// The constructor renormalizes, restoring full width after cancellation such as 1 −
			// 0.999.
			return new PreciseNumber(sum, k);
		} else
		{
			return NAN;
		}
	}

	private PreciseNumber addInt(int i)
	{
		return add(new PreciseNumber(i));
	}

	private PreciseNumber addString(String s)
	{
		return add(new PreciseNumber(s));
	}

	private PreciseNumber negate()
	{
		if(!valid)
			return NAN;
		else
			return new PreciseNumber(-mantissa, exponent);
	}

	private PreciseNumber subtract(PreciseNumber other)
	{
		return add(other.negate());
	}

	private PreciseNumber subtractInt(int i)
	{
		return subtract(new PreciseNumber(i));
	}

	private PreciseNumber subtractString(String s)
	{
		return subtract(new PreciseNumber(s));
	}

	/**
	 * Multiplies the mantissas in a long so the product cannot overflow, then splitLong cuts it
	 * back and the dropped digit count joins the exponent: 200000000 × 300000000 at exponent −16
	 * becomes 600000000×10^−8 = 6.
	 */
	private PreciseNumber multiply(PreciseNumber other)
	{
		if(valid && other.valid)
		{
			int parts[] = splitLong((long)mantissa * (long)other.mantissa);
			return new PreciseNumber(parts[0], (exponent + other.exponent) + parts[1]);
		} else
		{
			return NAN;
		}
	}

	public final PreciseNumber multiplyInt(int i)
	{
		return multiply(new PreciseNumber(i));
	}

	private PreciseNumber multiplyString(String s)
	{
		return multiply(new PreciseNumber(s));
	}

	/**
	 * Divides scaleLimit by the mantissa and sets the exponent to −exponent − doubleDigits plus
	 * the dropped digits; zero and NaN give NAN, so dividing by zero yields NaN.
	 */
	private PreciseNumber reciprocal()
	{
		if(!valid || signum().intValue() == 0)
		{
			return NAN;
		} else
		{
			int parts[] = splitLong(scaleLimit / (long)mantissa);
			return new PreciseNumber(parts[0], (-exponent - doubleDigits) + parts[1]);
		}
	}

	/**
	 * A quotient is truncated twice, once in reciprocal and once in multiply.
	 */
	private PreciseNumber divide(PreciseNumber other)
	{
		return multiply(other.reciprocal());
	}

	public final PreciseNumber divideInt(int i)
	{
		return divide(new PreciseNumber(i));
	}

	private PreciseNumber divideString(String s)
	{
		return divide(new PreciseNumber(s));
	}

	private PreciseNumber abs()
	{
		if(!valid)
			return NAN;
		if(mantissa < 0)
			return new PreciseNumber(-mantissa, exponent);
		else
			return new PreciseNumber(mantissa, exponent);
	}

	/**
	 * Returns −1, 0 or 1, or null for NaN.
	 */
	private Integer signum()
	{
		if(!valid)
			return null;
		if(mantissa == 0)
			return new Integer(0);
		if(mantissa > 0)
			return new Integer(1);
		else
			return new Integer(-1);
	}

	/**
	 * Compares by subtracting, so the result inherits the digit loss of add's exponent alignment.
	 */
	private Integer compareTo(PreciseNumber other)
	{
		return subtract(other).signum();
	}

	// always compares against 1, whatever the argument
	private Integer compareToInt(int i)
	{
		return subtractInt(1).signum();
	}

	private Integer compareToString(String s)
	{
		return subtractString(s).signum();
	}

	/**
	 * Returns 0 when |this| < bound, or when |this| equals bound and flag is false; otherwise this
	 * value's sign, showing on which side of ±bound it lies. With bound 1, the value 1 gives 0
	 * when flag is false and 1 when it is true; null if either value is invalid.
	 */
	private Integer compareRounded(PreciseNumber bound, boolean flag)
	{
		if(valid && bound.valid)
		{
			int i = abs().compareTo(bound).intValue();
			if(i == -1 || !flag && i != 1)
				return new Integer(0);
			else
				return signum();
		} else
		{
			return null;
		}
	}

	private Integer compareRoundedInt(int i, boolean flag)
	{
		return compareRounded(new PreciseNumber(i), flag);
	}

	private Integer compareRoundedString(String s, boolean flag)
	{
		return compareRounded(new PreciseNumber(s), flag);
	}

	/**
	 * Most variants below subtract their first argument from this, then test the difference
	 * against the bound as compareRounded does.
	 */
	private Integer compareRoundedTo(PreciseNumber other, PreciseNumber bound, boolean flag)
	{
		return subtract(other).compareRounded(bound, flag);
	}

	private Integer compareRoundedToInt(PreciseNumber other, int i, boolean flag)
	{
		return subtract(other).compareRoundedInt(i, flag);
	}

	private Integer compareRoundedToString(PreciseNumber other, String s, boolean flag)
	{
		return subtract(other).compareRoundedString(s, flag);
	}

	private Integer compareRoundedIntTo(int i, PreciseNumber bound, boolean flag)
	{
		return subtractInt(i).compareRounded(bound, flag);
	}

	private Integer compareRoundedZero(int i, int j, boolean flag)
	{
		return subtractInt(0).compareRoundedInt(1, false);
	}

	private Integer compareRoundedIntString(int i, String s, boolean flag)
	{
		return subtractInt(i).compareRoundedString(s, flag);
	}

	private Integer compareRoundedStringTo(String s, PreciseNumber bound, boolean flag)
	{
		return subtractString(s).compareRounded(bound, flag);
	}

	private Integer compareRoundedStringInt(String s, int i, boolean flag)
	{
		return subtractString(s).compareRoundedInt(i, flag);
	}

	private Integer compareRoundedStrings(String s, String bound, boolean flag)
	{
		return subtractString(s).compareRoundedString(bound, flag);
	}

	/**
	 * Rounds toward negative infinity through toInteger, so −2.5 becomes −3.
	 */
	private PreciseNumber truncate()
	{
		Integer integer = toInteger();
		if(integer == null)
			return NAN;
		else
			return new PreciseNumber(integer.intValue());
	}

	/**
	 * Subtracts the floor, so −2.5 − (−3) gives 0.5.
	 */
	private PreciseNumber fractionalPart()
	{
		Integer integer = toInteger();
		if(integer == null)
			return NAN;
		else
			return subtract(new PreciseNumber(integer.intValue()));
	}

	/**
	 * Scales the fractional part of this/other back by other, so for positive other the result
	 * lies in [0, other): −1 mod 3 gives 0.667 × 3, about 2.
	 */
	private PreciseNumber modulo(PreciseNumber other)
	{
		return divide(other).fractionalPart().multiply(other);
	}

	private PreciseNumber remainderInt(int i)
	{
		return divideInt(i).fractionalPart().multiplyInt(i);
	}

	private PreciseNumber remainderString(String s)
	{
		return divide(new PreciseNumber(s)).fractionalPart().multiply(new PreciseNumber(s));
	}

	private PreciseNumber square()
	{
		return multiply(this);
	}

	private PreciseNumber sqrt()
	{
		if(!valid)
			return NAN;
		int i = signum().intValue();
		if(i == -1)
			return negate().sqrt();
		if(i == 0)
			return new PreciseNumber(0);
		// For 16, two divisions by 4 give reduced = 1 and j = 2; Newton stops at once with
		// estimate 1, and two doublings return 4. A negative input is taken by its magnitude.
		PreciseNumber previous = new PreciseNumber(2);
		// Starting at 1, which is at least √reduced for reduced ≤ 1, keeps every Newton step
		// decreasing, the condition the loop tests.
		PreciseNumber estimate = new PreciseNumber(1);
		PreciseNumber reduced = copy();
		int j = 0;
		// bring the value down to at most 1, doubling the result once per step afterwards
		for(; reduced.compareToInt(1).intValue() == 1; reduced = reduced.divideInt(4))
			j++;

		// Newton iteration until the estimate stops decreasing
		for(; estimate.compareTo(previous).intValue() == -1; estimate = reduced.add(estimate.multiply(estimate)).divide(estimate).divideInt(2))
			previous = estimate;

		for(int k = 0; k < j; k++)
			estimate = estimate.multiplyInt(2);

		return estimate;
	}

	/**
	 * Computes exp(y · ln x); a zero base gives 0 for any exponent.
	 */
	private PreciseNumber power(PreciseNumber exponentValue)
	{
		if(!valid)
			return NAN;
		if(signum().intValue() == 0)
			return new PreciseNumber(0);
		else
			return ln().multiply(exponentValue).exp();
	}

	private PreciseNumber powerInt(int i)
	{
		return power(new PreciseNumber(i));
	}

	private PreciseNumber powerString(String s)
	{
		return power(new PreciseNumber(s));
	}

	private PreciseNumber exp()
	{
		if(!valid)
			return NAN;
		// Using exp(−x) = 1/exp(x) keeps the series argument non-negative, so its terms never
		// alternate.
		if(signum().intValue() < 0)
			return negate().exp().reciprocal();
		else
			return evaluateSeries(new TermSeries(KIND_THREE));
	}

	private PreciseNumber ln()
	{
		if(!valid)
			return NAN;
		int i = signum().intValue();
		// Zero gives NaN, and a negative input is taken by its magnitude.
		if(i == 0)
			return NAN;
		if(i == -1)
			return negate().ln();
		PreciseNumber value = this;
		PreciseNumber lower = new PreciseNumber("0.5");
		PreciseNumber upper = new PreciseNumber("1.5");
		int j = 0;
		// scale into [0.5, 1.5] by powers of e, then use the series for ln(1 + x)
		for(; value.compareTo(lower).intValue() == -1; value = value.multiply(E))
			j--;

		for(; value.compareTo(upper).intValue() == 1; value = value.divide(E))
			j++;

		// With u = value − 1 in [−0.5, 0.5], the sum of (−1)^i u^i/(i+1) times u is ln(1+u), and
		// adding j restores the powers of e divided out; for e² ≈ 7.39, two divisions by E give j
		// = 2.
		value = value.subtractInt(1);
		return value.evaluateSeries(new TermSeries(KIND_FOUR)).multiply(value).addInt(j);
	}

	/**
	 * Reduces to [0, 2π) with modulo, folds (π, 2π) onto [0, π) with a sign flip and (π/2, π] onto
	 * [0, π/2) by sin(π−a), then multiplies the KIND_FIVE series in a² by a.
	 */
	private PreciseNumber sin()
	{
		if(!valid)
			return NAN;
		PreciseNumber angle = modulo(PI.multiplyInt(2));
		if(angle.compareTo(PI).intValue() > 0)
			return angle.subtract(PI).sin().negate();
		if(angle.compareTo(PI.divideInt(2)).intValue() > 0)
			return PI.subtract(angle).sin();
		else
			return angle.multiply(angle).evaluateSeries(new TermSeries(KIND_FIVE)).multiply(angle);
	}

	/**
	 * Folds like sin, but cos(π−a) = −cos a flips the sign in the second quarter, and the KIND_TWO
	 * series in a² is the result directly.
	 */
	private PreciseNumber cos()
	{
		if(!valid)
			return NAN;
		PreciseNumber angle = modulo(PI.multiplyInt(2));
		if(angle.compareTo(PI).intValue() > 0)
			return angle.subtract(PI).cos().negate();
		if(angle.compareTo(PI.divideInt(2)).intValue() > 0)
			return PI.subtract(angle).cos().negate();
		else
			return angle.multiply(angle).evaluateSeries(new TermSeries(KIND_TWO));
	}

	private PreciseNumber tan()
	{
		return sin().divide(cos());
	}

	private PreciseNumber cot()
	{
		return cos().divide(sin());
	}

	private PreciseNumber asin()
	{
		if(!valid)
			return NAN;
		// Subtracting 0 leaves the value; compareRoundedInt(1, false) is 0 only for |x| ≤ 1, so
		// anything outside [−1, 1] gives NaN.
		int i = subtractInt(0).compareRoundedInt(1, false).intValue();
		if(i != 0)
			return NAN;
		int j = signum().intValue();
		if(j < 0)
			return negate().asin().negate();
		// Above 0.71, √(1−x²) is below about 0.704, so π/2 − asin √(1−x²) moves the series
		// argument under the threshold.
		if(compareToString("0.71").intValue() > 0)
			return PI.divideInt(2).subtract(new PreciseNumber(1).subtract(multiply(this)).sqrt().asin());
		else
			return multiply(multiply(this).evaluateSeries(new TermSeries(KIND_ZERO)));
	}

	private PreciseNumber acos()
	{
		return PI.divideInt(2).subtract(asin());
	}

	private PreciseNumber atan()
	{
		if(!valid)
			return NAN;
		int i = signum().intValue();
		if(i < 0)
			return negate().atan().negate();
		// Values above 1 use atan x = π/2 − atan(1/x).
		if(compareToInt(1).intValue() > 0)
			return PI.divideInt(2).subtract(reciprocal().atan());
		// Between 0.5 and 1, atan x = π/4 + atan((x−1)/(x+1)); for 0.75 the inner argument is
		// −0.25/1.75 = −1/7, which then reaches the series.
		if(compareToString("0.5").intValue() > 0)
			return subtractInt(1).divide(addInt(1)).atan().add(PI.divideInt(4));
		else
			return multiply(multiply(this).evaluateSeries(new TermSeries(KIND_ONE)));
	}

	private PreciseNumber acot()
	{
		return reciprocal().atan();
	}

	/**
	 * Each hyperbolic function here evaluates the exponential series twice, for x and −x.
	 */
	private PreciseNumber sinh()
	{
		return exp().subtract(negate().exp()).divideInt(2);
	}

	private PreciseNumber cosh()
	{
		return exp().add(negate().exp()).divideInt(2);
	}

	private PreciseNumber tanh()
	{
		return sinh().divide(cosh());
	}

	private PreciseNumber coth()
	{
		return cosh().divide(sinh());
	}

	private PreciseNumber asinh()
	{
		return add(multiply(this).addInt(1).sqrt()).ln();
	}

	private PreciseNumber acosh()
	{
		return add(multiply(this).subtractInt(1).sqrt()).ln();
	}

	private PreciseNumber atanh()
	{
		return addInt(1).divide(subtractInt(1)).ln().divideInt(2);
	}

	private PreciseNumber acoth()
	{
		return addInt(1).divide(subtractInt(1)).ln().divideInt(2);
	}

	/**
	 * Every constructor ends here; zero is given exponent 0, and any other mantissa is multiplied
	 * by ten, lowering the exponent, until it reaches normalizeLimit.
	 */
	private void setParts(int i, int j, boolean flag)
	{
		mantissa = i;
		exponent = j;
		valid = flag;
		// keep the mantissa at full precision by shifting digits into it
		if(mantissa == 0)
			exponent = 0;
		else
			for(; absInt(mantissa) < normalizeLimit; mantissa *= 10)
				exponent--;

	}

	/**
	 * Divides l by ten until its magnitude is at most limit and returns {the remaining value as an
	 * int, the number of divisions}; callers add that count to the exponent. Long division
	 * truncates toward zero for negative values too.
	 */
	private int[] splitLong(long l)
	{
		int parts[] = new int[2];
		int dropped = 0;
		do
		{
			long magnitude;
			if(l < 0L)
				magnitude = -l;
			else
				magnitude = l;
			if(magnitude <= limit)
				break;
			dropped++;
			l /= 10L;
		} while(true);
		parts[0] = (int)l;
		parts[1] = dropped;
		return parts;
	}

	/**
	 * Builds the int value of a digit string, "250" giving 250 and an empty string 0; parseDecimal
	 * passes it only digits.
	 */
	private static int parseDigits(String s)
	{
		int i = 0;
		for(int j = 0; j < s.length(); j++)
			i = 10 * i + "0123456789".indexOf(s.charAt(j));

		return i;
	}

	// leading occurrences of c go to the second part, the rest to the first (c itself only if keepLater)
	private static String[] splitKeeping(String s, char c, boolean keepLater)
	{
		String parts[] = new String[2];
		StringBuffer buffers[] = new StringBuffer[2];
		boolean pastLeading = false;
		buffers[0] = new StringBuffer();
		buffers[1] = new StringBuffer();
		for(int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if(c == ch)
			{
				if(pastLeading)
				{
					if(keepLater)
						buffers[0].append(ch);
				} else
				{
					buffers[1].append(ch);
				}
			} else
			{
				pastLeading = true;
				buffers[0].append(ch);
			}
		}

		parts[0] = buffers[0].toString();
		parts[1] = buffers[1].toString();
		return parts;
	}

	/**
	 * Splits at the first c: text before it goes to part 0, text between the first and second c to
	 * part 1, and anything after a second c is dropped, so "1.5.2" with '.' gives "1" and "5".
	 */
	private static String[] splitCount(String s, char c)
	{
		String parts[] = new String[2];
		StringBuffer buffers[] = new StringBuffer[2];
		int separators = 0;
		buffers[0] = new StringBuffer();
		buffers[1] = new StringBuffer();
		for(int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if(ch == c)
				separators++;
			else
			if(separators < 2)
				buffers[separators].append(ch);
		}

		parts[0] = buffers[0].toString();
		parts[1] = buffers[1].toString();
		return parts;
	}

	/**
	 * Returns {mantissa, exponent}: "3.14" has integer "3" and fraction "14", padded digits
	 * 314000000 and exponent 1 − 9 = −8, so 314000000×10^−8.
	 */
	private int[] parseDecimal(String s)
	{
		int result[] = new int[2];
		StringBuffer cleaned = new StringBuffer();
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Keeps digits, 'e', '.' and '-', turns 'E' into 'e' and ',' into '.', and drops every
			// other character.
			if("0123456789e.-".indexOf(c) != -1)
				cleaned.append(c);
			else
			if(c == 'E')
				cleaned.append('e');
			if(c == ',')
				cleaned.append('.');
		}

		// Text after the first 'e' is the exponent, and a second 'e' ends it.
		String parts[] = splitCount(cleaned.toString(), 'e');
		String mantissaText = parts[0];
		String exponentText = parts[1];
		parts = splitKeeping(mantissaText, '-', false);
		mantissaText = parts[0];
		// An odd number of leading minus signs makes the value negative; minus signs after the
		// first other character are dropped.
		int sign = 1 - 2 * (parts[1].length() % 2);
		// Strips leading zeros, so "007.5" is read as "7.5".
		parts = splitKeeping(mantissaText, '0', true);
		mantissaText = parts[0];
		parts = splitCount(mantissaText, '.');
		String integerDigits = parts[0];
		String fractionDigits = parts[1];
		parts = splitKeeping(exponentText, '-', false);
		exponentText = parts[0];
		int exponentSign = 1 - 2 * (parts[1].length() % 2);
		parts = splitKeeping(exponentText, '0', true);
		exponentText = parts[0];
		// Only the integer part of the exponent is used; digits after a '.' in it are ignored.
		parts = splitCount(exponentText, '.');
		String exponentDigits = parts[0];
		String significantDigits;
		int pointShift;
		// With no integer digits, leading fraction zeros lower the exponent: ".0025" gives digits
		// 25 and pointShift = −2, so 250000000×10^−11.
		if("".equals(integerDigits))
		{
			parts = splitKeeping(fractionDigits, '0', true);
			significantDigits = parts[0];
			pointShift = -parts[1].length();
		} else
		{
			significantDigits = (new StringBuffer()).append(integerDigits).append(fractionDigits).toString();
			pointShift = integerDigits.length();
		}
		// Pads with nine zeros so the substring below always has nine characters; digits beyond
		// the ninth are cut off, as with PI.
		for(int i = 0; i < digits; i++)
			significantDigits = (new StringBuffer()).append(significantDigits).append('0').toString();

		// Input with no significant digits, such as "0", pads to all zeros and yields mantissa 0.
		result[0] = sign * parseDigits(significantDigits.substring(0, digits));
		result[1] = (exponentSign * parseDigits(exponentDigits) + pointShift) - digits;
		return result;
	}

	private void normalize()
	{
		if(mantissa == 0)
			exponent = 0;
		else
			while(absInt(mantissa) < normalizeLimit) 
			{
				exponent--;
				mantissa *= 10;
			}
	}

	private static int absInt(int i)
	{
		if(i < 0)
			return -i;
		else
			return i;
	}

	private static long absLong(long l)
	{
		if(l < 0L)
			return -l;
		else
			return l;
	}

	// sums term(i) * this^i until the sum no longer changes
	private PreciseNumber evaluateSeries(TermSeries series)
	{
		if(!valid)
			return NAN;
		PreciseNumber sum = new PreciseNumber(0);
		PreciseNumber powerOfThis = new PreciseNumber(1);
		int i = 0;
		while(true)
		{
			PreciseNumber previousSum = sum;
			// powerOfThis is advanced after use, so term i is weighted by this^i.
			sum = sum.add(powerOfThis.multiply(series.term(i)));
			powerOfThis = powerOfThis.multiply(this);
			// Stops as soon as a term is too small to change the truncated sum, so the number of
			// terms depends on the argument's size.
			if(sum.compareTo(previousSum).intValue() == 0)
				return sum;
			i++;
		}
	}

	/**
	 * Polar form of (x, y) as {angle, radius}. For negative x the atan result is shifted by π
	 * toward the sign of y, by +π when y is 0; for x = 0 the angle is ±π/2 by the sign of y.
	 * Invalid input gives two invalid values.
	 */
	private static PreciseNumber[] expLogPair(PreciseNumber x, PreciseNumber y)
	{
		PreciseNumber result[] = new PreciseNumber[2];
		PreciseNumber angle = new PreciseNumber();
		PreciseNumber radius = new PreciseNumber();
		if(!x.valid || !y.valid)
		{
			result[0] = angle;
			result[1] = radius;
			return result;
		}
		radius = x.multiply(x).add(y.multiply(y)).sqrt();
		int i = x.signum().intValue();
		int j = y.signum().intValue();
		switch(i)
		{
		case -1: 
			angle = y.divide(x).atan();
			angle = angle.add(PI.multiplyInt(j < 0 ? -1 : 1));
			break;

		case 1:
			angle = y.divide(x).atan();
			break;

		default:
			// With x and y both 0, the sign j is 0 and the angle is 0.
			angle = PI.divideInt(2).multiplyInt(j);
			break;
		}
		result[0] = angle;
		result[1] = radius;
		return result;
	}

	/**
	 * Converts polar {angle, radius} to Cartesian {radius·cos angle, radius·sin angle}; invalid
	 * input gives two NaN values.
	 */
	private static PreciseNumber[] trigPair(PreciseNumber angle, PreciseNumber radius)
	{
		PreciseNumber result[] = new PreciseNumber[2];
		PreciseNumber x = new PreciseNumber();
		PreciseNumber y = new PreciseNumber();
		if(!angle.valid || !radius.valid)
		{
			result[0] = x;
			result[1] = y;
			return result;
		}
		x = radius.multiply(angle.cos());
		y = radius.multiply(angle.sin());
		result[0] = x;
		result[1] = y;
		return result;
	}

	/**
	 * Converts Cartesian (x, y, z) to {elevation from the x–y plane, azimuth in that plane,
	 * distance}: the first polar step gives the azimuth and planar radius, the second pairs that
	 * radius with z.
	 */
	private static PreciseNumber[] expLogPair(PreciseNumber x, PreciseNumber y, PreciseNumber z)
	{
		PreciseNumber result[] = new PreciseNumber[3];
		PreciseNumber first = new PreciseNumber();
		PreciseNumber second = new PreciseNumber();
		PreciseNumber third = new PreciseNumber();
		if(!x.valid || !y.valid || !z.valid)
		{
			result[0] = first;
			result[1] = second;
			result[2] = third;
			return result;
		}
		PreciseNumber pair[] = expLogPair(x, y);
		second = pair[0];
		pair = expLogPair(pair[1], z);
		first = pair[0];
		third = pair[1];
		result[0] = first;
		result[1] = second;
		result[2] = third;
		return result;
	}

	/**
	 * Returns {r·sin θ, r·cos θ·cos φ, r·cos θ·sin φ}; invalid input gives three NaN values.
	 */
	private static PreciseNumber[] trigTriple(PreciseNumber theta, PreciseNumber phi, PreciseNumber radius)
	{
		PreciseNumber result[] = new PreciseNumber[3];
		PreciseNumber first = new PreciseNumber();
		PreciseNumber second = new PreciseNumber();
		PreciseNumber third = new PreciseNumber();
		if(!theta.valid || !phi.valid || !radius.valid)
		{
			result[0] = first;
			result[1] = second;
			result[2] = third;
			return result;
		}
		first = radius.multiply(theta.cos());
		second = first.multiply(phi.cos());
		third = first.multiply(phi.sin());
		first = radius.multiply(theta.sin());
		result[0] = first;
		result[1] = second;
		result[2] = third;
		return result;
	}

}
