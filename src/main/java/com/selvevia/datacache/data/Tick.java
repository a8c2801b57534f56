/*
 * Represents a tick direction as one of three shared Tick instances, each with a fixed ordinal
 * that orders UP before DOWN before NONE; valueOf turns an input character into one of them or
 * rejects it.
 */
package com.selvevia.datacache.data;

public class Tick implements Comparable<Tick> {
    public static final Tick UP = new Tick('U', 0);
    public static final Tick DOWN = new Tick('D', 1);
    public static final Tick NONE = new Tick('N', 2);

    private final char tick;
    private final int ordinal;

    private Tick(char c, int ordinal) {
        tick = Character.toUpperCase(c);
        this.ordinal = ordinal;
        switch (c) {
            case 'U':
            case 'D':
            case 'N':
                break;
            default:
                throw new IllegalArgumentException("invalid tick: " + c);
        }
    }

    public char charValue() {
        return tick;
    }

    public int ordinal() {
        return ordinal;
    }

    /**
     * Besides the letters in either case, accepts '+' for UP, '-' for DOWN and a space for NONE;
     * any other char, such as 'x', throws IllegalArgumentException.
     */
    public static Tick valueOf(char c) {
        c = Character.toUpperCase(c);
        switch (c) {
            case 'U':
            case '+':
                return UP;

            case 'D':
            case '-':
                return DOWN;

            case 'N':
            case ' ':
                return NONE;

            default:
                throw new IllegalArgumentException("invalid tick value: " + c);
        }
    }

    public String toString() {
        return Character.toString(tick);
    }

    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Sorts by ordinal, so UP.compareTo(NONE) is 0 - 2 = -2, which agrees with identity equality
     * because each ordinal belongs to exactly one constant.
     */
    public int compareTo(Tick o) {
        if (this == o) {
            return 0;
        }
        return ordinal - o.ordinal;
    }
}
