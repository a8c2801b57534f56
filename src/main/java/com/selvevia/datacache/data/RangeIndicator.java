/*
 * Maps a character code to one of four shared RangeIndicator instances, which callers can compare
 * by identity.
 */
package com.selvevia.datacache.data;

public class RangeIndicator {
    public static final RangeIndicator BUYSIDE = new RangeIndicator('B');
    public static final RangeIndicator SELLSIDE = new RangeIndicator('S');
    public static final RangeIndicator INRANGE = new RangeIndicator('R');
    public static final RangeIndicator UNKNOWN = new RangeIndicator('U');

    private char rangeIndicator;

    private RangeIndicator(char c) {
        rangeIndicator = Character.toUpperCase(c);
        switch (c) {
            case 'B':
            case 'S':
            case 'R':
            case 'U':
                break;
            default:
                throw new IllegalArgumentException("invalid rangeIndicator: " + c);
        }
    }

    public char charValue() {
        return rangeIndicator;
    }

    /**
     * Never throws or creates an instance: 'b' gives BUYSIDE, and any char outside B, S and R,
     * such as 'x', gives UNKNOWN.
     */
    public static RangeIndicator valueOf(char c) {
        c = Character.toUpperCase(c);
        switch (c) {
            case 'B':
                return BUYSIDE;

            case 'S':
                return SELLSIDE;

            case 'R':
                return INRANGE;

            default:
                return UNKNOWN;
        }
    }

    public String toString() {
        return Character.toString(rangeIndicator);
    }

    /**
     * Identity equality suffices because the private constructor runs only for the four constants,
     * and final keeps subclasses from changing it.
     */
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    public final int hashCode() {
        return super.hashCode();
    }
}
