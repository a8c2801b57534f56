package com.selvevia.datacache.data;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Data class to represent price.
 *
 */
public final class Price extends QMDecimal {
    // null means the number of decimal places depends on the magnitude of the value
    public static final Integer DEFAULT_DECIMAL_PLACES = null;
    public static final boolean DEFAULT_USE_GROUPING = false;

    /**
     * Use this to get a new Price instance from a Double. This is necessary because the compiler chooses the primitive double
     * constructor rather than the Double constructor as we might wish when faced with a Double argument.
     *
     * @param value
     * @return A new Price instance representing the Double argument, or null if the argument is null.
     */
    public static Price getPrice(Double value) {
        // Unboxing happens only after the null check, so a null Double gives null rather than a
        // NullPointerException.
        return value == null ? null : new Price(value.doubleValue());
    }

    /**
     * Use this to get a new Price instance from a Float. This is necessary because the compiler chooses the primitive float
     * constructor rather than the Float constructor as we might wish when faced with a Float argument.
     *
     * @param value
     * @return A new Price instance representing the Float argument, or null if the argument is null.
     */
    public static Price getPrice(Float value) {
        return value == null ? null : new Price(value.floatValue());
    }

    // special Prices indexed by their type code, only used internally
    private static final Price[] specialPrices = new Price[256];

    /**
     * These must stay below the specialPrices declaration. Static initializers run in textual
     * order, and the constructor writes into that array. Each special price has its own divisor,
     * so their double values differ and equals tells them apart.
     */
    public static final Price MARKET = new Price('m', Integer.MAX_VALUE);
    public static final Price OPENING = new Price('o', Integer.MAX_VALUE - 1);
    public static final Price MUST_BE_FILLED = new Price('f', Integer.MAX_VALUE - 2);
    public static final Price NO_PRICE = new Price('n', Integer.MAX_VALUE - 3);

    /**
     * NumberFormat is not thread-safe, so each thread keeps its own locale-to-format map. Callers
     * reconfigure these instances in place, and the settings persist between calls. Every user
     * must therefore set each property it relies on.
     */
    private static ThreadLocal<Map<Locale, NumberFormat>> formatsByLocaleTL = ThreadLocal.withInitial(HashMap::new);
    private static ThreadLocal largePriceFormatTL;
    private static ThreadLocal largePriceFormatFrenchTL;
    private static ThreadLocal largePriceWithGroupingFormatTL;
    private static ThreadLocal largePriceWithGroupingFormatFrenchTL;
    private static ThreadLocal priceFormatTL;
    private static ThreadLocal priceFormatFrenchTL;
    private static ThreadLocal smallPriceFormatTL;
    private static ThreadLocal smallPriceFormatFrenchTL;

