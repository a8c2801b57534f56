/*
 * Checks the two fixed-point decimal types, QMDecimal and the wider QMLongDecimal. Each is built
 * from ints, longs, doubles, BigDecimal, strings or a divisor code with a raw base, then combined,
 * compared and printed. Several calls mix the two kinds, so a change to either type's scaling or
 * conversion shows up here.
 */
package com.selvevia.datacache.data;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DecimalTest {

    @Test
    void decimalsBuildFromEveryKindOfNumber() {
        // An int is kept as its base unscaled, so even the largest int reads back whole.
        assertEquals(Integer.MAX_VALUE, new QMDecimal(Integer.MAX_VALUE).getBase());
        // A whole double drops to a base of 2, while 2.5 needs a decimal place and carries divisor
        // code 'A'.
        assertEquals(2, new QMDecimal(2.0).getBase());
        assertEquals('A', new QMDecimal(2.5).getDivisorCode());
        assertEquals(12.5, new QMDecimal(new BigDecimal("12.50")).doubleValue());
        assertEquals(-0.125, new QMDecimal("-0.125").doubleValue());
        // valueOf pairs a divisor code with a raw base: 'B' with 1234 must equal the parsed 12.34,
        // and an unknown code such as 'q' is rejected.
        assertEquals(new QMDecimal("12.34"), QMDecimal.valueOf('B', 1234));
        assertThrows(IllegalArgumentException.class, () -> QMDecimal.valueOf('q', 1));

        assertEquals(999999999999999L, new QMLongDecimal(999999999999999L).getBase());
        assertEquals(2.0, new QMLongDecimal(2.0).doubleValue());
        assertEquals(new QMLongDecimal("123456789.12345"), QMLongDecimal.valueOf('E', 12345678912345L));
        // Widening a QMDecimal to a QMLongDecimal keeps its value, so 5 compares equal across the
        // two kinds.
        assertEquals(new QMLongDecimal(5), new QMDecimal(5).longDecimalValue());
    }

    @Test
    void decimalsComputeAcrossScalesAndKinds() {
        QMDecimal size = new QMDecimal("1.5");
        // Operands of different scales are lined up first: 1.5 + 0.25 = 1.75, 1.5 - 2 = -0.5, and
        // the average of 1.5 and 1 is 1.25.
        assertEquals(new QMDecimal("1.75"), size.add(new QMDecimal("0.25")));
        assertEquals(new QMDecimal("-0.5"), size.subtract(new QMDecimal(2)));
        assertEquals(new QMDecimal(150), size.multiply(100));
        assertEquals(new QMDecimal("1.25"), QMDecimal.average(size, new QMDecimal(1)));
        // add, subtract, multiply and average return new values, so size is still 1.5 afterwards.
        assertEquals(new QMDecimal("1.5"), size);

        QMLongDecimal volume = new QMLongDecimal(6000000000L);
        // addAndSet and subtractAndSet change volume in place and return it, so they chain, and
        // they accept either kind: 6000000000 + 0.5 - 1 = 5999999999.5, past the int range.
        volume.addAndSet(new QMDecimal("0.5")).subtractAndSet(new QMLongDecimal(1));
        assertEquals(5999999999.5, volume.doubleValue());
        assertEquals(new QMLongDecimal(3000000000L), QMLongDecimal.average(new QMLongDecimal(6000000000L), new QMDecimal(0)));
        // Comparison works across kinds and scales: 1 is below 1.01.
        assertTrue(new QMLongDecimal(1).compareTo(new QMDecimal("1.01")) < 0);
    }

    @Test
    void negativeWholeNumbersKeepTheirSign() {
        // The two-argument value plus -7 must come to 1193, so adding a negative whole number
        // subtracts instead of losing its sign.
        assertEquals(1193.0, new QMDecimal(12, -100).add(new QMDecimal(-7)).doubleValue());
        assertEquals(-1000000010.0, new QMDecimal(-10).add(new QMDecimal("-1000000000")).doubleValue());
        assertEquals(-1.5e9, QMDecimal.valueOf('-', 1500000000).doubleValue());
    }

    @Test
    void decimalsPrintTheirDigits() {
        assertEquals("12.345", new QMDecimal("12.345").toString());
        assertEquals("-7", new QMDecimal(-7).toString());
        assertArrayEquals("123.45".getBytes(), new QMDecimal("123.45").toBytes());
        // 'C' with 5 prints with a leading zero as 0.005, and 'Y' with 12 prints with trailing
        // zeros as 1200, so toBytes pads on both sides of the digits.
        assertArrayEquals("0.005".getBytes(), QMDecimal.valueOf('C', 5).toBytes());
        assertArrayEquals("1200".getBytes(), QMDecimal.valueOf('Y', 12).toBytes());
        assertArrayEquals("-1.5".getBytes(), new QMDecimal("-1.5").toBytes());
        assertArrayEquals("-7".getBytes(), new QMDecimal(-7).toBytes());
    }
}
