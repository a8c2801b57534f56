/*
 * Checks the implied-volatility solver by a round trip: a model prices an option at a known
 * volatility of 0.25, and getVolatility must give back 0.25 within 0.001. One round trip goes
 * through the Black-Scholes model and one through the binomial tree. A third test pins
 * Black-Scholes to a fixed value and compares the tree with it.
 */
package com.selvevia.greeks.common;

import com.selvevia.datacache.messaging.impl.IVGreeks;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ImpliedVolatilityTest {

    /**
     * Builds one option with fixed market inputs, so only the call and European flags change
     * between tests.
     */
    private static IVGreeks option(boolean isCall, boolean isEuropean) {
        IVGreeks greeks = new IVGreeks("ACME 250C", "ACME", 100, 0L, isCall, isEuropean);
        greeks.setUnderlyerPrice(95);
        greeks.setRiskFreeReturn(0.05);
        greeks.setDivYield(0.02);
        greeks.setStrikeIV(0.4);
        return greeks;
    }

    @Test
    void recoversTheVolatilityThatPricedAEuropeanOption() {
        ImpliedVolatility iv = new ImpliedVolatility(100, 0.00001, 0.00001, 0.01, 2, 0.3, 0, false);
        iv.initModel(0.5, option(true, true));
        // initModel has to run first, so that the model behind bs holds the option's inputs before
        // it prices at 0.25.
        double price = iv.bs.calculatePrice(0.25);

        assertEquals(0.25, iv.getVolatility(price, 0), 0.001);
    }

    @Test
    void recoversTheVolatilityThatPricedAnAmericanOptionThroughTheTree() {
        ImpliedVolatility iv = new ImpliedVolatility(100, 0.00001, 0.00001, 0.01, 2, 0.3, 200, true);
        // This option is an American put, so its price comes from the tree in bo rather than from
        // bs.
        iv.initModel(0.5, option(false, false));
        double price = iv.bo.calculate(0.25);

        assertEquals(0.25, iv.getVolatility(price, 0), 0.001);
    }

    @Test
    void treeMeetsBlackScholesForAEuropeanOptionAndEarlyExerciseAddsValueToAPut() {
        BlackScholes bs = new BlackScholes();
        bs.init(1, 100, 100, 0.05, 0.25, 0, true);
        assertEquals(12.336, bs.calculatePrice(0.25), 0.001);

        BinomialOption european = new BinomialOption(500);
        european.init(1, 100, 100, 0.05, 0.25, 0, true, true);
        assertEquals(bs.calculatePrice(0.25), european.calculate(0.25), 0.01);

        BinomialOption americanPut = new BinomialOption(500);
        americanPut.init(1, 100, 100, 0.05, 0.25, 0, false, false);
        // bs is set up again with its last flag false, matching the put, before the comparison;
        // otherwise the American put would be measured against the 12.336 call price.
        bs.init(1, 100, 100, 0.05, 0.25, 0, false);
        assertTrue(americanPut.calculate(0.25) > bs.calculatePrice(0.25) + 0.1);
    }
}
