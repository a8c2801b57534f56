/*
 * Checks IVGreeks, an option record of IVs, greeks and prices. One test checks that every setter's
 * value survives the binary form. The other checks the derived mark, intrinsic and extrinsic
 * values and the changes against the values kept by resetPreMarket. The sample helper builds one
 * call that ConflationTest also copies.
 */
package com.selvevia.datacache.messaging.impl;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IVGreeksTest {

    static IVGreeks sample() {
        // The getters below confirm the argument order: symbol, underlyer, strike 50, expiry TIME,
        // call true, European false.
        IVGreeks greeks = new IVGreeks("ACME  270115C00050000", "ACME", 50, TIME, true, false);
        greeks.setBidIV(0.31);
        greeks.setAskIV(0.35);
        greeks.setStrikeIV(0.33);
        greeks.setDelta(0.55);
        greeks.setGamma(0.04);
        greeks.setVega(0.12);
        greeks.setRho(0.03);
        greeks.setTheta(-0.02);
        greeks.setUnderlyerPrice(45);
        greeks.setDivYield(0.01);
        greeks.setRiskFreeReturn(0.05);
        greeks.setLastCalculation(TIME + 1);
        greeks.setBidPrice(1.20);
        greeks.setAskPrice(1.30);
        greeks.setOptionPrice(1.26);
        return greeks;
    }

    @Test
    void readsBackFromTheBinaryFormWhatItWasSetTo() {
        ByteBuffer bb = sample().getBB();

        for (IVGreeks read : List.of(new IVGreeks(bb), new IVGreeks(bb, false), IVGreeks.wrap(bb))) {
            assertEquals("ACME  270115C00050000", read.getSymbol());
            assertEquals("ACME", read.getUnderlyer());
            assertEquals(50, read.getStrike());
            assertEquals(TIME, read.getExpiry());
            assertTrue(read.isCall());
            assertFalse(read.isEuropean());
            assertEquals(0.31, read.getBidIV());
            assertEquals(0.35, read.getAskIV());
            assertEquals(0.33, read.getStrikeIV());
            assertEquals(0.55, read.getDelta());
            assertEquals(0.04, read.getGamma());
            assertEquals(0.12, read.getVega());
            assertEquals(0.03, read.getRho());
            assertEquals(-0.02, read.getTheta());
            assertEquals(45, read.getUnderlyerPrice());
            assertEquals(0.01, read.getDivYield());
            assertEquals(0.05, read.getRiskFreeReturn());
            assertEquals(TIME + 1, read.getLastCalculation());
            assertEquals(1.20, read.getBidPrice());
            assertEquals(1.30, read.getAskPrice());
            assertEquals(1.26, read.getOptionPrice());
        }
    }

    @Test
    void derivesMarkAndValuesAndCarriesThemIntoTheNextDay() {
        IVGreeks greeks = new IVGreeks(sample().getBB());
        // Mark is the mid of bid 1.20 and ask 1.30, which is 1.25. Intrinsic for this call is
        // underlyer 45 minus strike 50, which is -5.0 and is left negative. Extrinsic is 1.25 -
        // (-5) = 6.25, and before any reset the mark change is 0.
        assertEquals(1.25, greeks.getMark());
        assertEquals(-5.0, greeks.getIntrinsicValue());
        assertEquals(6.25, greeks.getExtrinsicValue());
        assertEquals(0, greeks.getMarkChange());

        // resetPreMarket keeps the mark 1.25 and strike IV 0.33 as previous values. With a zero
        // ask the mark falls back to the bid, 1.2, so the change is -0.05 and the percent is -0.05
        // / 1.25 * 100 = -4. The IV change, 0.36 - 0.33, needs a tolerance for double rounding.
        greeks.resetPreMarket();
        greeks.setAskPrice(0);
        greeks.setStrikeIV(0.36);
        assertEquals(1.2, greeks.getMark());
        assertEquals(-0.05, greeks.getMarkChange());
        assertEquals(-4.0, greeks.getMarkChangePercent());
        assertEquals(0.03, greeks.getStrikeIVChange(), 1e-12);

        // clearGreeks zeroes the greeks but keeps strike IV and the previous-day values, and the
        // buffer carries all of them.
        greeks.clearGreeks();
        IVGreeks read = new IVGreeks(greeks.getBB());
        assertEquals(0, read.getDelta());
        assertEquals(0, read.getTheta());
        assertEquals(0.36, read.getStrikeIV());
        assertEquals(1.25, read.getPreviousMark());
        assertEquals(0.33, read.getStrikeIVPrevClose());
    }
}
