/*
 * Holds a decimal number as a long base plus an int divisor, with a cached double that every
 * comparison, equality check and Number conversion reads. A positive divisor divides the base, so
 * base 12345 with divisor 100 is 123.45. A divisor below -1 multiplies, so base 12 with divisor
 * -100 is 1200. Divisor ±1 marks a whole value whose sign is carried by the divisor. Setters
 * funnel into setFields, and values too large for the subclass's MAX_BASE or MAX_INTEGRAL_BASE
 * pass through setScaledValue, which drops low digits to fit. Arithmetic helpers write into a
 * caller-supplied result, combining bases exactly when divisors align and otherwise falling back
 * to double arithmetic.
 */
package com.selvevia.datacache.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractQMDecimal extends Number implements Comparable<AbstractQMDecimal> {
    /**
     * Indexed by character: the divisor each code stands for, or 0 for characters that name no
     * divisor.
     */
    static final int[] codeDivisors;
    static final Map<Integer, Character> divisorCodes;
	/**
	 * Returned by doubleValueOf for a blank or NUL code.
	 */
	public static final double NULL_DOUBLE = Double.MIN_VALUE;
	
	/**
	 * Per-subclass limits: MAX_BASE bounds the magnitude of a base kept as is, and
	 * MAX_INTEGRAL_BASE is the upper bound for a whole value held with divisor 1.
	 */
	private final long MAX_BASE, MAX_INTEGRAL_BASE;
    long base; 
    /** constraint - divisor can't be 0 */
    int divisor;
    /**
     * Recomputed by setFields on every change.
     */
    double doubleValue;

    static {
    	// map each of the 256 possible codes to a divisor or 0 if it doesn't correspond to a divisor
    	codeDivisors = new int[256];
    	
    	Arrays.fill(codeDivisors, 0);
    	codeDivisors['0'] = 1;
    	codeDivisors['A'] = 10;
    	codeDivisors['B'] = 100;
    	codeDivisors['C'] = 1000;
    	codeDivisors['D'] = 10000;
    	codeDivisors['E'] = 100000;
    	codeDivisors['F'] = 1000000;
    	codeDivisors['G'] = 10000000;
    	codeDivisors['H'] = 100000000;
    	codeDivisors['I'] = 1000000000;
    	// R to Z give negative divisors whose magnitude multiplies the base ('Y' is times 100, 'R'
    	// times 1e9); '-' is -1, the divisor of a negative whole value.
    	codeDivisors['R'] = -1000000000;
    	codeDivisors['S'] = -100000000;
    	codeDivisors['T'] = -10000000;
    	codeDivisors['U'] = -1000000;
    	codeDivisors['V'] = -100000;
    	codeDivisors['W'] = -10000;
    	codeDivisors['X'] = -1000;
    	codeDivisors['Y'] = -100;
    	codeDivisors['Z'] = -10;
    	codeDivisors['-'] = -1;
    	
    	divisorCodes = new HashMap<Integer, Character>(256);
    	for (int i = 0; i < codeDivisors.length; i++) {
    		if (codeDivisors[i] != 0) {
    			divisorCodes.put(codeDivisors[i], (char)i);
    		}
    	}
    	
    	// special handling for space / null 
    	codeDivisors[' '] = 1;
    	codeDivisors[0] = 1;
    }
     
    /**
     * convert a base/divisor combination into a double
     */
	public static double doubleValueOf(char typeCode, long base) {
    	if (typeCode == ' ' || typeCode == 0) 
    		return NULL_DOUBLE;

    	int divisor = getDivisorFromCode(typeCode);
    	if (divisor == 0) 
    		throw new IllegalArgumentException("invalid typeCode of " + typeCode);

    	// Positive divisors and ±1 divide; below -1 the magnitude multiplies, e.g. code 'X'
    	// (-1000) with base 7 gives 7000.0.
    	return (divisor >= -1? (double) base / divisor : (double) base * -divisor);
    }
    
    /**
     * Until a setter runs, base and divisor are 0 and doubleValue is 0.0.
     */
    protected AbstractQMDecimal(long maxBase, long maxIntegralBase) {
		MAX_BASE = maxBase;
		MAX_INTEGRAL_BASE = maxIntegralBase;
	}

    /**
     * An unknown code yields divisor 0, which the two-argument setValue rejects; blank or NUL
     * yields 1, a whole value.
     */
    public void setValue(char typeCode, long base) {
		setValue(base, getDivisorFromCode(typeCode));
	}
    
    public void setValue(AbstractQMDecimal other) {
    	setValue(other.base, other.divisor);
    }

	/**
	 * Returns n for divisor 10^n and -n for -10^n, in BigDecimal scale terms; any other divisor
	 * gives null. Callers must rule out 0 first. Example: -100 reaches -1 after two divisions,
	 * giving -2.
	 */
	private static Integer getScale(int divisor) {
		Integer scale = 0;
		while(divisor%10 == 0) {
			divisor /= 10;
			scale ++;
		}
		if(divisor == 1)
			return scale;
		if(divisor == -1)
			return -scale;
		return null;
	}
	
	/**
	 * Divisor ±1 is routed to setValue(long) as the signed whole value, so base 5 with divisor -1
	 * sets -5. A base beyond MAX_BASE is rescaled with low digits dropped when the divisor is a
	 * power of ten, and goes through a double otherwise.
	 */
	protected void setValue(long base, int divisor) {
		if(divisor == 0)
			throw new IllegalArgumentException("invalid divisor of 0");
		if(divisor == 1 || divisor == -1) {
			setValue(base * divisor);
			return;
		}
		if (Math.abs(base) <= MAX_BASE) { 
			setFields(base, divisor);
		} else {
			Integer scale = getScale(divisor);
			if(scale != null) {
				setScaledValue(base, scale);
			} else {
				setValue(BigDecimal.valueOf(divisor >= -1? (double) base / divisor : (double) base * -divisor));
			}
		}
	}
    
	/**
	 * convert the STRING to a QMDecimal
	 * @param stringValue
	 */
	public void setValue(String stringValue) {
		setValue(new BigDecimal(stringValue));
	}
	
    /**
     * Outside [-MAX_BASE, MAX_INTEGRAL_BASE] the value goes to setScaledValue, which, if its
     * magnitude exceeds MAX_BASE, drops low digits and records them as a negative divisor.
     */
    public void setValue(long value) {
		if ((value > MAX_INTEGRAL_BASE) || (value < -MAX_BASE)) {
			setScaledValue(value, 0);
		} else {
			setFields(value, 1);
		}
	}

    @JsonProperty
	public void setValue(double doubleValue) {
		// BigDecimal.valueOf uses Double.toString's digits, so 1.5 becomes base 15 with divisor
		// 10; stripping zeros turns 100.0 into scale -2, which setScaledValue moves back into the
		// base when it fits.
		setValue(BigDecimal.valueOf(doubleValue).stripTrailingZeros());
	}
	
	/**
	 * Sets base, divisor and the cached double together. With divisor ±1 a negative base is
	 * negated and the divisor flipped, so (-5, 1) becomes (5, -1); other divisors keep the sign in
	 * the base.
	 */
	protected void setFields(long base, int divisor) {
		if (base < 0 && (divisor == 1 || divisor == -1)) {
			// integral values keep their sign in the divisor
			this.base = -base;
			this.divisor = -divisor;
		} else {
			this.base = base;
			this.divisor = divisor;
		}
		doubleValue = this.divisor >= -1? (double) this.base / this.divisor : (double) this.base * -this.divisor;
	}
	
	void setValue(BigDecimal bd) {
		// Scale has BigDecimal meaning: 123.45 arrives as unscaled 12345 with scale 2.
		setScaledValue(bd.unscaledValue().longValue(), bd.scale());
	}
	
	/**
	 * The value is longBase × 10^-scale. The first loop drops low digits, truncating toward zero,
	 * while the base exceeds MAX_BASE (down to scale -9), and caps scale at 9. The second loop
	 * moves a negative scale back into the base while it fits. Scale s ≥ 0 then gives divisor
	 * 10^s, and s < 0 gives -10^-s. Example with MAX_BASE at least 1200: (12, -2) becomes (1200,
	 * 0) with divisor 1.
	 */
	void setScaledValue(long longBase, int scale) {
		while(scale > -9 && Math.abs(longBase) > MAX_BASE || scale > 9) {
			longBase /= 10;
			scale --;
		}
		while(scale < 0 && Math.abs(longBase) <= MAX_BASE/10) {
			longBase *= 10;
			scale ++;
		}
		if(scale >= 0) {
			divisor = 1;
			while(scale-- > 0)
				divisor *= 10;
		} else {
			divisor = -1;
			while(scale++ < 0)
				divisor *= 10;
		}
		setFields(longBase, divisor);
	}
    
	public long getLongBase() {
		return base;
	}

	public int getIntBase() {
		return (int)base;
	}

	public int getDivisor() {
    	return divisor;
    }
    
    public char getDivisorCode() {
    	return getCodeFromDivisor(divisor);
    }

	/**
	 * Each conversion casts the cached double, so fractions truncate toward zero.
	 */
	@Override
	public byte byteValue() {
		return (byte)doubleValue;
	}

	@Override
	public short shortValue() {
		return (short)doubleValue;
	}

	@Override
	public int intValue() {
		return (int)doubleValue;
	}

	@Override
	public long longValue() {
		return (long)doubleValue;
	}

	@Override
	public float floatValue() {
		return (float)doubleValue;
	}

	@Override
	public double doubleValue() {
		return doubleValue;
	}
    
	/**
	 * Scale is the number of fraction digits (A=1 … I=9), or minus the number of trailing zeros
	 * (Z=-1 … R=-9). The length adds a sign byte, plus either a leading "0." with padding,
	 * trailing zeros, or one byte for the point. Base 5 with 'B' gives "0.05", 12345 with 'B'
	 * gives "123.45" and 12 with 'Y' gives "1200".
	 */
	public byte[] toBytes() {
		char c = getCodeFromDivisor(divisor);
		if (c == '0' || (c >= 'A' && c <= 'I') || (c >= 'R' && c <= 'Z')) {
			int scale = c == '0'? 0 : c >= 'A' && c <= 'I'? c - 'A' + 1 : c - 'Z' - 1;
			long l = Math.abs(base);
			boolean neg = base < 0;
			int baseLength = l == 0 ? 1 : 1 + (int)Math.log10(l);
			byte[] s = new byte[l == 0 ? 1 : baseLength + (neg? 1: 0) + (scale >= baseLength? scale - baseLength + 2 : scale <= 0? -scale : 1)];
			if (neg)
				s[0] = '-';
			// Fills right to left. For non-negative scale the test always holds, so digits are
			// written until l runs out and zeros follow; for negative scale the last -scale bytes
			// are forced to '0'. After scale digits the point is written and skipped.
			for (int i = s.length - 1; i >= (neg ? 1 : 0) ; i--) {
				if (i - s.length < scale && l > 0) {
					s[i] =  (byte)((l % 10) + '0');
					l /= 10;
				} else {
					s[i] = '0';
				}
				if (s.length - i == scale)
					s[--i] = '.';
			}
			return s;
		} else {
			// Reached for divisor -1, whose toString prints the signed whole value.
			return toString().getBytes(StandardCharsets.ISO_8859_1);
		}
	}
	
    /**
     * Codes must be below 256, the table's size.
     */
    static int getDivisorFromCode(char code) {
    	return codeDivisors[code];
    }
        
	/**
	 * Divides out up to nine factors of ten: reaching 1 after k+1 steps gives 'A'+k and reaching
	 * -1 gives 'Z'-k, so 1000 gives 'C' and -100 gives 'Y'. Divisors 1 and -1 fall through to the
	 * map ('0', '-'), and 0 gives ' '.
	 */
	static char getCodeFromDivisor(int divisor) {
		int scale = 0;
		while (scale < 9 && divisor%10 == 0 && (divisor /= 10) != 0) {
			if (divisor == 1) {
				// 10 = A ... 1e9 = I
				return (char)('A' + scale);
			} else if (divisor == -1) {
				// -10 = Z ... -1e9 = R
				return (char)('Z' - scale);
			}
			scale++;
		}
		return divisor == 0? ' ' : divisorCodes.get(divisor);
	}
    
    public boolean lessThan(AbstractQMDecimal price) {
        return (doubleValue < price.doubleValue());
    }

    public boolean greaterThan(AbstractQMDecimal price) {
        return (doubleValue > price.doubleValue());
    }

	@Override
	public int compareTo(AbstractQMDecimal obj) {
        // A null argument ranks this value first.
        if (obj == null) 
            return -1;
        return Double.compare(doubleValue, obj.doubleValue);
	}

	@Override
	public boolean equals(Object obj) {
        // Compares cached doubles, so 15/10 and 150/100 are equal.
        return (obj == this) || (obj instanceof AbstractQMDecimal ? ((AbstractQMDecimal) obj).doubleValue == doubleValue : false);
	}

    @Override
    public int hashCode() {
        int retVal = 17;
        // Hashes the low 32 bits of the same double equals compares.
        retVal = 37 * retVal + (int) Double.doubleToLongBits(doubleValue);
        return retVal;
    }
    
    private static boolean setValidFields(long base, int divisor, AbstractQMDecimal result) {
    	// Accepts [-MAX_BASE, MAX_INTEGRAL_BASE] for divisor 1 and [-MAX_BASE, MAX_BASE]
    	// otherwise, using result's limits; on failure result is left untouched.
    	boolean set = base <= (divisor == 1? result.MAX_INTEGRAL_BASE: result.MAX_BASE) && base >= -result.MAX_BASE;
    	if (set)
    		result.setFields(base, divisor);
    	return set;
    }
    
    /**
     * Set the result to a product of the current value and an integer multiplier
     * @param multiplier the integer to multiply by
     * @param result the result of the multiple
     * @return the result passed in (for chaining)
     */
    protected AbstractQMDecimal multiply(int multiplier, AbstractQMDecimal result) {
    	// Scaling the base keeps the divisor's meaning for each sign case; out of range, the
    	// double product is stored instead.
    	if (!setValidFields(base * multiplier, divisor, result))
    		result.setValue(doubleValue() * multiplier);
    	return result;
    }
    
    /**
     * Set result to this + (adding? other : -other)
     */
    protected AbstractQMDecimal addSubtract(AbstractQMDecimal other, boolean add, AbstractQMDecimal result) {
    	long factor = add? 1L : -1L;
    	
        // divisors of the same sign where one divides the other: combine the bases exactly. Divisor
        // -1 divides while the other negative divisors multiply, so it pairs only with itself.
        if ((other.getDivisor() ^ divisor) >= 0 && (other.getDivisor() % divisor == 0 || divisor % other.getDivisor() == 0)
                && (divisor == other.getDivisor() || divisor != -1 && other.getDivisor() != -1)) {
            // The result takes the finer unit: the larger positive divisor, or the negative one
            // nearer zero. Example: 1.5 (15/10) + 0.25 (25/100) gives 15×10 + 25 = 175 over 100.
            if (other.getDivisor() >= divisor) {
                long newBase = base * (divisor > 0 ? other.getDivisor() / divisor : divisor / other.getDivisor()) + factor * other.base;
				if (setValidFields(newBase, other.getDivisor(), result)) {
					return result;
				}
            } 
            else {
            	long newBase = base + factor * other.base * (divisor > 0 ? divisor / other.getDivisor() : other.getDivisor() / divisor);
            	if (setValidFields(newBase, divisor, result)) {
                	return result;
                }
            }
        } 

        // Reached for divisors of opposite sign, non-dividing divisors, -1 paired with another
        // negative divisor, or a combined base out of range.
        result.setValue(doubleValue() + factor * other.doubleValue());
        return result;
    }
    
    protected static AbstractQMDecimal average(AbstractQMDecimal a, AbstractQMDecimal b, AbstractQMDecimal result) {
    	a.addSubtract(b, true, result);
		// An even sum halves in place; an odd one is multiplied by 5 with the unit refined
		// tenfold. Example: 1 + 2 = 3 (divisor 1) becomes 15 over 10, i.e. 1.5; divisor -10
		// becomes 1.
		if (result.base%2 == 0) {
			result.setFields(result.base / 2, result.divisor);
		} else if (result.divisor == -1) {
			// Value here is -base, so half is -5·base over 10.
			result.setFields(result.base * -5, 10);
		} else {
			result.setFields(result.base * 5, result.divisor > 0? result.divisor * 10: result.divisor == -10? 1: result.divisor / 10);
		}
		return result;
    }
    
    /** format for long base is to just string out the base, otherwise use a decimal format... */
    @Override
    public String toString() {
    	// Whole values print base × divisor exactly; others format the double with at most six
    	// fraction digits.
    	return divisor != 1 && divisor != -1? decimalFormatter.get().format(doubleValue) : Long.toString(base*divisor);
    }
    /**
     * DecimalFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<DecimalFormat> decimalFormatter = ThreadLocal.<DecimalFormat>withInitial(() -> {
		DecimalFormat df = new DecimalFormat("#.#");
		df.setMaximumFractionDigits(6);
		return df;
    });
}
