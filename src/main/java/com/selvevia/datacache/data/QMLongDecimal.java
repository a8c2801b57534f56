package com.selvevia.datacache.data;

import java.math.BigDecimal;

/**
 * QMLongDecimal is a fixed decimal type which is backed by a 64 bit integer in the form of base / 10 ^ scale. This
 * class is very similar to {@link QMDecimal}
 *
 */
public class QMLongDecimal extends AbstractQMDecimal {
    /**
     * Fifteen and fourteen nines, both well inside Long.MAX_VALUE. AbstractQMDecimal receives them
     * through the protected constructor.
     */
    private static final long MAX_INTEGRAL_BASE = 999999999999999L;
    private static final long MAX_BASE = 99999999999999L;

    /**
     * Returns a QMLongDecimal composed from the given type code and base.
     *
     * @param typeCode
     * @param base
     * @return The QMLongDecimal representation of prices composed from the given argument values
     * @throws IllegalArgumentException if typeCode has no divisor
     */
    public static QMLongDecimal valueOf(char typeCode, long base) {
        // The base is a long here, but the divisor still comes from the shared code table. A zero
        // divisor throws IllegalArgumentException.
        int divisor = getDivisorFromCode(typeCode);

        if (divisor == 0) {
            throw new IllegalArgumentException("invalid typeCode of " + typeCode);
        }
        return new QMLongDecimal(base, divisor);
    }

    /**
     * Constructs an empty QMLongDecimal, used as the target of arithmetic operations.
     */
    protected QMLongDecimal() {
        // Every other constructor calls this() first, so the limits are set before any value is
        // stored.
        super(MAX_BASE, MAX_INTEGRAL_BASE);
    }

    /**
     * Constructs a QMLongDecimal with the values specified.
     *
     * @param base    The unscaled value.
     * @param divisor The divisor by which the base value should be divided.
     */
    public QMLongDecimal(long base, int divisor) {
        this();
        setValue(base, divisor);
    }

    /**
     * Constructs a QMLongDecimal with the integer value specified.
     * <p/>
     * The divisor of the resulting QMLongDecimal is initialized to 1.
     *
     * @param base The value of the desired QMLongDecimal
     */
    public QMLongDecimal(long base) {
        this();
        setValue(base);
    }

    /**
     * Constructs a QMLongDecimal with the double value specified.
     * <p/>
     * This constructor is equivalent to invoking <code>{@link #QMLongDecimal(BigDecimal)
     * QMLongDecimal(BigDecimal.valueOf(doubleValue))}</code>.
     *
     * @param doubleValue The value of the desired QMLongDecimal
     * @see java.math.BigDecimal
     * @see Double#toString(double)
     * @see BigDecimal#valueOf(double)
     */
    public QMLongDecimal(double doubleValue) {
        this();
        // Unlike QMDecimal(double), trailing zeros are kept: 2.0 is stored with scale 1.
        setValue(BigDecimal.valueOf(doubleValue));
    }

    /**
     * Constructs a QMLongDecimal with the float value specified.
     * <p/>
     * This constructor is equivalent to invoking <code>{@link #QMLongDecimal(BigDecimal)
     * QMLongDecimal(BigDecimal.valueOf(floatValue))}</code>.
     *
     * @param floatValue The value of the desired QMLongDecimal
     * @see java.math.BigDecimal
     * @see Float#toString(float)
     * @see BigDecimal#valueOf(double)
     */
    public QMLongDecimal(float floatValue) {
        this();
        // The float is widened to double first, e.g. 0.1f keeps the digits 0.10000000149011612.
        setValue(BigDecimal.valueOf(floatValue));
    }

    /**
     * Constructs a QMLongDecimal with the BigDecimal value specified. The unscaled value and scale of the given BigDecimal must
     * fit within the components of the QMLongDecimal.
     *
     * @param bd The value of the desired QMLongDecimal
     */
    public QMLongDecimal(BigDecimal bd) {
        this();
        setValue(bd);
    }

