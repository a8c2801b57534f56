/*
 * Finds the volatility at which an option pricing model reproduces an observed price by narrowing
 * a bracket of candidate volatilities. The constructor creates exactly one model: a binomial tree
 * when isAmericanSpread is true, Black-Scholes otherwise. initModel loads that model with the
 * option's inputs and must run before getVolatility prices candidates against it. getVolatility
 * also overwrites the shared minChange field on every call.
 */
package com.selvevia.greeks.common;

import com.selvevia.datacache.messaging.impl.IVGreeks;

public class ImpliedVolatility {


    public int epoch;
    public double errorGoal;
    public double minChange;
    public double maxVol;
    public double minVol;
    public double defaultVol;
    public double minimumBoundDifference;
    public int iVolBinomialOptionStep;
    public BinomialOption bo;
    public BlackScholes bs;

    public ImpliedVolatility(int epoch,
                             double errorGoal,
                             double minChange,
                             double minVol,
                             double maxVol,
                             double defaultVol,
                             int iVolBinomialOptionStep,
                             boolean isAmericanSpread) {
        this.epoch = epoch;
        this.errorGoal = errorGoal;
        // Caps minChange at errorGoal, so 0.01 and 0.001 give 0.001; getVolatility later resets it
        // to errorGoal.
        this.minChange = Math.min(minChange, errorGoal);
        this.maxVol = maxVol;
        this.minVol = minVol;
        this.defaultVol = defaultVol;
        this.iVolBinomialOptionStep = iVolBinomialOptionStep;
        // Halves defaultVol once per epoch, so 0.3 with 10 epochs gives 0.3/1024, about 0.00029;
        // this is the smallest half-width used when a bracket is built or widened.
        minimumBoundDifference = defaultVol;
        for (int i = 0; i < epoch; i++) {
            minimumBoundDifference /= 2D;
        }

        if (isAmericanSpread) {
            bo = new BinomialOption(iVolBinomialOptionStep);
        }
        else {
            bs = new BlackScholes();
        }
    }

    public void initModel(double maturity, IVGreeks greekObj) {
        // Only the binomial model receives the European flag; both models take the same price,
        // strike, rate, strike volatility and dividend yield.
        if (bo != null) {
            bo.init(maturity,
                    greekObj.getUnderlyerPrice(),
                    greekObj.getStrike(),
                    greekObj.getRiskFreeReturn(),
                    greekObj.getStrikeIV(),
                    greekObj.getDivYield(),
                    greekObj.isCall(),
                    greekObj.isEuropean());
        }
        else {
            bs.init(maturity,
                    greekObj.getUnderlyerPrice(),
                    greekObj.getStrike(),
                    greekObj.getRiskFreeReturn(),
                    greekObj.getStrikeIV(),
                    greekObj.getDivYield(),
                    greekObj.isCall());
        }
    }

    public static double roundTo5Places(double d) {
        if (d >= 100000D) {
            return 99999D;
        }
        // Rounds half away from zero by adding or subtracting 0.5 before the long cast truncates:
        // 0.123456 becomes 12346.1, is cast to 12346, and returns 0.12346.
        return (long) (d * 100000D + (d >= 0D ? 0.5D : -.5D)) / 100000D;
    }

    public double getVolatility(double actualPrice, double boVol) {
        double dev = 100D;
        double lastError = 100D;
        double volatility = defaultVol;
        double upper = maxVol;
        double lower = minVol;
        boolean useTheGivenVolatility = boVol != 0;

        //delta should not change as the iteration occurs
        double errorCheck = actualPrice * errorGoal;
        minChange = errorGoal;

        if (useTheGivenVolatility) {
            volatility = boVol;
            // A nonzero boVol seeds the search and brackets it by at least minimumBoundDifference
            // on each side, kept within minVol and maxVol; 0.2 gives an upper bound of 0.3 and a
            // lower bound of 0.1.
            upper = Math.min(Math.max(volatility * 1.5, volatility + minimumBoundDifference), maxVol);
            lower = Math.max(Math.min(volatility * .5, volatility - minimumBoundDifference), minVol);
        }

        // always runs at least one iteration
        int i = 0;
        do {
            double calculatedPrice;

            if (this.bo != null) {
                calculatedPrice = this.bo.calculate(volatility);
            }
            else {
                calculatedPrice = this.bs.calculatePrice(volatility);
            }


            // A positive dev means the model priced below the observed price.
            dev = roundTo5Places(actualPrice - calculatedPrice);

            if (Math.abs(dev) <= errorCheck) {
                return volatility;
            }
            else if (dev > 0) {
                // The model price is too low, so the answer lies above the current volatility,
                // which becomes the lower bound; at maxVol no higher value is allowed, so the
                // method returns.
                if (volatility >= maxVol) {
                    return volatility;
                }
                lower = volatility;
            }
            else {
                if (volatility <= minVol) {
                    return volatility;
                }
                upper = volatility;
            }

            // An unchanged rounded deviation means bisection has stalled, so the search jumps to
            // the bound on the side the last error pointed to and widens that bound outward.
            if (dev == lastError) {
                dev = 100D;
                if (lastError > 0) {
                    volatility = upper;
                    upper = Math.min(Math.max(volatility * 1.5, volatility + minimumBoundDifference), maxVol);
                }
                else {
                    volatility = lower;
                    lower = Math.max(Math.min(volatility * .5, volatility - minimumBoundDifference), minVol);
                }
            }
            else {
                // Otherwise it bisects: with lower 0.2 and upper 0.3 the next candidate is 0.25.
                volatility = (upper + lower) / 2D;
                lastError = dev;
            }
            i++;
        } while (i < epoch);
        // After epoch rounds it returns the latest midpoint, which has not itself been priced.
        return volatility;
    }

    @Override
    public String toString() {
        return "ImpliedVolatility{" +
                "epoch=" + epoch +
                ", errorGoal=" + errorGoal +
                ", minChange=" + minChange +
                ", maxVol=" + maxVol +
                ", minVol=" + minVol +
                ", defaultVol=" + defaultVol +
                ", iVolBinomialOptionStep=" + iVolBinomialOptionStep +
                '}';
    }
}
