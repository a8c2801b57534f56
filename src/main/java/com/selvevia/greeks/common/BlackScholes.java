package com.selvevia.greeks.common;

/**
 * Black-Scholes-Merton price of a European option on an underlyer with a continuous dividend
 * yield. Maturity is in years; rates, yield and volatility are fractions (0.05 is 5%).
 */
public class BlackScholes {

    public double maturity;
    public double underlyerPrice;
    public double strike;
    public double riskFreeReturn;
    public double volatility;
    public double divYield;
    public boolean isCall;

    public void init(double maturity,
                     double underlyerPrice,
                     double strike,
                     double riskFreeReturn,
                     double volatility,
                     double divYield,
                     boolean isCall) {
        this.maturity = maturity;
        this.underlyerPrice = underlyerPrice;
        this.strike = strike;
        this.riskFreeReturn = riskFreeReturn;
        this.volatility = volatility;
        this.divYield = divYield;
        this.isCall = isCall;
    }

    /**
     * @return the option's price at the given volatility.
     */
    public double calculatePrice(double volatility) {
        double volSqrtT = volatility * Math.sqrt(maturity);
        double d1 = (Math.log(underlyerPrice / strike) + (riskFreeReturn - divYield + volatility * volatility / 2D) * maturity) / volSqrtT;
        double d2 = d1 - volSqrtT;
        double forward = underlyerPrice * Math.exp(-divYield * maturity);
        double discountedStrike = strike * Math.exp(-riskFreeReturn * maturity);
        if (isCall) {
            return forward * cumulativeNormal(d1) - discountedStrike * cumulativeNormal(d2);
        }
        return discountedStrike * cumulativeNormal(-d2) - forward * cumulativeNormal(-d1);
    }

    /**
     * The standard normal distribution function, to within 7.5e-8 (Abramowitz and Stegun
     * 26.2.17).
     */
    static double cumulativeNormal(double x) {
        double t = 1D / (1D + 0.2316419D * Math.abs(x));
        double poly = t * (0.319381530D + t * (-0.356563782D + t * (1.781477937D + t * (-1.821255978D + t * 1.330274429D))));
        double tail = Math.exp(-x * x / 2D) / Math.sqrt(2D * Math.PI) * poly;
        return x >= 0 ? 1D - tail : tail;
    }
}