    /**
     * Constructs a QMLongDecimal with the String representation specified. The given String must be a valid
     * {@link java.math.BigDecimal#BigDecimal(String) BigDecimal} representation.
     *
     * @param val The value of the desired QMLongDecimal
     */
    public QMLongDecimal(String val) {
        this();
        // A null string throws NullPointerException, and a malformed one throws
        // NumberFormatException.
        setValue(new BigDecimal(val));
    }

    /**
     * Returns the base value of this QMLongDecimal as a long.
     *
     * @return The base value of this QMLongDecimal
     */
    public long getBase() {
        return getLongBase();
    }

    /**
     * Multiply this QMLongDecimal by the multiplier passed in.
     *
     * @param multiplier The value by which this QMLongDecimal object should be multiplied
     * @return A new QMLongDecimal, representing the product of this QMLongDecimal and the multiplier passed in.
     */
    public QMLongDecimal multiply(int multiplier) {
        return (QMLongDecimal) multiply(multiplier, new QMLongDecimal());
    }

    /**
     * Returns an QMLongDecimal object which is a sum of this object and the parameter augend.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param augend A QMLongDecimal whose scale is demanded for the addition.
     * @return An QMLongDecimal object which is a sum of this QMLongDecimal and augend.
     */
    public QMLongDecimal add(AbstractQMDecimal augend) {
        // Any AbstractQMDecimal is accepted, e.g. a Price or QMDecimal, and the result is always a
        // new QMLongDecimal.
        return (QMLongDecimal) addSubtract(augend, true, new QMLongDecimal());
    }

    /**
     * Returns an QMLongDecimal object which is the result of subtracting the parameter subtrahend from this Object.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param subtrahend A QMLongDecimal whose scale is demanded for the subtraction.
     * @return A QMLongDecimal object which is the difference between this QMLongDecimal and subtrahend.
     */
    public QMLongDecimal subtract(AbstractQMDecimal subtrahend) {
        return (QMLongDecimal) addSubtract(subtrahend, false, new QMLongDecimal());
    }

    /**
     * Sets this QMLongDecimal to the product of its current value and the multiplier passed in.
     *
     * @param multiplier The value by which this QMLongDecimal object should be multiplied
     * @return Itself, with the new value assigned
     */
    public QMLongDecimal multiplyAndSet(int multiplier) {
        // Writes into this and returns it, so any other reference to this object sees the new
        // value.
        return (QMLongDecimal) multiply(multiplier, this);
    }

    /**
     * Returns an QMLongDecimal object which is a sum of this object and the parameter augend.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param augend A QMLongDecimal whose scale is demanded for the addition.
     * @return An QMLongDecimal object which is a sum of this QMLongDecimal and augend.
     */
    public QMLongDecimal addAndSet(AbstractQMDecimal augend) {
        return (QMLongDecimal) addSubtract(augend, true, this);
    }

    /**
     * Returns an QMLongDecimal object which is the result of subtracting the parameter subtrahend from this Object.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param subtrahend An QMLongDecimal object whose scale is demanded for the subtraction.
     * @return A QMLongDecimal object which is the difference between this QMLongDecimal and subtrahend.
     */
    public QMLongDecimal subtractAndSet(AbstractQMDecimal subtrahend) {
        return (QMLongDecimal) addSubtract(subtrahend, false, this);
    }

    /**
     * Returns a QMLongDecimal which is the numerical average of the parameters.
     * <p/>
     * This operation is done with the scale of the larger of the divisors if a and b. If the scale of the calculated
     * average difference between a and b does not fit within a non-negative int, an ArithmeticException is thrown.
     * Unless both QMLongDecimals have an identical divisor value, integral division is used, truncating  any remainders.
     *
     * @param a An QMLongDecimal object that you wish to average.
     * @param b A second QMLongDecimal object that you wish to average.
     * @return An QMLongDecimal object which is the average between parameters a and b.
     */
    public static QMLongDecimal average(AbstractQMDecimal a, AbstractQMDecimal b) {
        // Operands may be any AbstractQMDecimal subtype. The result is always a new QMLongDecimal.
        return (QMLongDecimal) AbstractQMDecimal.average(a, b, new QMLongDecimal());
    }
}
