/*
 * Carries an exchange code and a symbol as a purge-book message of type 18, converting between
 * those fields and two encodings: a byte array read from a given offset and a ByteBuffer read from
 * fixed positions. AbstractSymbolLocateMessage handles the common part of each form, and every
 * read or write override calls the superclass first before handling the 5-byte excode and a symbol
 * slot of 12 plus longSymbolLengthAdjustment bytes. The constructors that take values route the
 * symbol through setSymbol, so short or long format is chosen from the symbol's length.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.messaging.AbstractSymbolLocateMessage;

import java.nio.ByteBuffer;

/**
 * This class represents a PurgeBook message carrying an exchange code and a symbol.
 * 
 * <p>
 * In the byte[] form the excode (5 bytes) starts at offset + 5 and the symbol
 * (12 bytes, more in long format) at offset + 10. In the direct ByteBuffer form
 * the excode starts at 1 and the symbol at 6.
 * </p>
 * 
 */
public class PurgeBook extends AbstractSymbolLocateMessage {

	public static final byte[] MSG_NAME = "BkPrg".getBytes();
	public static final int MSG_TYPE = 18;
	private byte[] excode;
	private byte[] symbol;

	// Direct ByteBuffer
	private static final int EXCODE_BBOFFSET = 1;
	private static final int SYMBOL_BBOFFSET = 6;

	/**
	 * 18 is where the short symbol slot ends in the buffer form: symbol offset 6 plus 12 bytes.
	 */
	public static final byte BB_LENGTH = 18;

	// byte[]/ByteBuff
	private static final int EXCODE_OFFSET = 5;
	private static final int SYMBOL_OFFSET = EXCODE_OFFSET + 5;

	/**
	 * 22 is the same end point for the byte[] form: symbol offset 10 plus 12 bytes.
	 */
	public static final short STR_LENGTH = 22;

	public PurgeBook() {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	public PurgeBook(String excode, String symbol) {
		// Delegates to the byte-array constructor, so the symbol still passes through setSymbol
		// and picks its format.
		this(getBytesFast(excode), getBytesFast(symbol));
	}

	public PurgeBook(byte[] excode, byte[] symbol) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, LONG_SYMBOL_LENGTH_ADJUSTMENT);
		setExcode(excode);
		setSymbol(symbol);
	}

	/**
	 * Passes copy as true to the superclass; the two-argument form lets the caller choose.
	 */
	public PurgeBook(ByteBuffer buffy) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, true, LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	public PurgeBook(ByteBuffer buffy, boolean copy) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, copy, LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	public PurgeBook(byte[] bytes, int offset, boolean copy) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, offset, copy, LONG_SYMBOL_LENGTH_ADJUSTMENT);
	}

	@Override
	public void putBytes() {
		super.putBytes();
		this.excode = getStringBytes(bytes, offset + EXCODE_OFFSET, 5);
		// The superclass call runs first, then the symbol is read with a width of 12 plus
		// longSymbolLengthAdjustment.
		this.symbol = getStringBytes(bytes, offset + SYMBOL_OFFSET, 12 + longSymbolLengthAdjustment);
	}

	@Override
	public void writeBytes() {
		super.writeBytes();
		putString(excode, bytes, offset + EXCODE_OFFSET, 5);
		putString(symbol, bytes, offset + SYMBOL_OFFSET, 12 + longSymbolLengthAdjustment);
	}

	@Override
	public void putBB() {
		super.putBB();
		this.excode = getStringBytes(bb, EXCODE_BBOFFSET, 5);
		this.symbol = getStringBytes(bb, SYMBOL_BBOFFSET, 12 + longSymbolLengthAdjustment);
	}

	@Override
	protected void writeBB() {
		super.writeBB();
		bb.position(EXCODE_BBOFFSET);
		putString(excode, bb, EXCODE_BBOFFSET, 5);
		putString(symbol, bb, SYMBOL_BBOFFSET, 12 + longSymbolLengthAdjustment);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString() + ", ");
		sb.append(getExcode()).append(", ");
		sb.append(getSymbol());
		return sb.toString();
	}

	public String getExcode() {
		return toString(excode);
	}

	/**
	 * Returns the stored array itself, so changes to it alter this message.
	 */
	public byte[] getExcodeBytes() {
		return excode;
	}

	public void setExcode(String excode) {
		this.excode = getBytesFast(excode);
	}

	/**
	 * Unlike setSymbol, no format choice follows, since the excode always occupies 5 bytes.
	 */
	public void setExcode(byte[] excode) {
		this.excode = excode;
	}

	@Override
	public String getSymbol() {
		return toString(symbol);
	}

	public void setSymbol(String symbol) {
		setSymbol(getBytesFast(symbol));
	}

	public void setSymbol(byte[] symbol) {
		this.symbol = symbol;
		// A symbol longer than 12 bytes, say 14, switches to long format; a null symbol or one of
		// up to 12 bytes uses short format.
		if (symbol != null && symbol.length > 12) {
			setLongFormat();
		} else {
			setShortFormat();
		}
	}
}
