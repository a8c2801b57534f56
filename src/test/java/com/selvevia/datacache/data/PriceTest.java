/*
 * Checks Price: building it from numbers and divisor codes, the shared special prices, exact
 * arithmetic, value equality and ordering, and locale-aware formatting. The asserted strings pin
 * the formatting rules, such as two-decimal padding, rounding and when grouping separators appear.
 * They should change only with a deliberate formatting change.
 */
package com.selvevia.datacache.data;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PriceTest {

    @Test
    void buildsFromEveryKindOfNumberWithItsTypeCode() {
        // Whole numbers print padded to two decimals. An int gets code '0', while a value beyond
        // the int range gets 'Z', and both read back unchanged.
        assertEquals("12.00", new Price(12).toString());
        assertEquals('0', new Price(12).getDivisorCode());
        assertEquals("5000000000.00", new Price(5000000000L).toString());
        assertEquals('Z', new Price(5000000000L).getDivisorCode());
        assertEquals(5e9, new Price(5000000000L).doubleValue());
        assertEquals("2.00", new Price(2.0).toString());
        // A third decimal is kept rather than rounded, and carries code 'C'.
        assertEquals("12.345", new Price(new BigDecimal("12.345")).toString());
        assertEquals('C', new Price("12.345").getDivisorCode());
        assertEquals(-0.05, new Price("-0.05").doubleValue());
        assertEquals("-0.05", new Price("-0.05").toString());
        assertEquals(new Price("12.34"), Price.valueOf('B', 1234));
        assertEquals(12.34, Price.doubleValueOf('B', 1234));
        // Code '0' with -7 is the whole number -7. A blank code yields null rather than a price,
        // while an unknown code such as 'q' throws.
        assertEquals(new Price(-7), Price.valueOf('0', -7));
        assertNull(Price.valueOf(' ', 1234));
        assertThrows(IllegalArgumentException.class, () -> Price.valueOf('q', 1));
        // getPrice passes a null Double through as null. A float 0.1 must come out as 0.10, not as
        // its binary approximation.
        assertNull(Price.getPrice((Double) null));
        assertEquals("0.10", Price.getPrice(0.1f).toString());
    }

    @Test
    void specialPricesAreSharedAndDistinct() {
        // valueOf returns the one shared instance for 'm' and 'n' whatever base is passed, so
        // identity checks on these prices hold.
        assertSame(Price.MARKET, Price.valueOf('m', 0));
        assertSame(Price.NO_PRICE, Price.valueOf('n', 5));
        assertEquals('o', Price.OPENING.getDivisorCode());
        assertNotEquals(Price.MARKET, Price.OPENING);
        assertNotEquals(Price.MUST_BE_FILLED, Price.NO_PRICE);
        // doubleValueOf for 'm' ignores the base and gives MARKET's double.
        assertEquals(Price.MARKET.doubleValue(), Price.doubleValueOf('m', 99));
    }

    @Test
    void addsSubtractsMultipliesAndAveragesExactly() {
        Price price = new Price("10.5");
        assertEquals("10.75", price.add(new Price("0.25")).toString());
        assertEquals("10.25", price.subtract(new Price("0.25")).toString());
        assertEquals("31.50", price.multiply(3).toString());
        // Averaging is exact: (0.3 + 0.4) / 2 gives 0.35 with no binary drift, and 10.0 with 11.0
        // gives 10.50.
        assertEquals("10.50", Price.average(new Price("10.0"), new Price("11.0")).toString());
        assertEquals("0.35", Price.average(new Price("0.3"), new Price("0.4")).toString());
        // The calls above returned new prices, leaving price at 10.50.
        assertEquals(new Price("10.50"), price);

        // The AndSet forms change price in place and return it for chaining: 10.5 + 1 = 11.5, then
        // (11.5 - 0.5) * 2 = 22.
        price.addAndSet(new Price(1));
        assertEquals(new Price("11.5"), price);
        price.subtractAndSet(new Price("0.5")).multiplyAndSet(2);
        assertEquals(new Price(22), price);
    }

    @Test
    void comparesByValue() {
        // Equality and hash ignore trailing zeros, so 1.5 and 1.50 land on the same hash key.
        assertEquals(new Price("1.5"), new Price("1.50"));
        assertEquals(new Price("1.5").hashCode(), new Price("1.50").hashCode());
        assertTrue(new Price("1.49").compareTo(new Price("1.5")) < 0);
        assertTrue(new Price("1.49").lessThan(new Price("1.5")));
        assertTrue(new Price(2).greaterThan(new Price("1.99")));
        // Comparing to null gives -1, so non-null prices sort before null.
        assertEquals(-1, new Price(2).compareTo(null));
    }

    @Test
    void formatsByLocaleRoundingAndGrouping() {
        Price price = new Price("12345.678");
        // French uses a comma decimal and keeps all three places. The int argument rounds
        // 12345.678 to 12345.68, and the boolean turns grouping on, which is dots for Germany.
        assertEquals("12345,678", price.toString(Locale.FRENCH));
        assertEquals("12.345,68", price.toString(Locale.GERMANY, 2, true));
        assertEquals("12345.68", price.toString(Locale.US, 2));
        assertEquals("12,345.68", price.toStringEF(Locale.US, true));
        // only English and French get their own formats
        assertEquals("12345.68", price.toStringEF(Locale.GERMANY, true));
        // toAbsString drops the sign and keeps every decimal.
        assertEquals("12345.678", new Price("-12345.678").toAbsString(Locale.US));
        // over a million, without grouping, the whole part alone
        assertEquals("5000000000", Price.toString(5e9));
        // A null locale still formats: 99.999 rounded to two places carries up to 100.00, and zero
        // places prints the whole part alone for both 12.3 and 12.
        assertEquals("100.00", new Price("99.999").toString(null, 2));
        assertEquals("12", new Price("12.3").toString(null, 0));
        assertEquals("12", new Price(12).toString(null, 0));
        // The static double form rounds 0.1234567 to six places and follows the locale's decimal
        // mark.
        assertEquals("0.123457", Price.toString(0.1234567, Locale.US));
        assertEquals("12,50", Price.toString(12.5, Locale.FRENCH));
    }
}
