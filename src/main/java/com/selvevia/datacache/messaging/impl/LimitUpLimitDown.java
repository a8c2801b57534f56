/*
 * Models a limit-up/limit-down price band message keyed by symbol. It holds a band indicator, an
 * effective time and lower and upper limit prices, each of which can exist as a decoded field, in
 * a fixed-width binary ByteBuffer, or in a fixed-width text byte array. Getters decode a field
 * lazily, preferring the binary buffer over the text bytes, and then cache it. Setters store the
 * new value and write it at once into whichever encodings exist. writeBB and writeBytes fill only
 * the fields not yet marked as written, and per-field state bits record which forms are current.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.messaging.AbstractSymbolKeyMessage;
import com.selvevia.datacache.messaging.DataMessageType;
import com.selvevia.datacache.messaging.GenericDataMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

public class LimitUpLimitDown extends AbstractSymbolKeyMessage {

	public static final byte[] MSG_NAME="LULD".getBytes();
	public static final int MSG_TYPE=DataMessageType.LIMITUPLIMITDOWN.ordinal();
    
    private byte priceBandIndicator;
    private Long effectiveTime;
    private Price lowerLimit;
    private Price upperLimit;
    private byte nbboIndicator;
    
    // State bits: 1 = written to bb, 2 = written to bytes, 4 = value resolved
    private int priceBandIndicatorState;
    private int effectiveTimeState;
    private int lowerLimitState;
	private int upperLimitState;
	private int nbboIndicatorState;
	
    /**
     * Text layout relative to offset: the indicator takes 2 chars (17..18), the time 17 chars
     * (19..35) as yyyyMMddHHMMSSmmm, and each limit 11 chars, so 47+11 gives STR_LENGTH 58; every
     * read and write also adds longSymbolLengthAdjustment.
     */
    private static final int PRICEBANDINDICATOR_OFFSET = 17;
    private static final int EFFECTIVETIME_OFFSET = 19;
    private static final int LOWERLIMIT_OFFSET = 36;
    private static final int UPPERLIMIT_OFFSET = 47;
    public static final short STR_LENGTH = 58;
    
    /**
     * Binary layout: the indicator is one byte at 13, the time an 8-byte long at 14..21, and each
     * price takes 5 bytes (22..26 and 27..31), ending at BB_LENGTH 32.
     */
    private static final int PRICEBANDINDICATOR_BBOFFSET = 13;
    private static final int EFFECTIVETIME_BBOFFSET = 14;
    private static final int LOWERLIMIT_BBOFFSET = 22;
    private static final int UPPERLIMIT_BBOFFSET = 27;
    public static final int BB_LENGTH = 32;
    
    /**
     * Cached Date built by getEffectiveTime; setEffectiveTime and resetTransientFields clear it so
     * it is rebuilt from the current long.
     */
    private transient Date effectiveTimeDate;
    
    /**
     * The key uses only the class and symbol, so any two messages of this type for the same symbol
     * share a key whatever their limits.
     */
    @Override
    public GenericDataMessage.ConflationKey getConflationKey() {
		return new ConflationKey(LimitUpLimitDown.class, getSymbol());
    }
    /**
     * Band, time and limits are ignored: two messages are equal when their symbols are equal,
     * matching the conflation key.
     */
    @Override
	public boolean equals(Object o) {
		if (this == o){return true;}
		if (o == null || getClass() != o.getClass()){return false;}
		final LimitUpLimitDown luldMsg = (LimitUpLimitDown) o;
		return getSymbol().equals(luldMsg.getSymbol());
	}

	/**
	 * MSG_NAME is constant, so equal symbols give equal hashes, as equals requires.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(MSG_NAME)*31+getSymbol().hashCode();
	}
	@Override
    public boolean isConflatable(){
    	return true;
    }
    
	/**
	 * These constructors differ only in where the data starts: nothing, a ByteBuffer, or a byte
	 * array at an offset, with copy passed to the base class; fields are decoded later on demand.
	 */
	public LimitUpLimitDown() {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH,0);        //NOSONAR
    }
	public LimitUpLimitDown(ByteBuffer buffy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy,0);         //NOSONAR
    }
	public LimitUpLimitDown(ByteBuffer buffy, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, copy,0);         //NOSONAR
    }
	public LimitUpLimitDown(byte[] bytes, int offset, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, offset, copy, 0);        //NOSONAR
    }
	@Override
	protected void resetTransientFields(){
		super.resetTransientFields();
		effectiveTimeDate = null;
	}

	public LimitUpLimitDown(String symbol, byte priceBandIndicator, Long effectiveTime, Price lowerLimit, Price upperLimit){
		this(getBytesFast(symbol), priceBandIndicator, effectiveTime, lowerLimit, upperLimit);
	}
	public LimitUpLimitDown(byte[] symbol, byte priceBandIndicator, Long effectiveTime, Price lowerLimit, Price upperLimit){
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, symbol, 0);        //NOSONAR
		this.priceBandIndicator=priceBandIndicator;
		this.effectiveTime = effectiveTime;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
		
		// Bit 4 marks every field as resolved from the arguments while bits 1 and 2 stay clear, so
		// the first writeBB or writeBytes serializes all of them.
		setAllStates((byte) 4);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
			sb.append(super.toString());sb.append(", ");
        	sb.append(getPriceBandIndicator());sb.append(", ");
        	sb.append(getEffectiveTime());sb.append(", ");
        	sb.append(getLowerLimit());sb.append(", ");
        	sb.append(getUpperLimit());
        return sb.toString();
	}
	/**
	 * @return the lowerLimit
	 */
	public Price getLowerLimit() {
		// Unless bit 4 is set, decode from bb when bit 1 or isBBSet() shows the binary form holds
		// data, else from bytes when bit 2 or bytesSet does, then set bit 4 so later calls return
		// the field directly. If neither source holds data, the current field value, such as a
		// constructor argument or null, is kept.
		if ((lowerLimitState & 4) == 0){
			if (((lowerLimitState & 1) > 0)
					|| isBBSet()) {
				lowerLimit = getPrice(bb, LOWERLIMIT_BBOFFSET+longSymbolLengthAdjustment);
			} else {
				if (((lowerLimitState & 2) > 0) || bytesSet) {
					// Width 11 fills the text field from 36 up to the upper limit at 47.
					lowerLimit = getPrice(bytes, offset+LOWERLIMIT_OFFSET+longSymbolLengthAdjustment, 11);
				}
			}
			lowerLimitState |= 4;
		}
		return lowerLimit;
	}

	/**
	 * @return the upperLimit
	 */
	public Price getUpperLimit() {
		if ((upperLimitState & 4) == 0){
			if (((upperLimitState & 1) > 0)
					|| isBBSet()) {
				upperLimit = getPrice(bb, UPPERLIMIT_BBOFFSET+longSymbolLengthAdjustment);
			} else {
				if (((upperLimitState & 2) > 0) || bytesSet) {
					upperLimit = getPrice(bytes, offset+UPPERLIMIT_OFFSET+longSymbolLengthAdjustment, 11);
				}
			}
			upperLimitState |= 4;
		}
		return upperLimit;
	}

	/**
	 * @return the priceBandIndicator
	 */
	public byte getPriceBandIndicator() {
		if ((priceBandIndicatorState & 4) == 0){
			if (((priceBandIndicatorState & 1) > 0)
					|| isBBSet()) {
				priceBandIndicator = getByte(bb, PRICEBANDINDICATOR_BBOFFSET+longSymbolLengthAdjustment);
			} else {
				if (((priceBandIndicatorState & 2) > 0) || bytesSet) {
					// The indicator occupies a 2-char text field.
					priceBandIndicator = getByte(bytes, offset+PRICEBANDINDICATOR_OFFSET+longSymbolLengthAdjustment, 2);
				}
			}
			priceBandIndicatorState |= 4;
		}
		return priceBandIndicator;
	}

	/**
	 * @return the effectiveTime
	 */
	public Date getEffectiveTime() {
		// If the long time is null, no Date is cached and null is returned.
		if (effectiveTimeDate == null) {
			Long longTimestamp = getLongEffectiveTime();
			if (longTimestamp != null)
				effectiveTimeDate = new Date(longTimestamp);
		}
		return effectiveTimeDate;
	}
	public Long getLongEffectiveTime() {
		if ((effectiveTimeState & 4) == 0){
			if (((effectiveTimeState & 1) > 0)
					|| isBBSet()) {
				effectiveTime = getLong(bb, EFFECTIVETIME_BBOFFSET+longSymbolLengthAdjustment);
			} else {
				if (((effectiveTimeState & 2) > 0) || bytesSet) {
					// The text form holds the time as a 17-char yyyyMMddHHMMSSmmm stamp, turned
					// into a Long here.
					effectiveTime = getLongyyyyMMddHHMMSSmmmTimestamp(bytes, offset+EFFECTIVETIME_OFFSET+longSymbolLengthAdjustment);
				}
			}
			effectiveTimeState |= 4;
		}
		return effectiveTime;
	}

	/**
	 * @param effectiveTime the effectiveTime to set
	 */
	public void setEffectiveTime(Long effectiveTime) {
		this.effectiveTime = effectiveTime;
		effectiveTimeDate = null;
		// Assigning 4 instead of OR-ing clears bits 1 and 2, so the getter below returns the new
		// value without decoding; the writes that follow do not set those bits again, so a later
		// writeBB or writeBytes writes the field once more.
		effectiveTimeState = 4;
		if (bb != null)
			putLong(getLongEffectiveTime(), bb, (EFFECTIVETIME_BBOFFSET+longSymbolLengthAdjustment));
		if (bytes != null)
			putyyyyMMddHHMMSSmmmTimestamp(getLongEffectiveTime(), bytes, offset+EFFECTIVETIME_OFFSET+longSymbolLengthAdjustment);
	}

	/**
	 * @param lowerLimit the lowerLimit to set
	 */
	public void setLowerLimit(Price lowerLimit) {
		this.lowerLimit = lowerLimit;
		// As in setEffectiveTime, state 4 makes getLowerLimit return the new value rather than
		// decode the old one from a buffer.
		lowerLimitState = 4;
		if (bb!=null)
			putPrice(getLowerLimit(), bb, LOWERLIMIT_BBOFFSET+longSymbolLengthAdjustment);
		if (bytes!=null)
			putPrice(getLowerLimit(), bytes, offset+LOWERLIMIT_OFFSET+longSymbolLengthAdjustment, 11);
	}

	/**
	 * @param upperLimit the upperLimit to set
	 */
	public void setUpperLimit(Price upperLimit) {
		this.upperLimit = upperLimit;
		upperLimitState = 4;
		if (bb!=null)
			putPrice(getUpperLimit(), bb, UPPERLIMIT_BBOFFSET+longSymbolLengthAdjustment);
		if (bytes!=null)
			putPrice(getUpperLimit(), bytes, offset+UPPERLIMIT_OFFSET+longSymbolLengthAdjustment, 11);
	}

	/**
	 * @param priceBandIndicator the priceBandIndicator to set
	 */
	public void setPriceBandIndicator(byte priceBandIndicator) {
		this.priceBandIndicator = priceBandIndicator;
		priceBandIndicatorState = 4;
		if (bb!=null)
			putByte(getPriceBandIndicator(), bb,  PRICEBANDINDICATOR_BBOFFSET+longSymbolLengthAdjustment);
		if (bytes!=null)
			putInt(getPriceBandIndicator(), bytes, PRICEBANDINDICATOR_OFFSET+offset+longSymbolLengthAdjustment, 2);
	}
	/**
	 * After the base class writes, each field with bit 1 clear is fetched through its getter,
	 * which may decode it first, then written into bb, and bit 1 is set so repeated calls skip it.
	 */
	@Override
    protected void writeBB(){
		super.writeBB();
    	if ((priceBandIndicatorState & 1)==0){
			putByte(getPriceBandIndicator(), bb, PRICEBANDINDICATOR_BBOFFSET+longSymbolLengthAdjustment);
			priceBandIndicatorState |= 1;
    	}
    	if ((effectiveTimeState & 1)==0){
    		putLong(getLongEffectiveTime(), bb, (EFFECTIVETIME_BBOFFSET+longSymbolLengthAdjustment));
    		effectiveTimeState |= 1;
    	}
    	if ((lowerLimitState & 1)==0){
        	putPrice(getLowerLimit(), bb, LOWERLIMIT_BBOFFSET+longSymbolLengthAdjustment);
			lowerLimitState |= 1;
    	}
    	if ((upperLimitState & 1)==0){
    		putPrice(getUpperLimit(), bb, UPPERLIMIT_BBOFFSET+longSymbolLengthAdjustment);
			upperLimitState |= 1;
    	}
    }

	/**
	 * Mirrors writeBB, using bit 2 and the text layout with offset added.
	 */
	@Override
    public void writeBytes() {
		super.writeBytes();
    	if ((priceBandIndicatorState & 2)==0){
    		putByte(getPriceBandIndicator(), bytes, offset+PRICEBANDINDICATOR_OFFSET+longSymbolLengthAdjustment, 2);
    		priceBandIndicatorState |= 2;
    	}
    	if ((effectiveTimeState & 2)==0){
        	putyyyyMMddHHMMSSmmmTimestamp(getLongEffectiveTime(), bytes, EFFECTIVETIME_OFFSET+offset+longSymbolLengthAdjustment);
			effectiveTimeState |= 2;
    	}
    	if ((lowerLimitState & 2)==0){
    		putPrice(getLowerLimit(), bytes, offset+LOWERLIMIT_OFFSET+longSymbolLengthAdjustment, 11);
			lowerLimitState |= 2;
    	}
    	if ((upperLimitState & 2)==0){
    		putPrice(getUpperLimit(), bytes, offset+UPPERLIMIT_OFFSET+longSymbolLengthAdjustment, 11);
			upperLimitState |= 2;
    	}
    }
    
	/**
	 * Gives the four field states the same value; with 4 from the value constructor, all read as
	 * resolved and unwritten.
	 */
	@Override
	protected void setAllStates(byte state) {
		super.setAllStates(state);
		lowerLimitState = state;
		priceBandIndicatorState = state;
		effectiveTimeState = state;
		upperLimitState = state;
	}
	/**
	 * Hands the copy the same Date reference, so it need not rebuild it.
	 */
	@Override
	protected void copyTransients(GenericDataMessage copy) {
		super.copyTransients(copy);
		((LimitUpLimitDown)copy).effectiveTimeDate = effectiveTimeDate;
	}
}