    static {
        // Records the same code/divisor pairs that the special-price constructor stores, so
        // codeDivisors and divisorCodes map both ways for the four codes.
        codeDivisors['m'] = Integer.MAX_VALUE;
        codeDivisors['o'] = Integer.MAX_VALUE - 1;
        codeDivisors['f'] = Integer.MAX_VALUE - 2;
        codeDivisors['n'] = Integer.MAX_VALUE - 3;
        divisorCodes.put(codeDivisors['m'], 'm');
        divisorCodes.put(codeDivisors['o'], 'o');
        divisorCodes.put(codeDivisors['f'], 'f');
        divisorCodes.put(codeDivisors['n'], 'n');

        // The magnitude-based formats are configured once per thread and never changed afterwards.
        // The French variants use Locale.FRENCH; the others use the default locale at first use on
        // that thread. Large prices get exactly 2 decimals.
        largePriceFormatTL = new ThreadLocal() {
            protected synchronized Object initialValue() {
                NumberFormat largePriceFormat = NumberFormat.getInstance();
                largePriceFormat.setMinimumFractionDigits(2);
                largePriceFormat.setMaximumFractionDigits(2);
                largePriceFormat.setGroupingUsed(false);
                return largePriceFormat;
            }
        };

        largePriceFormatFrenchTL = new ThreadLocal() {

            protected synchronized Object initialValue() {
                NumberFormat largePriceFormat = NumberFormat.getInstance(Locale.FRENCH);
                largePriceFormat.setMinimumFractionDigits(2);
                largePriceFormat.setMaximumFractionDigits(2);
                largePriceFormat.setGroupingUsed(false);
                return largePriceFormat;
            }
        };

        largePriceWithGroupingFormatTL = new ThreadLocal() {
            protected synchronized Object initialValue() {
                NumberFormat largePriceFormat = NumberFormat.getInstance();
                largePriceFormat.setMinimumFractionDigits(2);
                largePriceFormat.setMaximumFractionDigits(2);
                largePriceFormat.setGroupingUsed(true);
                return largePriceFormat;
            }
        };

        largePriceWithGroupingFormatFrenchTL = new ThreadLocal() {
            protected synchronized Object initialValue() {
                NumberFormat largePriceFormat = NumberFormat.getInstance(Locale.FRENCH);
                largePriceFormat.setMinimumFractionDigits(2);
                largePriceFormat.setMaximumFractionDigits(2);
                largePriceFormat.setGroupingUsed(true);
                return largePriceFormat;
            }
        };

        // Prices from 1 up to 1000 in magnitude get 2 to 4 decimals.
        priceFormatTL = new ThreadLocal() {
            protected synchronized Object initialValue() {
                NumberFormat priceFormat = NumberFormat.getInstance();
                priceFormat.setMinimumFractionDigits(2);
                priceFormat.setMaximumFractionDigits(4);
                priceFormat.setGroupingUsed(false);
                return priceFormat;
            }
        };

        priceFormatFrenchTL = new ThreadLocal() {
            protected synchronized Object initialValue() {
                NumberFormat priceFormat = NumberFormat.getInstance(Locale.FRENCH);
                priceFormat.setMinimumFractionDigits(2);
                priceFormat.setMaximumFractionDigits(4);
                priceFormat.setGroupingUsed(false);
                return priceFormat;
            }
        };
        // Prices below 1 in magnitude get 2 to 6 decimals.
        smallPriceFormatTL = new ThreadLocal() {
            protected synchronized Object initialValue() {
                NumberFormat smallPriceFormat = NumberFormat.getInstance();
                smallPriceFormat.setMinimumFractionDigits(2);
                smallPriceFormat.setMaximumFractionDigits(6);
                smallPriceFormat.setGroupingUsed(false);
                return smallPriceFormat;
            }
        };

        smallPriceFormatFrenchTL = new ThreadLocal() {
            protected synchronized Object initialValue() {
                NumberFormat smallPriceFormat = NumberFormat.getInstance(Locale.FRENCH);
                smallPriceFormat.setMinimumFractionDigits(2);
                smallPriceFormat.setMaximumFractionDigits(6);
                smallPriceFormat.setGroupingUsed(false);
                return smallPriceFormat;
            }
        };

    }

    // all the special prices have a fixed base of one; the special divisor identifies them.
    private Price(char specialPriceCode, int divisor) {
        // A base of 1 over a huge divisor gives a tiny positive value, e.g. 1/2147483647 ≈
        // 4.66e-10 for MARKET.
        base = 1;
        this.divisor = divisor;
        doubleValue = 1D/divisor;
        // update the codeDivisors, divisorCodes and specialPrices caches
        codeDivisors[specialPriceCode] = divisor;
        divisorCodes.put(divisor, specialPriceCode);
        specialPrices[specialPriceCode] = this;
    }

    /**
     * A counterpart to Price.valueOf(char, int), this method returns the double value of the given price without
     * creating a Price object.
     *
     * @param priceTypeCode
     * @param base
     * @return The double representation of prices composed from the given argument values.
     */
    public static double doubleValueOf(char priceTypeCode, int base) {
        Price specialPrice;
        // Special codes are checked first, so they never reach the generic decoding. A code above
        // 255 indexes past the 256-entry array and throws ArrayIndexOutOfBoundsException.
        return (specialPrice = specialPrices[priceTypeCode]) != null ?
                specialPrice.doubleValue : AbstractQMDecimal.doubleValueOf(priceTypeCode, base);
    }

