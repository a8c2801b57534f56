/*
 * Holds the implied-volatility and greeks record for one option as a fixed-layout binary message
 * with a typed field cache. Each setter writes its field and also writes the value at its byte
 * offset in the shared buffer bb. putBB does the reverse: it reloads every cached field from the
 * buffer. Symbol and underlyer are decoded only when first asked for. Mark, intrinsic, extrinsic
 * and change values are derived on demand from the cached prices and are never stored.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.messaging.AbstractSymbolLocateMessage;
import com.selvevia.datacache.messaging.GenericDataMessage;
import com.selvevia.greeks.common.ImpliedVolatility;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IVGreeks extends AbstractSymbolLocateMessage
{

	/**
	 * Encoded with the platform default charset, since getBytes is called without one.
	 */
	public static final byte[] MSG_NAME = "Greek".getBytes();
	
	public static final int MSG_TYPE = 43;
		
    // vars	
	protected String	symbol;
	private double		strike;
	private long		expiry;
	private byte		call;
	private boolean		european;
	private double		bidIV;
	private double		askIV;
	private double		strikeIV;
	private double		delta;
	private double		gamma;
	private double		vega;
	private double		rho;
	private double		theta;
	private double		underlyerPrice;
	private String			underlyer;
	private double		divYield;
	private double		riskFreeReturn;
	private long		lastCalculation;
	private double 		strikeIVPrevClose; 
	private double 		bidPrice;
	private double 		askPrice;
	private double 		optionPrice;
	private double 		previousMark;
 
    // ByteBuffer containment
	private static final int SYMBOL_BBOFFSET 			= (Byte.SIZE/8); // 1
	/**
	 * The symbol takes 12 bytes at offset 1, so strike starts at 13. Every offset after the symbol
	 * is also shifted at run time by longSymbolLengthAdjustment, which widens the symbol slot.
	 */
	private static final int STRIKE_BBOFFSET 			= SYMBOL_BBOFFSET + (Byte.SIZE/8)*12; // 13
	private static final int EXPIRY_BBOFFSET 			= STRIKE_BBOFFSET + (Double.SIZE/8); // 21
	private static final int CALL_BBOFFSET 				= EXPIRY_BBOFFSET + (Long.SIZE/8); // 29
	private static final int EUROPEAN_BBOFFSET 			= CALL_BBOFFSET + (Byte.SIZE/8); // 30
	private static final int BIDIV_BBOFFSET				= EUROPEAN_BBOFFSET + (Byte.SIZE/8); // 31
	private static final int ASKIV_BBOFFSET				= BIDIV_BBOFFSET + (Double.SIZE/8); // 39
	private static final int STRIKEIV_BBOFFSET			= ASKIV_BBOFFSET + (Double.SIZE/8); // 47
	private static final int DELTA_BBOFFSET				= STRIKEIV_BBOFFSET + (Double.SIZE/8); // 55
	private static final int GAMMA_BBOFFSET				= DELTA_BBOFFSET + (Double.SIZE/8); // 63
	private static final int VEGA_BBOFFSET				= GAMMA_BBOFFSET + (Double.SIZE/8); // 71
	private static final int RHO_BBOFFSET				= VEGA_BBOFFSET + (Double.SIZE/8); // 79
	private static final int THETA_BBOFFSET				= RHO_BBOFFSET + (Double.SIZE/8); // 87
	private static final int UNDERLYERPRICE_BBOFFSET	= THETA_BBOFFSET + (Double.SIZE/8); // 95
	/**
	 * The underlyer is a fixed 12-byte string slot, which is why DIVYIELD_BBOFFSET jumps by 12
	 * rather than by 8.
	 */
	private static final int UNDERLYER_BBOFFSET			= UNDERLYERPRICE_BBOFFSET + (Double.SIZE/8); // 103
	private static final int DIVYIELD_BBOFFSET			= UNDERLYER_BBOFFSET + (Byte.SIZE/8)*12; // 115
	private static final int RISKFREERETURN_BBOFFSET	= DIVYIELD_BBOFFSET + (Double.SIZE/8); // 123
	private static final int LASTCALCULATION_BBOFFSET	= RISKFREERETURN_BBOFFSET + (Double.SIZE/8); // 131
	private static final int STRIKEIVPREVCLOSE_BBOFFSET	= LASTCALCULATION_BBOFFSET + (Long.SIZE/8); // 139 
	private static final int BIDPRICE_BBOFFSET			= STRIKEIVPREVCLOSE_BBOFFSET + (Double.SIZE/8); //147 
	private static final int ASKPRICE_BBOFFSET			= BIDPRICE_BBOFFSET + (Double.SIZE/8); // 155 
	private static final int OPPRICE_BBOFFSET			= ASKPRICE_BBOFFSET + (Double.SIZE/8); //163 
	private static final int PREVIOUSMARK_BBOFFSET		= OPPRICE_BBOFFSET + (Double.SIZE/8); //171 
	/**
	 * BB_LENGTH is the base layout size of 179 bytes, before any symbol-length adjustment.
	 */
	public static final int BB_LENGTH 					= PREVIOUSMARK_BBOFFSET + (Double.SIZE/8); // 179
	/**
	 * The int constant can be narrowed to short without a cast because 179 fits in a short.
	 */
	public static final short STR_LENGTH				= BB_LENGTH;

	// short date, medium time, US locale
	private static final ThreadLocal<DateFormat> dateTimeFormatTL = new ThreadLocal<DateFormat> () {
		@Override
		protected synchronized DateFormat initialValue() {
			DateFormat df = DateFormat.getDateTimeInstance (DateFormat.SHORT, DateFormat.MEDIUM, Locale.US);
			df.setTimeZone (TimeZone.getTimeZone ("America/New_York")); // eastern time
			return df;
		}
	};	
	
	
	public IVGreeks()
	{
		super (MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	public IVGreeks(ByteBuffer buffy)
	{
		super (MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, true, LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}
	
	public IVGreeks(byte[] bytes, int offset, boolean copy)
	{
		super (MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, offset, copy, LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	public IVGreeks(ByteBuffer buffy, boolean copy)
	{
		super (MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, copy, LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	/**
	 * Always passes copy=true to the buffer constructor.
	 */
	public static IVGreeks wrap( ByteBuffer bb ) {
		return new IVGreeks( bb, true );
	}
	
	public IVGreeks(String symbol, String underlyer, double strike, long expiry,
					boolean isCall, boolean isEuropean)
	{
		super (MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, LONG_SYMBOL_LENGTH_ADJUSTMENT);
		// The setters below compute their offsets from longSymbolLengthAdjustment, so the format
		// has to be set before any of them write.
		this.setLongFormat();
		super.writeBB();
		
		this.setUnderlyer( underlyer );
		this.setSymbol( symbol);
		this.setStrike(strike);
		this.setExpiry(expiry);
		this.setEuropean( isEuropean );
		this.setCall( isCall );
		
	}
	
	public double getStrike() {
		return strike;
	}

	public void setStrike(double strike) {
		this.strike = strike;
		bb.putDouble(STRIKE_BBOFFSET + this.longSymbolLengthAdjustment, strike);
	}

	public long getExpiry() {
		return expiry;
	}

	public void setExpiry(long _expiry) {
		this.expiry = _expiry;
		bb.putLong(EXPIRY_BBOFFSET + this.longSymbolLengthAdjustment, _expiry);
	}

	public boolean isCall() {
		// Any positive byte counts as a call. A raw byte loaded by putBB that is zero or negative
		// reads as a put.
		return call > 0;
	}

	public void setCall(boolean _call) {
		this.call = (byte) (_call ? 1 : 0);
		bb.put(CALL_BBOFFSET + this.longSymbolLengthAdjustment, this.call);
	}

	public boolean isEuropean() {
		return european;
	}

	public void setEuropean(boolean european) {
		this.european = european;
		bb.put(EUROPEAN_BBOFFSET + this.longSymbolLengthAdjustment, (byte)(european ? 1 : 0));
	}

	public double getBidIV() {
		return bidIV;
	}

	public void setBidIV(double bidIV) {
		this.bidIV = bidIV;
		bb.putDouble(BIDIV_BBOFFSET + this.longSymbolLengthAdjustment, bidIV);
	}

	public double getAskIV() {
		return askIV;
	}

	public void setAskIV(double askIV) {
		this.askIV = askIV;
		bb.putDouble(ASKIV_BBOFFSET + this.longSymbolLengthAdjustment, askIV);
	}

	public double getStrikeIV() {
		return strikeIV;
	}

	public void setStrikeIV(double strikeIV) {
		this.strikeIV = strikeIV;
		bb.putDouble(STRIKEIV_BBOFFSET + this.longSymbolLengthAdjustment, strikeIV);
	}

	public double getStrikeIVPrevClose()
	{
		return strikeIVPrevClose;
	}
	public void setStrikeIVPrevClose( double prevStrikeIV )
	{
		strikeIVPrevClose = prevStrikeIV; 
		bb.putDouble(STRIKEIVPREVCLOSE_BBOFFSET + this.longSymbolLengthAdjustment, strikeIVPrevClose);
	}
	/**
	 * Unrounded, unlike the mark change. For example, strikeIV 0.32 with a previous close of 0.30
	 * gives about 0.02.
	 */
	public double getStrikeIVChange()
	{
		return (strikeIV - strikeIVPrevClose);
	}

	public double getDelta() {
		return delta;
	}

	public void setDelta(double delta) {
		this.delta = delta;
		bb.putDouble(DELTA_BBOFFSET + this.longSymbolLengthAdjustment, delta);
	}

	public double getGamma() {
		return gamma;
	}

	public void setGamma(double gamma) {
		this.gamma = gamma;
		bb.putDouble(GAMMA_BBOFFSET + this.longSymbolLengthAdjustment, gamma);
	}

	public double getVega() {
		return vega;
	}

	public void setVega(double vega) {
		this.vega = vega;
		bb.putDouble(VEGA_BBOFFSET + this.longSymbolLengthAdjustment, vega);
	}

	public double getRho() {
		return rho;
	}

	public void setRho(double rho) {
		this.rho = rho;
		bb.putDouble(RHO_BBOFFSET + this.longSymbolLengthAdjustment, rho);
	}

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
		bb.putDouble(THETA_BBOFFSET + this.longSymbolLengthAdjustment, theta);
	}
	
	public String getUnderlyer() {
		// A null cache is filled from the buffer, so the first call after putBB decodes the
		// 12-byte slot and later calls reuse the string.
		if (underlyer == null)
			underlyer = getString( bb, UNDERLYER_BBOFFSET + this.longSymbolLengthAdjustment, 12);
		
		return underlyer;
	}

	public void setUnderlyer(String _underlying) {
		underlyer = _underlying;
		putString( _underlying, bb, UNDERLYER_BBOFFSET + this.longSymbolLengthAdjustment, 12);
	}

	public double getUnderlyerPrice() {
		return underlyerPrice;
		
	}

	public void setUnderlyerPrice(double underlyerPrice) {
		this.underlyerPrice = underlyerPrice;
		bb.putDouble(UNDERLYERPRICE_BBOFFSET + this.longSymbolLengthAdjustment, underlyerPrice);
	}

	public double getBidPrice()
	{
		return bidPrice;
	}
	public void setBidPrice( double _bidPrice )
	{
		bidPrice = _bidPrice;
		bb.putDouble(BIDPRICE_BBOFFSET + this.longSymbolLengthAdjustment, bidPrice);
	}
	public double getPreviousMark()
	{
		return previousMark;
	}
	public void setPreviousMark( double _previousMark )
	{
		previousMark = _previousMark;
		bb.putDouble(PREVIOUSMARK_BBOFFSET + this.longSymbolLengthAdjustment, previousMark);
	}
	
	public double getOptionPrice()
	{
		return optionPrice;
	}
	public void setOptionPrice( double _optionPrice )
	{
		optionPrice = _optionPrice;
		bb.putDouble(OPPRICE_BBOFFSET + this.longSymbolLengthAdjustment, optionPrice);
	}
	
	public double getAskPrice()
	{
		return askPrice;
	}
	public void setAskPrice( double _askPrice )
	{
		askPrice = _askPrice;
		bb.putDouble(ASKPRICE_BBOFFSET + this.longSymbolLengthAdjustment, askPrice);
	}
	
	public double getDivYield() {
		return divYield;
	}

	public void setDivYield(double divYield) {
		this.divYield = divYield;
		bb.putDouble(DIVYIELD_BBOFFSET + this.longSymbolLengthAdjustment, divYield);
	}

	public double getRiskFreeReturn() {
		return riskFreeReturn;
	}

	public void setRiskFreeReturn(double riskFreeReturn) {
		this.riskFreeReturn = riskFreeReturn;
		bb.putDouble(RISKFREERETURN_BBOFFSET + this.longSymbolLengthAdjustment, riskFreeReturn);
	}

	public long getLastCalculation()
	{
		return lastCalculation;
	}
	public void setLastCalculation( long calcTime )
	{
		lastCalculation = calcTime;
		bb.putLong(LASTCALCULATION_BBOFFSET + this.longSymbolLengthAdjustment, lastCalculation);
	}
	
	
	@Override
	public boolean isConflatable()
	{
		// getConflationKey builds its key from the runtime class and the symbol. Two messages for
		// the same option symbol therefore produce keys made from equal values.
		return true;
	}
	
	/** return instance of ConflationKey for this message */
	@Override
	public GenericDataMessage.ConflationKey getConflationKey()
	{
		// conflate based on message class and symbol
		return new GenericDataMessage.ConflationKey( getClass(), getSymbol() );
	}
	
	/** carries the current strike IV and mark over as previous-close values */
	public void resetPreMarket()
	{
		// The previous mark is taken from getMark, so it reflects the current bid and ask prices
		// rather than any stored option price.
		setStrikeIVPrevClose( getStrikeIV() );
		setPreviousMark( getMark() );
	}
	
	public void clearGreeks()
	{
		// Only the five sensitivities are zeroed. The IVs and prices keep their values.
		setDelta( 0 );
		setGamma( 0 );
		setVega( 0 );
		setTheta( 0 );
		setRho( 0 );
	}
	
	
	@Override
	protected void putBB()
	{
		// The superclass part is loaded first. symbol and underlyer are then nulled so their
		// getters re-decode them from the new buffer contents.
		super.putBB();

		symbol = null;
		// The reads below are relative and advance the position in layout order, so their sequence
		// must match the offset constants exactly.
		bb.position(STRIKE_BBOFFSET + this.longSymbolLengthAdjustment);
		
		strike = bb.getDouble();
		expiry = bb.getLong();
		call = bb.get();
		european = bb.get() > 0;
		
		bidIV = bb.getDouble();
		askIV = bb.getDouble();
		strikeIV = bb.getDouble();
		delta = bb.getDouble();
		gamma = bb.getDouble();
		vega = bb.getDouble();
		rho = bb.getDouble();
		theta = bb.getDouble();
		
		underlyerPrice = bb.getDouble();
		underlyer = null;

		// The position skips over the 12-byte underlyer slot, which is decoded lazily instead of
		// being read here.
		bb.position(DIVYIELD_BBOFFSET + this.longSymbolLengthAdjustment);				
		divYield = bb.getDouble();
		riskFreeReturn = bb.getDouble();
		lastCalculation = bb.getLong(); 
		strikeIVPrevClose = bb.getDouble(); 
		bidPrice = bb.getDouble(); 
		askPrice = bb.getDouble(); 
		optionPrice = bb.getDouble();
		previousMark = bb.getDouble();
	}

	public double getMark()
	{
		//Calculated in real time as the average of the Bid and Ask price of the option.
		double mark;
		// Zero stands for a missing price. If both prices are missing the mark is 0, which also
		// stops priceCount from being zero in the division.
		if (bidPrice == 0 && askPrice == 0)
			mark = 0;
		else
		{
			// average the non-zero prices, then round to 5 places
			int priceCount = ((bidPrice == 0) ? 0 : 1) + ((askPrice == 0) ? 0 : 1);
			// For example, a bid of 1.20 with an ask of 1.30 gives 2.50 / 2 = 1.25. A bid of 1.20
			// with an ask of 0 gives 1.20 / 1 = 1.20.
			double averagedMark = (bidPrice + askPrice) / priceCount;
			mark = ImpliedVolatility.roundTo5Places(averagedMark);
		}
		
		return mark;
	}

	public double getIntrinsicValue()
	{
		double value;
		
		// The difference is not clamped. A call with a strike of 100 and an underlyer price of 95
		// yields -5.
		if (isCall())
			value = underlyerPrice - strike;
		else
			value = strike - underlyerPrice;
		
		return ImpliedVolatility.roundTo5Places(value);
	}

	public double getExtrinsicValue()
	{
		double mark = getMark();
		double intrinsic = getIntrinsicValue();
		
		// Uses the rounded mark and the rounded intrinsic value. For example, a mark of 6.50 and
		// an intrinsic value of 5 give 1.5.
		return ImpliedVolatility.roundTo5Places(mark - intrinsic);
	}

	public double getMarkChange()
	{
		double mark = getMark();
		
		// A zero mark or zero previous mark is treated as no data, and the method returns 0
		// instead of a difference.
		if (mark != 0 && previousMark != 0)
			return ImpliedVolatility.roundTo5Places(mark - previousMark);
		else
			return 0;
	}
	
	public double getMarkChangePercent()
	{
		double mark = getMark();
		
		// The zero check also keeps the division off zero. For example, a mark of 1.10 over a
		// previous mark of 1.00 gives 10.0.
		if (mark != 0 && previousMark != 0)
			return ImpliedVolatility.roundTo5Places(100.0 * (mark - previousMark) / previousMark);
		else
			return 0;
	}

	@Override
	public String toString()
	{
		return super.toString()
			+ ", " + getSymbol()
			+ ", " + getUnderlyer()
			+ ", " + dateTimeFormatTL.get().format(new Date(getExpiry()))
			+ ", " + getStrike()
			+ ", " + (isCall() ? 'C' : 'P') 
			+ ", " + (isEuropean() ? 'E' : 'A') 
			+ ", " + dateTimeFormatTL.get().format(new Date(getLastCalculation()))
			+ ", " + getBidIV()
			+ ", " + getStrikeIV()
			+ ", " + getAskIV() 
			+ ", " + getDelta()
			+ ", " + getGamma()
			+ ", " + getVega()
			+ ", " + getRho()
			+ ", " + getTheta()
			+ ", " + getUnderlyerPrice()
			+ ", " + getDivYield()
			+ ", " + getRiskFreeReturn()
			+ ", " + getStrikeIVPrevClose()
			+ ", " + getBidPrice()
			+ ", " + getAskPrice()
			+ ", " + getOptionPrice()
			+ ", " + getPreviousMark();
	}
	
	@Override
	public String getSymbol() {
		if (symbol == null)
		{
			// Only the symbol offset is fixed. Its length grows by the adjustment, which in turn
			// shifts every later field.
			symbol = getString( bb, SYMBOL_BBOFFSET, 12 + this.longSymbolLengthAdjustment);
		}
		return symbol;
	}

	public void setSymbol(String symbol) {

		this.symbol = symbol;
		putString( symbol, bb, SYMBOL_BBOFFSET, 12 + this.longSymbolLengthAdjustment);
	}
	

}
