package com.selvevia.greeks.common;

/**
 * Cox-Ross-Rubinstein binomial tree price of an option on an underlyer with a continuous dividend
 * yield, exercised early where that is worth more unless the option is European. Maturity is in
 * years; rates, yield and volatility are fractions (0.05 is 5%).
 */
public class BinomialOption {

    public int steps;
    public double maturity;
    public double underlyerPrice;
    public double strike;
    public double riskFreeReturn;
    public double volatility;
    public double divYield;
    public boolean isCall;
    public boolean isEuropean;

    public BinomialOption(int steps) {
        this.steps = steps;
    }

    public void init(double maturity,
                     double underlyerPrice,
                     double strike,
                     double riskFreeReturn,
                     double volatility,
                     double divYield,
                     boolean isCall,
                     boolean isEuropean) {
        this.maturity = maturity;
        this.underlyerPrice = underlyerPrice;
        this.strike = strike;
        this.riskFreeReturn = riskFreeReturn;
        this.volatility = volatility;
        this.divYield = divYield;
        this.isCall = isCall;
        this.isEuropean = isEuropean;
    }

    /**
     * @return the option's price at the given volatility.
     */
    public double calculate(double volatility) {
        double dt = maturity / steps;
        double up = Math.exp(volatility * Math.sqrt(dt));
        double down = 1D / up;
        double upProbability = (Math.exp((riskFreeReturn - divYield) * dt) - down) / (up - down);
        double discount = Math.exp(-riskFreeReturn * dt);

        double[] values = new double[steps + 1];
        for (int i = 0; i <= steps; i++) {
            values[i] = exerciseValue(underlyerPrice * Math.pow(up, steps - 2 * i));
        }
        for (int step = steps - 1; step >= 0; step--) {
            for (int i = 0; i <= step; i++) {
                values[i] = discount * (upProbability * values[i] + (1D - upProbability) * values[i + 1]);
                if (!isEuropean) {
                    values[i] = Math.max(values[i], exerciseValue(underlyerPrice * Math.pow(up, step - 2 * i)));
                }
            }
        }
        return values[0];
    }

    private double exerciseValue(double price) {
        return Math.max(isCall ? price - strike : strike - price, 0D);
    }
}