    /**
     * Returns a Price of value base / (10 ^ x), or a special price if the typeCode is one of the special-price codes, or
     * null if the price code is 0 or a <code>char</code> representation of a space.
     *
     * @param priceTypeCode
     * @param base
     * @return
     */
    public static Price valueOf(char priceTypeCode, int base) {
        // A space or NUL code means no price. Special codes return their shared instance. Any
        // other code whose divisor is 0 is rejected.
        if (priceTypeCode == ' ' || priceTypeCode == 0)
            return null;

        Price specialPrice;

        if ((specialPrice = specialPrices[priceTypeCode]) != null)
            return specialPrice;

        int divisor = getDivisorFromCode(priceTypeCode);
        if (divisor == 0) {
            throw new IllegalArgumentException("invalid priceTypeCode of " + priceTypeCode);
        }
        return new Price(base, divisor);
    }

    /**
     * Constructs an empty Price, used as the target of arithmetic operations.
     */
    protected Price() {
    }

    /**
     * Constructs a price with the values specified. See {@link QMDecimal#QMDecimal(int, int)} for details.
     *
     * @param base
     * @param divisor
     */
    public Price(int base, int divisor) {
        super(base, divisor);
    }

    /**
     * Constructs a price with the integer value specified.
     * <p/>
     * This constructor is equivalent to invoking {@link #Price(int, int) Price(base, 1)}
     * The divisor of the resulting price is initialized internally to 1.
     *
     * @param base
     */
    public Price(int base) {
        this(base, 1);
    }

    /**
     * Constructs a price with the long value specified.
     * <p/>
     * This constructor is equivalent to invoking {@link #Price(long, int) Price(base, 0)}
     *
     * @param base
     */
    public Price(long base) {
        // Scale 0, so the value is the integer itself.
        this(base, 0);
    }


    /**
     * Constructs a Price from the given base and scale.
     *
     * @param base
     * @param scale The base-10 scale of the given long value.
     */
    public Price(long base, int scale) {
        // This does not go through QMDecimal(int, int), but the implicit super() still runs
        // QMDecimal's limit setup first.
        setScaledValue(base, scale);
    }

