/*
 * Holds one derivative contract's reference data: symbol, root symbol, expiration and delivery
 * dates, open interest, contract size, call/put indicator and minimum tick. The data can live in
 * three forms at once: plain fields, a fixed binary layout in a ByteBuffer, and a fixed-width text
 * layout in a byte array. Each field has its own state int whose bits record which forms are
 * current. Getters decode a field from the buffer or array only on first use, and
 * writeBB/writeBytes encode only fields not yet written. Setters replace the field, reset its
 * state to "held in field" and overwrite whichever encoded forms exist.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.messaging.AbstractSymbolLocateMessage;
import com.selvevia.datacache.messaging.GenericDataMessage;

import java.nio.ByteBuffer;
import java.util.Date;

public class DerivativeInfo extends AbstractSymbolLocateMessage {

	/**
	 * getBytes() uses the platform default charset; this name and the type code 38 are passed to
	 * the superclass by every constructor.
	 */
	public static final byte[] MSG_NAME = "Deriv".getBytes(); //$NON-NLS-1$
	public static final int MSG_TYPE = 38;

	private String symbol;
	private  String rootSymbol;
	private  Date expiration;
	private  long openInterest;
	/**
	 * The transient fields name, movingAvgVolume12 and rootLocateCode have no place in either
	 * encoded layout; only copyTransients carries them to a copy.
	 */
	private transient  String name;
	private transient  float movingAvgVolume12;
	private  Date delivery;
	private  int contractSize;
	private  char callPutIndicator;
	private  Price minTickSize;

	// state bits: 1 = written to the buffer, 2 = written to the byte array, 4 = value held in the field
	private int symbolState;
	/**
	 * Each of these state ints uses the same bit scheme as symbolState, for its own field.
	 */
	private int rootState;
	private int expirationState;
	private int openInterestState;
	private int deliveryState;
	private int contractSizeState;
	private int callPutIndicatorState;
	private int minTickSizeState;

	/**
	 * These are base offsets for an adjustment of zero. The gaps give the widths: 12 per symbol, 8
	 * for each date and the long, 4 for the int and 1 for the indicator. The price takes 5 bytes,
	 * from 54 up to BB_LENGTH 59.
	 */
	private static final int SYMBOL_BBOFFSET = 1; // symbol string
	private static final int ROOT_BBOFFSET = 13; // root symbol string
	private static final int EXPIRATION_BBOFFSET = 25; // expiration date
	private static final int OPEN_INT_BBOFFSET = 33; // long
	private static final int DELIVERY_BBOFFSET = 41; // date
	private static final int CONTRACTSIZE_BBOFFSET = 49; // integer
	private static final int CALLPUTINDICATOR_BBOFFSET = 53; // character
	private static final int MINTICKSIZE_BBOFFSET = 54; // price
	public static final int BB_LENGTH = 59;

	/**
	 * Text layout: symbol 5..16, root 17..28, expiration 29..36 (yyyyMMdd), open interest 37..51
	 * (15 wide), delivery 52..59 (yyyyMMdd), contract size 60..69 (10 wide), indicator 70, price
	 * 71..81, ending at STR_LENGTH 82.
	 */
	private static final int SYMBOL_OFFSET = 5; // symbol string

	/**
	 * These text offsets are also for zero adjustment. Every use adds offset (where the message
	 * starts in the array) and the symbol adjustment.
	 */
	private static final int ROOT_OFFSET = 17; // root symbol string
	private static final int EXPIRATION_OFFSET = 29; // expiration date
	private static final int OPEN_INT_OFFSET = 37;  // long
	private static final int DELIVERY_OFFSET = 52;  // date
	private static final int CONTRACTSIZE_OFFSET = 60;  // integer
	private static final int CALLPUTINDICATOR_OFFSET = 70;  // character
	private static final int MINTICKSIZE_OFFSET = 71;  // price

	public static final short STR_LENGTH = 82;

	/**
	 * resetTransientFields clears rootLocateCode back to 0.
	 */
	private transient int rootLocateCode;

	/**
	 * All state ints start at 0, so a first writeBB or writeBytes encodes every field from its
	 * current value.
	 */
	public DerivativeInfo() {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, 2 * LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	/**
	 * The single-argument form passes copy as true, the same as wrap.
	 */
	public DerivativeInfo(ByteBuffer buffy) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, true, 2 * LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	/**
	 * All text positions are relative to offset, the start of this message within bytes.
	 */
	public DerivativeInfo(byte[] bytes, int offset, boolean copy) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, offset, copy, 2 * LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	public DerivativeInfo(ByteBuffer buffy, boolean copy) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, copy, 2 * LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	public static DerivativeInfo wrap(ByteBuffer bb) {
		return new DerivativeInfo(bb, true);
	}

	/**
	 * The superclass receives twice LONG_SYMBOL_LENGTH_ADJUSTMENT here, in line with the two
	 * symbol fields whose widths grow by the adjustment.
	 */
	public DerivativeInfo(String symbol, String rootSymbol,
			Date expiration, long openInt, Date delivery, int contractSize,
			char callPutIndicator, Price minTickSize) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, 2 * LONG_SYMBOL_LENGTH_ADJUSTMENT);
		this.rootSymbol = rootSymbol;
		this.expiration = expiration;
		this.delivery = delivery;
		this.openInterest = openInt;
		this.contractSize = contractSize;
		this.symbol = symbol;
		this.callPutIndicator = callPutIndicator;
		this.minTickSize = minTickSize;
		// The root is checked first, with the default width of 12. The symbol is checked only when
		// checkLongFormat returns false for the root.
		if (!checkLongFormat(rootSymbol, 12)) checkLongFormat(symbol, 12); 
		// State 4 on every field marks values as held only in fields and written nowhere yet, so
		// the first writeBB and writeBytes encode all of them.
		setAllStates((byte) 4);
	}

	/**
	 * super.writeBB runs first for the inherited fields. Each field whose bit 1 is clear is then
	 * read through its getter, so a value not yet decoded is fetched before being written. Setting
	 * bit 1 afterwards makes later calls skip it.
	 */
	@Override
	protected void writeBB() {
		super.writeBB();
		if ((symbolState & 1) == 0) {
			// Each symbol widens by longSymbolLengthAdjustment. The root therefore shifts by one
			// adjustment and every later field by two. With an adjustment of 14, the root starts
			// at 27 and the expiration at 53.
			putString(getSymbol(), bb, SYMBOL_BBOFFSET, 12 + longSymbolLengthAdjustment);
			symbolState |= 1;
		}
		if ((rootState & 1) == 0) {
			putString(getRootSymbol(), bb, ROOT_BBOFFSET + longSymbolLengthAdjustment, 12 + longSymbolLengthAdjustment);
			rootState |= 1;
		}
		if ((expirationState & 1) == 0) {
			// In the binary form each date is 8 bytes; the text form stores it as yyyyMMdd.
			putDate(getExpiration(), bb, EXPIRATION_BBOFFSET + longSymbolLengthAdjustment*2);
			expirationState |= 1;
		}
		if ((openInterestState & 1) == 0) {
			putLong(getOpenInterest(), bb, OPEN_INT_BBOFFSET + longSymbolLengthAdjustment*2);
			openInterestState |= 1;
		}
		if ((deliveryState & 1) == 0) {
			putDate(getDelivery(), bb, DELIVERY_BBOFFSET + longSymbolLengthAdjustment*2);
			deliveryState |= 1;
		}
		if ((contractSizeState & 1) == 0) {
			putInt(getContractSize(), bb, CONTRACTSIZE_BBOFFSET + longSymbolLengthAdjustment*2);
			contractSizeState |= 1;
		}
		if ((callPutIndicatorState & 1) == 0) {
			putChar(getCallPutIndicator(), bb, CALLPUTINDICATOR_BBOFFSET + longSymbolLengthAdjustment*2);
			callPutIndicatorState |= 1;
		}
		if ((minTickSizeState & 1) == 0) {
			putPrice(getMinTickSize(), bb, MINTICKSIZE_BBOFFSET + longSymbolLengthAdjustment*2);
			minTickSizeState |= 1;
		}
	}

	/**
	 * Mirrors writeBB, using bit 2 and the text layout. Numbers are written at fixed widths of 15,
	 * 10 and 11. For example, with an adjustment of 14, open interest starts at offset + 37 + 28 =
	 * offset + 65.
	 */
	@Override
	protected void writeBytes() {
		super.writeBytes();
		if ((symbolState & 2) == 0) {
			putString(getSymbol(), bytes, offset + SYMBOL_OFFSET, 12 + longSymbolLengthAdjustment);
			symbolState |= 2;
		}
		if ((rootState & 2) == 0) {
			putString(getRootSymbol(), bytes, offset + ROOT_OFFSET + longSymbolLengthAdjustment, 12 + longSymbolLengthAdjustment);
			rootState |= 2;
		}
		if ((expirationState & 2) == 0) {
			putyyyyMMddDate(getExpiration(), bytes, offset + EXPIRATION_OFFSET + longSymbolLengthAdjustment*2);
			expirationState |= 2;
		}
		if ((openInterestState & 2) == 0) {
			putLong(getOpenInterest(), bytes, offset + OPEN_INT_OFFSET + longSymbolLengthAdjustment*2, 15);
			openInterestState |= 2;
		}
		if ((deliveryState & 2) == 0) {
			putyyyyMMddDate(getDelivery(), bytes, offset + DELIVERY_OFFSET + longSymbolLengthAdjustment*2);
			deliveryState |= 2;
		}
		if ((contractSizeState & 2) == 0) {
			putInt(getContractSize(), bytes, offset + CONTRACTSIZE_OFFSET + longSymbolLengthAdjustment*2, 10);
			contractSizeState |= 2;
		}
		if ((callPutIndicatorState & 2) == 0) {
			// Only the low 8 bits of the char are stored; the getter casts that byte back to char.
			bytes[offset + CALLPUTINDICATOR_OFFSET + longSymbolLengthAdjustment*2] = (byte) getCallPutIndicator();
			callPutIndicatorState |= 2;
		}
		if ((minTickSizeState & 2) == 0) {
			putPrice(getMinTickSize(), bytes, offset + MINTICKSIZE_OFFSET + longSymbolLengthAdjustment*2, 11);
			minTickSizeState |= 2;
		}
	}

	/**
	 * Decoding happens at most once. With bit 4 clear, the value is read from bb if bit 1 is set
	 * or isBBSet() is true, otherwise from bytes if bit 2 is set or bytesSet is true, otherwise
	 * the field is kept. Bit 4 is then set in every case, so later calls return the cached value.
	 * The other getters follow this pattern.
	 */
	public String getRootSymbol() {
		if ((rootState & 4) == 0) {
			if ((rootState & 1) > 0 || isBBSet()) rootSymbol = getString(bb, ROOT_BBOFFSET + longSymbolLengthAdjustment, 12 + longSymbolLengthAdjustment);
			else if ((rootState & 2) > 0 || bytesSet)
				rootSymbol = getString(bytes, offset + ROOT_OFFSET + longSymbolLengthAdjustment, 12 + longSymbolLengthAdjustment);
			rootState |= 4;
		}
		return rootSymbol;
	}

	/**
	 * A null other symbol counts as short. checkFormat gets the old value, the new value and the
	 * default width of 12, but only when the partner symbol is 12 characters or fewer.
	 */
	private void setShortLong(String newString, String oldString, String otherString) {
		boolean otherLong = otherString != null && otherString.length() > 12; // no format check when the other symbol is long
		if (!otherLong) checkFormat(oldString, newString, 12); // use default check
	}
	public void setRootSymbol(String rootSymbol) {
		// getRootSymbol runs before the field is replaced, so the old value is decoded from the
		// encoded form and not taken from the argument.
		setShortLong(rootSymbol, getRootSymbol(), getSymbol());
		this.rootSymbol = rootSymbol;
		// Assigning 4 clears bits 1 and 2 rather than OR-ing them. The encoded forms are rewritten
		// just below, and a later writeBB or writeBytes will write this field once more.
		rootState = 4;
		if (bb != null) putString(getRootSymbol(), bb, ROOT_BBOFFSET + longSymbolLengthAdjustment, 12 + longSymbolLengthAdjustment);
		if (bytes != null) putString(getRootSymbol(), bytes, offset + ROOT_OFFSET + longSymbolLengthAdjustment, 12 + longSymbolLengthAdjustment);
	}

	@Override
	public String getSymbol() {
		if ((symbolState & 4) == 0) {
			if ((symbolState & 1) > 0 || isBBSet()) symbol = getString(bb, SYMBOL_BBOFFSET, 12 + longSymbolLengthAdjustment);
			else if ((symbolState & 2) > 0 || bytesSet) symbol = getString(bytes, offset + SYMBOL_OFFSET,
					12 + longSymbolLengthAdjustment);
			symbolState |= 4;
		}
		return symbol;
	}
	public void setSymbol(String symbol) {
		// The new symbol is checked against the current root symbol, decoded if needed.
		setShortLong(symbol, getSymbol(), getRootSymbol());
		this.symbol = symbol;
		symbolState = 4;
		if (bb != null) putString(getSymbol(), bb, SYMBOL_BBOFFSET, 12 + longSymbolLengthAdjustment);
		if (bytes != null) putString(getSymbol(), bytes, offset + SYMBOL_OFFSET, 12 + longSymbolLengthAdjustment);
	}

	public Date getExpiration() {
		if ((expirationState & 4) == 0) {
			// Binary reads an 8-byte date; text parses the yyyyMMdd digits.
			if ((expirationState & 1) > 0 || isBBSet()) expiration = getDate(bb, EXPIRATION_BBOFFSET + longSymbolLengthAdjustment*2);
			else if ((expirationState & 2) > 0 || bytesSet)
				expiration = getyyyyMMddDate(bytes, offset + EXPIRATION_OFFSET + longSymbolLengthAdjustment*2);
			expirationState |= 4;
		}
		return expiration;
	}
	public void setExpiration(Date expiration) {
		this.expiration = expiration;
		expirationState = 4;
		if (bb != null) putDate(getExpiration(), bb, EXPIRATION_BBOFFSET + longSymbolLengthAdjustment*2);
		if (bytes != null) putyyyyMMddDate(getExpiration(), bytes, offset + EXPIRATION_OFFSET + longSymbolLengthAdjustment*2);
	}

	public Date getDelivery() {
		if ((deliveryState & 4) == 0) {
			if ((deliveryState & 1) > 0 || isBBSet()) delivery = getDate(bb, DELIVERY_BBOFFSET + longSymbolLengthAdjustment*2);
			else if ((deliveryState & 2) > 0 || bytesSet)
				delivery = getyyyyMMddDate(bytes, offset + DELIVERY_OFFSET + longSymbolLengthAdjustment*2);
			deliveryState |= 4;
		}
		return delivery;
	}
	public void setDelivery(Date delivery) {
		this.delivery = delivery;
		deliveryState = 4;
		if (bb != null) putDate(getDelivery(), bb, DELIVERY_BBOFFSET + longSymbolLengthAdjustment*2);
		if (bytes != null) putyyyyMMddDate(getDelivery(), bytes, offset + DELIVERY_OFFSET + longSymbolLengthAdjustment*2);
	}

	public long getOpenInterest() {
		if ((openInterestState & 4) == 0) {
			// Open interest is read with getNonNullableLong in both forms; the text field is 15
			// characters wide.
			if ((openInterestState & 1) > 0 || isBBSet()) openInterest = getNonNullableLong(bb, OPEN_INT_BBOFFSET + longSymbolLengthAdjustment*2);
			else if ((openInterestState & 2) > 0 || bytesSet)
				openInterest = getNonNullableLong(bytes, offset + OPEN_INT_OFFSET + longSymbolLengthAdjustment*2, 15);
			openInterestState |= 4;
		}
		return openInterest;
	}
	public void setOpenInterest(long openInterest) {
		this.openInterest = openInterest;
		openInterestState = 4;
		if (bb != null) putLong(getOpenInterest(), bb, OPEN_INT_BBOFFSET + longSymbolLengthAdjustment*2);
		if (bytes != null) putLong(getOpenInterest(), bytes, offset + OPEN_INT_OFFSET + longSymbolLengthAdjustment*2, 15);
	}

	public int getContractSize() {
		if ((contractSizeState & 4) == 0) {
			// Contract size is 4 bytes in binary and 10 characters in text.
			if ((contractSizeState & 1) > 0 || isBBSet()) contractSize = getInt(bb, CONTRACTSIZE_BBOFFSET + longSymbolLengthAdjustment*2);
			else if ((contractSizeState & 2) > 0 || bytesSet) contractSize = getInt(bytes, offset + CONTRACTSIZE_OFFSET + longSymbolLengthAdjustment*2, 10);
			contractSizeState |= 4;
		}
		return contractSize;
	}
	public void setContractSize(int contractSize) {
		this.contractSize = contractSize;
		contractSizeState = 4;
		if (bb != null) putInt(getContractSize(), bb, CONTRACTSIZE_BBOFFSET + longSymbolLengthAdjustment*2);
		if (bytes != null) putInt(getContractSize(), bytes, offset + CONTRACTSIZE_OFFSET + longSymbolLengthAdjustment*2, 10);
	}
	public char getCallPutIndicator() {
		if ((callPutIndicatorState & 4) == 0) {
			// The binary form goes through getChar; the text form is the single byte at the
			// indicator position.
			if ((callPutIndicatorState & 1) > 0 || isBBSet()) callPutIndicator = getChar(bb, CALLPUTINDICATOR_BBOFFSET + longSymbolLengthAdjustment*2);
			else if ((callPutIndicatorState & 2) > 0 || bytesSet)
				callPutIndicator = (char) bytes[offset + CALLPUTINDICATOR_OFFSET + longSymbolLengthAdjustment*2];
			callPutIndicatorState |= 4;
		}
		return callPutIndicator;
	}
	public void setCallPutIndicator(char callPutIndicator) {
		this.callPutIndicator = callPutIndicator;
		callPutIndicatorState = 4;
		if (bb != null) putChar(getCallPutIndicator(), bb, CALLPUTINDICATOR_BBOFFSET + longSymbolLengthAdjustment*2);
		if (bytes != null) bytes[offset + CALLPUTINDICATOR_OFFSET + longSymbolLengthAdjustment*2] = (byte) getCallPutIndicator();
	}
	public Price getMinTickSize() {
		if ((minTickSizeState & 4) == 0) {
			// The price is 5 bytes in binary and 11 characters in text.
			if ((minTickSizeState & 1) > 0 || isBBSet()) minTickSize = getPrice(bb, MINTICKSIZE_BBOFFSET + longSymbolLengthAdjustment*2);
			else if ((minTickSizeState & 2) > 0 || bytesSet)
				minTickSize = getPrice(bytes, offset + MINTICKSIZE_OFFSET + longSymbolLengthAdjustment*2, 11);
			minTickSizeState |= 4;
		}
		return minTickSize;
	}
	public void setMinTickSize(Price minTickSize) {
		this.minTickSize = minTickSize;
		minTickSizeState = 4;
		if (bb != null) putPrice(getMinTickSize(), bb, MINTICKSIZE_BBOFFSET + longSymbolLengthAdjustment*2);
		if (bytes != null) putPrice(getMinTickSize(), bytes, offset + MINTICKSIZE_OFFSET + longSymbolLengthAdjustment*2, 11);
	}
	/**
	 * Every field is fetched through its getter, so printing decodes and caches all of them.
	 */
	@Override
	public String toString() {
		return new StringBuffer().append(super.toString()).append(", ") //$NON-NLS-1$
				.append(getSymbol()).append(", ") //$NON-NLS-1$
				.append(getRootSymbol()).append(", ") //$NON-NLS-1$
				.append(getExpiration()).append(", ") //$NON-NLS-1$
				.append(getOpenInterest()).append(", ") //$NON-NLS-1$
				.append(getDelivery()).append(", ") //$NON-NLS-1$
				.append(getContractSize()).append(", ") //$NON-NLS-1$
				.append(getCallPutIndicator()).append(", ") //$NON-NLS-1$
				.append(getMinTickSize()).toString();
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public float getMovingAvgVolume12() {
		return movingAvgVolume12;
	}
	public void setMovingAvgVolume12(float movingAvgVolume12) {
		this.movingAvgVolume12 = movingAvgVolume12;
	}
	/**
	 * This goes through setOpenInterest, so both encoded forms receive the zero as well.
	 */
	public void resetPreMarket() {
		setOpenInterest(0);
	}

	@Override
	protected void setAllStates(byte state) {
		// The superclass states are set first, then all eight field states get the same value, as
		// with 4 from the value constructor.
		super.setAllStates(state);
		symbolState = state;
		rootState = state;
		expirationState = state;
		openInterestState = state;
		deliveryState = state;
		contractSizeState = state;
		callPutIndicatorState = state;
		minTickSizeState = state;
	}
	public int getRootLocateCode() {
		return rootLocateCode;
	}
	public void setRootLocateCode(int rootLocateCode) {
		this.rootLocateCode = rootLocateCode;
	}
	/**
	 * copy must be a DerivativeInfo because of the cast. The three transient values are copied
	 * directly, since no encoding carries them.
	 */
	@Override
	protected void copyTransients(GenericDataMessage copy) {
		super.copyTransients(copy);
		DerivativeInfo dic = (DerivativeInfo) copy;
		dic.rootLocateCode = rootLocateCode;
		dic.name = name;
		dic.movingAvgVolume12 = movingAvgVolume12;
	}
	/**
	 * Only rootLocateCode is cleared; name and movingAvgVolume12 keep their values.
	 */
	@Override
	protected void resetTransientFields() {
		super.resetTransientFields();
		rootLocateCode = 0;
	}
}
