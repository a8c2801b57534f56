package com.selvevia.datacache.data;

import java.math.BigDecimal;

/**
 * A fixed-point decimal whose base is read back as an int through getBase.
 */
public class QMDecimal extends AbstractQMDecimal {
    /**
     * AbstractQMDecimal receives both limits through the protected constructor.
     */
    private static final int MAX_INTEGRAL_BASE = Integer.MAX_VALUE;
    private static final int MAX_BASE = 999999999;

    /**
     * Returns a QMDecimal composed from the given type code and base.
     *
     * @param typeCode
     * @param base
     * @return The QMDecimal representation of prices composed from the given argument values
     * @throws IllegalArgumentException if typeCode has no divisor
     */
    public static QMDecimal valueOf(char typeCode, int base) {
        // Unlike Price.valueOf, there is no null for space or NUL and no special-price lookup.
        // Every code needs a nonzero divisor, or IllegalArgumentException is thrown.
        int divisor = getDivisorFromCode(typeCode);

        if (divisor == 0) {
            throw new IllegalArgumentException("invalid typeCode of " + typeCode);
        }

        return new QMDecimal(base, divisor);
    }

    /**
     * Constructs an empty QMDecimal, used as the target of arithmetic operations.
     */
    protected QMDecimal() {
        // Every other constructor calls this() first, so the limits are in place before setValue
        // or setScaledValue runs.
        super(MAX_BASE, MAX_INTEGRAL_BASE);
    }

    /**
     * Constructs a QMDecimal with the values specified.
     *
     * @param base
     * @param divisor
     */
    public QMDecimal(int base, int divisor) {
        this();
        setValue(base, divisor);
    }

    /**
     * Constructs a QMDecimal with the integer value specified.
     * <p/>
     * The divisor of the resulting QMDecimal is initialized to 1.
     *
     * @param base
     */
    public QMDecimal(int base) {
        this();
        setValue(base);
    }

    /**
     * Constructs a QMDecimal with the double value specified.
     * <p/>
     * This constructor is equivalent to invoking <code>{@link #QMDecimal(BigDecimal)
     * QMDecimal(BigDecimal.valueOf(doubleValue).stripTrailingZeros())}</code>.
     *
     * @param doubleValue
     * @see java.math.BigDecimal
     * @see Double#toString(double)
     * @see BigDecimal#valueOf(double)
     */
    public QMDecimal(double doubleValue) {
        this();
        // stripTrailingZeros can give a negative scale, e.g. 100.0 becomes 1E+2 with scale -2,
        // while 2.50 becomes 2.5.
        setValue(BigDecimal.valueOf(doubleValue).stripTrailingZeros());
    }

    /**
     * Constructs a QMDecimal with the float value specified.
     * <p/>
     * This constructor is equivalent to invoking <code>{@link #QMDecimal(BigDecimal)
     * QMDecimal(BigDecimal.valueOf(floatValue).stripTrailingZeros())}</code>.
     *
     * @param floatValue
     * @see java.math.BigDecimal
     * @see Float#toString(float)
     * @see BigDecimal#valueOf(double)
     */
    public QMDecimal(float floatValue) {
        this();
        // The float is widened to double first, so 0.1f keeps the digits 0.10000000149011612.
        setValue(BigDecimal.valueOf(floatValue).stripTrailingZeros());
    }

    /**
     * Constructs a QMDecimal with the BigDecimal value specified. The unscaled value and scale of the given BigDecimal must
     * fit within the components of the QMDecimal.
     *
     * @param bd
     */
    public QMDecimal(BigDecimal bd) {
        this();
        setValue(bd);
    }

    /**
     * Constructs a QMDecimal with the String representation specified. The given String must be a valid
     * {@link java.math.BigDecimal#BigDecimal(String) BigDecimal} representation.
     *
     * @param val
     */
    public QMDecimal(String val) {
        this();
        // A null string throws NullPointerException, and a malformed one throws
        // NumberFormatException.
        setValue(new BigDecimal(val));
    }

    public int getBase() {
        return getIntBase();
    }

    /**
     * Multiply this QMDecimal by the multiplier passed in.
     *
     * @param multiplier
     * @return A new QMDecimal, representing the product of this QMDecimal and the multiplier passed in.
     */
    public QMDecimal multiply(int multiplier) {
        // A fresh QMDecimal as target leaves this unchanged. The AndSet variants write the result
        // into this instead.
        return (QMDecimal) multiply(multiplier, new QMDecimal());
    }

    /**
     * Returns an QMDecimal object which is a sum of this object and the parameter augend.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param augend A QMDecimal whose scale is demanded for the addition.
     * @return A QMDecimal object which is a sum of this QMDecimal and augend.
     */
    public QMDecimal add(QMDecimal augend) {
        return (QMDecimal) addSubtract(augend, true, new QMDecimal());
    }

    /**
     * Returns an QMDecimal object which is the result of subtracting the parameter subtrahend from this Object.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param subtrahend A QMDecimal, whose scale is demanded for the subtraction.
     * @return A QMDecimal object which is the difference between this QMDecimal and subtrahend.
     */
    public QMDecimal subtract(QMDecimal subtrahend) {
        return (QMDecimal) addSubtract(subtrahend, false, new QMDecimal());
    }

    /**
     * Sets this QMDecimal to the product of its current value and the multiplier passed in.
     *
     * @param multiplier
     * @return
     */
    public QMDecimal multiplyAndSet(int multiplier) {
        return (QMDecimal) multiply(multiplier, this);
    }

    /**
     * Returns an QMDecimal object which is a sum of this object and the parameter augend.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param augend A QMDecimal whose scale is demanded for the addition.
     * @return A QMDecimal object which is a sum of this QMDecimal and augend.
     */
    public QMDecimal addAndSet(QMDecimal augend) {
        return (QMDecimal) addSubtract(augend, true, this);
    }

    /**
     * Returns an QMDecimal object which is the result of subtracting the parameter subtrahend from this Object.
     * <p/>
     * This operation is done with the scale of the augend if it exceeds the scale of this object, and is otherwise carried
     * out with the scale of this object. If the scale of the result does not fit within a non-negative int, an
     * ArithmeticException is thrown.
     *
     * @param subtrahend An QMDecimal object whose scale is demanded for the subtraction.
     * @return A QMDecimal object which is the difference between this QMDecimal and subtrahend.
     */
    public QMDecimal subtractAndSet(QMDecimal subtrahend) {
        return (QMDecimal) addSubtract(subtrahend, false, this);
    }

    /**
     * Returns a QMDecimal which is the numerical average of the parameters.
     * <p/>
     * This operation is done with the scale of the larger of the divisors if a and b. If the scale of the calculated
     * average difference between a and b does not fit within a non-negative int, an ArithmeticException is thrown.
     * Integral division is used in the divide operation, so any remainders are truncated.
     *
     * @param a A QMDecimal object that you wish to average.
     * @param b A second QMDecimal object that you wish to average.
     * @return A QMDecimal object which is the average between parameters a and b.
     */
    public static QMDecimal average(QMDecimal a, QMDecimal b) {
        return (QMDecimal) AbstractQMDecimal.average(a, b, new QMDecimal());
    }


    public QMLongDecimal longDecimalValue() {
        // Same base and divisor, hence the same value, held under QMLongDecimal's larger limits.
        return new QMLongDecimal(base, divisor);
    }
}