    /**
     * Constructs a Price with the double value specified.
     * <p/>
     * This constructor is equivalent to invoking <code>{@link #Price(BigDecimal)
     * Price(BigDecimal.valueOf(doubleValue))}</code>.
     *
     * @param doubleValue
     * @see java.math.BigDecimal
     * @see Double#toString(double)
     * @see BigDecimal#valueOf(double)
     */
    public Price(double doubleValue) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its binary
        // expansion. Trailing zeros are kept, unlike in QMDecimal(double): 2.0 becomes unscaled 20
        // with scale 1.
        this(BigDecimal.valueOf(doubleValue));
    }

    /**
     * Constructs a Price with the float value specified.
     * <p/>
     * This constructor is equivalent to invoking <code>{@link #Price(BigDecimal)
     * Price(new BigDecimal(Float.toString(floatValue)))}</code>.
     *
     * @param floatValue
     * @see java.math.BigDecimal
     * @see Float#toString(float)
     */
    public Price(float floatValue) {
        // Float.toString keeps the float's own shortest digits, so 0.1f stays 0.1 rather than the
        // 0.10000000149011612 that widening to double would give.
        this(new BigDecimal(Float.toString(floatValue)));
    }

    /**
     * Constructs a Price with the BigDecimal value specified. The unscaled value and scale of the given BigDecimal must
     * fit within the components of the Price.
     *
     * @param bd
     */
    public Price(BigDecimal bd) {
        setValue(bd);
    }

    /**
     * Constructs a Price with the String representation specified. The given String must be a valid
     * {@link java.math.BigDecimal#BigDecimal(String) BigDecimal} representation.
     *
     * @param val
     */
    public Price(String val) {
        // A null string throws NullPointerException, and a malformed one throws
        // NumberFormatException.
        this(new BigDecimal(val));
    }

    /**
     * Initializes this Price's value to that represented by the specified double value.
     * <p/>
     * See {@link #Price(BigDecimal) Price(BigDecimal.valueOf(doubleValue))} for more precise behavior.
     *
     * @param doubleValue
     * @see #Price(double)
     */
    public void setPrice(double doubleValue) {
        setValue(BigDecimal.valueOf(doubleValue));
    }

    public String toStringEF(Locale locale, boolean useGrouping){
        return (toStringEF(doubleValue(), locale, useGrouping));
    }

    /**
     * Only French and English locales get locale formatting. Any other language is formatted with
     * the default locale instead. A null locale throws NullPointerException here.
     */
    public static String toStringEF(double f, Locale locale, boolean useGrouping){
        if( "fr".equalsIgnoreCase(locale.getLanguage()) || "en".equalsIgnoreCase(locale.getLanguage()) )
            return (toString(f, locale, useGrouping));
        else
            return (toString(f));
    }


    public static String toString(double doubleValue) {
        // A null decimal-place count selects the magnitude-based rules below.
        return toString(doubleValue, Locale.getDefault(), DEFAULT_DECIMAL_PLACES, DEFAULT_USE_GROUPING);
    }

    public static String toString(double doubleValue, Integer decimalPlaces) {
        return toString(doubleValue, Locale.getDefault(), decimalPlaces, DEFAULT_USE_GROUPING);
    }

    public static String toString(double doubleValue, Locale locale) {
        return toString(doubleValue, locale, DEFAULT_DECIMAL_PLACES, DEFAULT_USE_GROUPING);
    }

    public static String toString(double doubleValue, Locale locale, boolean useGrouping) {
        return toString(doubleValue, locale, DEFAULT_DECIMAL_PLACES, useGrouping);
    }

    public static String toString(double doubleValue, Locale locale, Integer decimalPlaces) {
        return toString(doubleValue, locale, decimalPlaces, false);
    }

    public static String toString(double doubleValue, Locale locale, Integer minDecimalPlaces, Integer maxDecimalPlaces) {
        return toString(doubleValue, locale, minDecimalPlaces, maxDecimalPlaces, false);
    }

    public static String toString(double doubleValue, Locale locale, Integer decimalPlaces, boolean useGrouping) {
        // The same count is used as both minimum and maximum, so the output has exactly that many
        // decimals.
        return toString(doubleValue, locale, decimalPlaces, decimalPlaces, useGrouping);
    }

    public static String toString(double doubleValue, Locale locale, Integer minDecimalPlaces, Integer maxDecimalPlaces,
                                  boolean useGrouping) {

        // Only when both bounds are given is the cached per-locale format used. If either is null,
        // the magnitude rules apply and the other bound is ignored.
        if (minDecimalPlaces != null && maxDecimalPlaces != null) {
            NumberFormat priceFormat = getPriceFormatByLocale(locale);
            priceFormat.setMinimumFractionDigits(minDecimalPlaces);
            priceFormat.setMaximumFractionDigits(maxDecimalPlaces);
            priceFormat.setGroupingUsed(useGrouping);
            return priceFormat.format(doubleValue);
        }

        if (doubleValue >= 1e6 || doubleValue <= -1e6) {
            if (useGrouping) {
                NumberFormat priceFormat = getPriceFormatByLocale(locale);
                // the digits of a new NumberFormat, whatever an earlier call on this thread set
                priceFormat.setMinimumFractionDigits(0);
                priceFormat.setMaximumFractionDigits(3);
                priceFormat.setGroupingUsed(true);
                return priceFormat.format(doubleValue);
            }
            // Without grouping, the cast truncates toward zero and ignores the locale, e.g.
            // 1234567.89 gives "1234567".
            return Long.toString((long) doubleValue);
        } else if (doubleValue >= 1000 || doubleValue <= -1000) {
            if (useGrouping) {
                // Only the language "fr" selects the French formats. A null locale, or any other
                // language, uses the default-locale ones.
                if (locale != null && "fr".equalsIgnoreCase(locale.getLanguage()))
                    return ((NumberFormat) largePriceWithGroupingFormatFrenchTL.get()).format(doubleValue);
                else
                    return ((NumberFormat) largePriceWithGroupingFormatTL.get()).format(doubleValue);
            } else {
                if (locale != null && "fr".equalsIgnoreCase(locale.getLanguage()))
                    return ((NumberFormat) largePriceFormatFrenchTL.get()).format(doubleValue);
                else
                    return ((NumberFormat) largePriceFormatTL.get()).format(doubleValue);
            }
        } else if (doubleValue >= 1 || doubleValue <= -1) {
            if (locale != null && "fr".equalsIgnoreCase(locale.getLanguage()))
                return ((NumberFormat) priceFormatFrenchTL.get()).format(doubleValue);
            else
                return ((NumberFormat) priceFormatTL.get()).format(doubleValue);
        }

        // Magnitudes below 1 end up here, including 0 and NaN, since every comparison with NaN is
        // false. 2 to 6 decimals are shown, e.g. 0.5 gives "0.50" and 0.1234567 gives "0.123457".
        if (locale != null && "fr".equalsIgnoreCase(locale.getLanguage()))
            return ((NumberFormat) smallPriceFormatFrenchTL.get()).format(doubleValue);
        else
            return ((NumberFormat) smallPriceFormatTL.get()).format(doubleValue);
    }

    private static NumberFormat getPriceFormatByLocale(Locale locale) {
        // A null locale is looked up as the default locale. A format is created on first request
        // and then reused by this thread.
        if (locale == null)
            locale = Locale.getDefault();
        Map<Locale, NumberFormat> formatsByLocale = formatsByLocaleTL.get();
        NumberFormat priceFormat = formatsByLocale.get(locale);
        if (priceFormat == null) {
            priceFormat = NumberFormat.getInstance(locale);
            formatsByLocale.put(locale, priceFormat);
        }
        return priceFormat;
    }

    /**
     * Returns a string representation of this object in the default locale. If round is true, the double value is
     * formatted with a number of decimal places depending on its magnitude; otherwise the decimal digits of this price
     * are kept, with at least two decimal places.
     *
     * @param round Whether or not to round the double value
     * @return the String representation of this price.
     */
    public String toString(boolean round) {
        // no grouping for non-rounded output
        return (round ? toString(doubleValue, Locale.getDefault()) : toString(Locale.getDefault(), false));
    }

    /**
     * Calls {@link #toString(Locale, boolean) toString(null, false)}
     *
     * @return a String representation of this value without grouping separators
     * @see #toString(Locale, boolean)
     */
    public String toString() {
        // A null locale skips NumberFormat entirely. For decimal-scale codes the result always
        // uses '.' and no grouping, whatever the default locale.
        return toString(null, false, null, false);
    }

    /**
     * Calls {@link #toString(Locale, boolean) toString(locale, false)}
     *
     * @param locale A Locale to use for formatting the resulting string.
     * @return a String representation of this value without grouping separators
     * @see #toString(Locale, boolean)
     */
    public String toString(Locale locale) {
        return toString(locale, false, null, false);
    }

    public String toString(Locale locale, Integer decimalPlaces) {
        return toString(locale, false, decimalPlaces, DEFAULT_USE_GROUPING);
    }

    public String toString(Locale locale, Integer decimalPlaces, boolean useGrouping) {
        return toString(locale, false, decimalPlaces, useGrouping);
    }

    private String toString(Locale locale, boolean absolute) {
        return toString(locale, absolute, null, DEFAULT_USE_GROUPING);
    }

    /**
     * Calls {@link #toString(Locale, boolean) toString(locale, true)}
     *
     * @param locale A Locale to use for formatting the resulting string.
     * @return a String representation of this value without a '-' sign and grouping separators
     * @see #toString(Locale, boolean)
     */
    public String toAbsString(Locale locale) {
        return toString(locale, true, null, DEFAULT_USE_GROUPING);
    }

    public String toAbsString(Locale locale, boolean useGrouping) {
        return toString(locale, true, null, useGrouping);
    }

    public String toAbsString(Locale locale, Integer maxFractionDigits, boolean useGrouping) {
        return toString(locale, true, maxFractionDigits, useGrouping);
    }

    /**
     * Builds the text from the exact base digits for decimal-scale codes, so no double rounding
     * error can appear. Every other code falls back to formatting the double value.
     */
    private String toString(Locale locale, boolean absolute, Integer maxFractionDigits, boolean useGrouping) {

        char c = getCodeFromDivisor(divisor);

        // Only '0', 'A' to 'I' and 'R' to 'Z' are handled digit by digit. Special prices and every
        // other code take the double path, with maxFractionDigits as both minimum and maximum.
        if (c != '0' && (c < 'A' || c > 'I') && (c < 'R' || c > 'Z'))
            return toString(absolute ? Math.abs(doubleValue) : doubleValue, locale, maxFractionDigits, useGrouping);

        // 'A' to 'I' give scales 1 to 9 and 'R' to 'Z' give -9 to -1, e.g. 'C' is 3 and 'Z' is -1.
        // With 'Z', base 5 prints as "50.00".
        int scale = c == '0' ? 0 : c >= 'A' && c <= 'I' ? c - 'A' + 1 : c - 'Z' - 1;
        int decimalPoint;
        // The sign is dropped here and added back after formatting, unless absolute is set.
        StringBuilder sb = new StringBuilder().append(Math.abs(base));

        // Add leading zeros if needed.
        for (decimalPoint = sb.length() - scale; decimalPoint <= 0; ++decimalPoint) {
            sb.insert(0, '0');
        }

        if (maxFractionDigits != null) {
            // Round to maxFractionDigits, with 5 rounded up
            if (maxFractionDigits < 0) // okay if == 0, not okay if < 0
                throw new IllegalArgumentException("invalid maxFractionDigit of " + maxFractionDigits);
            // i indexes the first digit to drop. Rounding is half-up on the magnitude, so negative
            // values round away from zero.
            int i = decimalPoint + maxFractionDigits;
            if (sb.length() > i) {
                if (sb.charAt(i) >= '5') {
                    // Propagates the carry left through nines. For example, 99.999 rounded to 2
                    // places turns every digit to 0, and a leading '1' is then inserted, giving
                    // "100.00".
                    do {
                        sb.setCharAt(--i, (char) (((sb.charAt(i) - '0' + 1) % 10) + '0'));
                    } while (i > 0 && sb.charAt(i) == '0');
                    // the carry went past the first digit
                    if (i == 0 && sb.charAt(i) == '0') {
                        sb.insert(0, '1');
                        ++decimalPoint;
                    }
                }
                sb.delete(decimalPoint + maxFractionDigits, sb.length());
            }
        }
        // Pads to at least two decimals, or to maxFractionDigits when that is larger, e.g. 12.3
        // with scale 1 becomes "12.30". With maxFractionDigits 0 only a negative scale pads.
        int padZeros = (maxFractionDigits == null ? 2 : maxFractionDigits == 0 ? 0 : Math.max(maxFractionDigits, 2)) - scale;
        if (padZeros > 0) {
            for (int i = padZeros; i > 0; --i) {
                sb.append('0');
            }
        } else {
            // Remove trailing zeros only if > 2 after decimal point
            for (int i = sb.length() - 1; i >= decimalPoint + 2 && sb.charAt(i) == '0'; --i) {
                // Trailing zeros are trimmed but two decimals always remain, e.g. "1.50000"
                // becomes "1.50".
                sb.deleteCharAt(i);
            }
        }

        // Add decimal point if needed. If maxFractionDigits was set, this is only removed when set to 0.
        if (maxFractionDigits == null || maxFractionDigits > 0)
            sb.insert(decimalPoint, '.');

        // A negative base gets '-' unless absolute is set, or the digits are exactly "0".
        if (!absolute && base < 0 && (sb.length() != 1 || sb.charAt(0) != '0'))
            sb.insert(0, '-');

        // prettify the output
        if (locale != null) {
            // Format according to locale.
            NumberFormat priceFormat = getPriceFormatByLocale(locale);
            // The decimal count is fixed to the digits already built, so NumberFormat neither
            // rounds again nor drops the padded zeros.
            if (maxFractionDigits != null) {
                priceFormat.setMinimumFractionDigits(maxFractionDigits);
                priceFormat.setMaximumFractionDigits(maxFractionDigits);
            } else {
                int numDecimals = 0;
                int decimalPlace = sb.indexOf(".");
                if (decimalPlace > -1) {
                    String decimalString = sb.substring((sb.indexOf(".") + 1), sb.length());
                    numDecimals = decimalString.length();
                }
                priceFormat.setMinimumFractionDigits(numDecimals);
                priceFormat.setMaximumFractionDigits(numDecimals);
            }
            priceFormat.setGroupingUsed(useGrouping);
            // Parsing the built string as BigDecimal keeps the exact digits, including any sign,
            // through locale formatting.
            return priceFormat.format(new BigDecimal(sb.toString()));
        }
        return sb.toString();
    }


    /**
     * Determine whether this Price is equal to another. The 'equal' condition is met iff obj is a non-null Price whose
     * double values are equal.
     * <p/>
     *
     * @param obj
     * @return true iff this Price is equal to the passed-in Price.
     */
    public boolean equals(Object obj) {
        // Compares values, not representation: 1.5 stored as 15 with scale 1 equals 150 with scale
        // 2.
        return obj == this || ((obj instanceof Price) && ((Price) obj).doubleValue == doubleValue);
    }

    /**
     * Multiply this Price by the multiplier passed in.
     *
     * @param multiplier
     * @return A new Price, representing the product of this Price and the multiplier passed in.
     */
    @Override
    public Price multiply(int multiplier) {
        // A fresh Price as target leaves this unchanged and keeps the result a Price. The AndSet
        // variants pass this and overwrite it.
        return (Price) multiply(multiplier, new Price());
    }

    /**
     * Returns a Price object which is a sum of this object and the parameter augend.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param augend A Price whose scale is demanded for the addition.
     * @return A Price object which is a sum of this Price and augend.
     */
    public Price add(Price augend) {
        return (Price) addSubtract(augend, true, new Price());
    }

    /**
     * Returns a Price object which is the result of subtracting the parameter subtrahend from this Object.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param subtrahend A Price whose scale is demanded for the subtraction.
     * @return A Price object which is the difference between this Price and subtrahend.
     */
    public Price subtract(Price subtrahend) {
        return (Price) addSubtract(subtrahend, false, new Price());
    }

    /**
     * Sets this Price to the product of its current value and the multiplier passed in.
     *
     * @param multiplier
     * @return
     */
    @Override
    public Price multiplyAndSet(int multiplier) {
        return (Price) multiply(multiplier, this);
    }

    /**
     * Returns a Price object which is a sum of this object and the parameter augend.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param augend A Price whose scale is demanded for the addition.
     * @return A Price object which is a sum of this Price and augend.
     */
    public Price addAndSet(Price augend) {
        return (Price) addSubtract(augend, true, this);
    }

    /**
     * Returns a Price object which is the result of subtracting the parameter subtrahend from this Object.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param subtrahend A Price object whose scale is demanded for the subtraction.
     * @return A Price object which is the difference between this Price and subtrahend.
     */
    public Price subtractAndSet(Price subtrahend) {
        return (Price) addSubtract(subtrahend, false, this);
    }

    /**
     * Returns a Price which is the numerical average of the parameters.
     * <p/>
     * This operation is done with the scale of the larger of the divisors if a and b. If the scale of the calculated
     * average difference between a and b does not fit within a non-negative int, an ArithmeticException is thrown.
     * Integer division is used in the divide operation, so any remainders are truncated.
     *
     * @param a A Price object that you wish to average.
     * @param b A second Price object that you wish to average.
     * @return A Price object which is the average between parameters a and b.
     */
    public static Price average(Price a, Price b) {
        return (Price) AbstractQMDecimal.average(a, b, new Price());
    }


    /**
     * A divisor of -1 is folded into the sign of the base, e.g. (5, -1) is stored as (-5, 1).
     */
    protected void setFields(long base, int divisor) {
        super.setFields(base, divisor);
        if (this.divisor == -1) {
            this.base = -this.base;
            this.divisor = 1;
        }
    }

}
