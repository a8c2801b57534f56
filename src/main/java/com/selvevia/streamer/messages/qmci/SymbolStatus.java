/*
 * Carries one symbol's halt and regSHOStatus state, a closing calculated price, two
 * epoch-millisecond times and a note, and converts them to and from a fixed 101-byte buffer.
 * encode writes the type byte at position 0 and each field at its offset constant through
 * QmciWireformat, and decode reads those offsets back into a new instance. getBytes encodes on its
 * first call and caches the result, and the Date getters likewise convert and cache on first use.
 * Through SymbolLocateable the locate code can be set after construction, but it is never encoded.
 */
package com.selvevia.streamer.messages.qmci;

import com.selvevia.datacache.data.Price;
import com.selvevia.streamer.messages.SymbolLocateable;

import java.nio.ByteBuffer;
import java.util.Date;

public class SymbolStatus extends QmciMessage implements SymbolLocateable
{

	public static final int MSG_TYPE = 101;

	private String symbol;
	private final byte haltStatus;
	private final byte haltIndicator;
	private final Character regSHOStatus;
	/**
	 * Not final so SymbolLocateable callers can fill it in later, and since it has no offset,
	 * changing it never alters the encoded bytes.
	 */
	private Integer locatecode;
	private Price closingCalculatedPrice;
	private Long effectiveTime;
	private Long openingTime;
	private String note;

	/**
	 * Derived lazily from the long times and marked transient, so Java serialization skips them
	 * and the getters rebuild them from the longs.
	 */
	private transient Date effectiveTimeDate;
	private transient Date openingTimeDate;

	/**
	 * Built once, so a symbol changed through setSymbol after the first getBytes call never
	 * reaches the cached bytes.
	 */
	private volatile ByteBuffer bb;

	/**
	 * The gaps between offsets fix each slot's width: symbol 26 bytes, then three single bytes,
	 * price 5, effectiveTime 8, openingTime 8 and note 50, ending at 101.
	 */
	private static final int SYMBOL_OFFSET = 1;
	private static final int HALTSTATUS_OFFSET = 27;
	private static final int HALTINDICATOR_OFFSET = 28;
	private static final int REGSHOSTATUS_OFFSET = 29;
	private static final int CLOSINGCALCULATEDPRICE_OFFSET = 30;
	private static final int EFFECTIVETIME_OFFSET = 35;
	private static final int OPENINGTIME_OFFSET = 43;
	private static final int NOTE_OFFSET = 51;
	private static final int LENGTH_BYTES = 101;

	public SymbolStatus(String symbol, Integer locatecode, byte haltStatus, byte haltIndicator, Character regSHOStatus, Price closingCalculatedPrice, Long effectiveTime, Long openingTime, String note)
	{
		this.symbol = symbol;
		this.locatecode = locatecode;
		this.haltStatus = haltStatus;
		this.haltIndicator = haltIndicator;
		this.regSHOStatus = regSHOStatus;
		this.closingCalculatedPrice = closingCalculatedPrice;
		this.effectiveTime = effectiveTime;
		this.openingTime = openingTime;
		this.note = note;
	}

	/**
	 * @return the messageType
	 */
	@Override
	public int getMessageType()
	{
		return MSG_TYPE;
	}

	@Override
	public String getSymbol()
	{
		return symbol;
	}

	public void setSymbol(String symbol)
	{
		this.symbol = symbol;
	}

	@Override
	public void setLocateCode(Integer locateCode)
	{
		this.locatecode = locateCode;
	}

	public Integer getLocateCode()
	{
		return locatecode;
	}

	public byte getHaltIndicator()
	{
		return haltIndicator;
	}

	public Price getClosingCalculatedPrice()
	{
		return closingCalculatedPrice;
	}

	public Long getLongEffectiveTime()
	{
		return effectiveTime;
	}

	public Date getEffectiveTime()
	{
		// A null effectiveTime leaves the result null; otherwise the long is read as milliseconds
		// since the epoch, and the Date is kept for later calls.
		if (effectiveTimeDate == null && getLongEffectiveTime() != null)
			effectiveTimeDate = new Date(effectiveTime.longValue());

		return effectiveTimeDate;
	}

	public Long getLongOpeningTime()
	{
		return openingTime;
	}

	public Date getOpeningTime()
	{
		// Long.MIN_VALUE is treated like null here, so that stored value yields null instead of a
		// Date far in the past, whereas getEffectiveTime has no such check.
		if (openingTimeDate == null && getLongOpeningTime() != null && getLongOpeningTime() != Long.MIN_VALUE)
			openingTimeDate = new Date(openingTime.longValue());

		return openingTimeDate;
	}

	public String getNote()
	{
		return note;
	}

	public char getHaltIndicatorChar()
	{
		if (haltIndicator == -1)
			return 0;

		return (char)haltIndicator;
	}

	public byte getHaltStatus()
	{
		return haltStatus;
	}

	public Character getRegSHOStatus()
	{
		return regSHOStatus;
	}

	@Override
	public ByteBuffer getBytes()
	{
		if (bb == null)
		{
			// Resets the position to 0 so readers start at the type byte, before another thread
			// can see the buffer.
			bb = encode(this).rewind();
		}
		return bb;
	}

	@Override
	public int getBytesLength()
	{
		return LENGTH_BYTES;
	}

	public static ByteBuffer encode(SymbolStatus msg)
	{
		// Sized at LENGTH_BYTES and set to QmciWireformat's byte order, so the price and both
		// 8-byte times come out in the order decode reads them.
		ByteBuffer bb = ByteBuffer.allocate(LENGTH_BYTES).order(QmciWireformat.BYTE_ORDER);

		bb.put((byte)MSG_TYPE);

		// symbol
		QmciWireformat.putString(bb, msg.symbol, SYMBOL_OFFSET, QmciWireformat.SYMBOL_LENGTH_BYTES);

		// haltStatus
		QmciWireformat.putByte(bb, msg.haltStatus, HALTSTATUS_OFFSET);

		// haltIndicator
		QmciWireformat.putByte(bb, msg.haltIndicator, HALTINDICATOR_OFFSET);

		// regSHOStatus
		QmciWireformat.putCharacter(bb, msg.regSHOStatus, REGSHOSTATUS_OFFSET);

		// closingCalculatedPrice
		QmciWireformat.putPrice(bb, msg.closingCalculatedPrice, CLOSINGCALCULATEDPRICE_OFFSET);

		// effectiveTime
		QmciWireformat.putLong(bb, msg.effectiveTime, EFFECTIVETIME_OFFSET);

		// openingTime
		QmciWireformat.putLong(bb, msg.openingTime, OPENINGTIME_OFFSET);

		// note
		QmciWireformat.putString(bb, msg.note, NOTE_OFFSET, QmciWireformat.NOTE_LENGTH_BYTES);

		return bb;
	}

	public static SymbolStatus decode(ByteBuffer bb)
	{
		// locatecode is null in every decoded message, so callers that need it must set it through
		// setLocateCode.
		return new SymbolStatus(
				QmciWireformat.getString(bb, SYMBOL_OFFSET, QmciWireformat.SYMBOL_LENGTH_BYTES), //final String symbol,
				null, //final Integer locatecode,
				QmciWireformat.getByte(bb, HALTSTATUS_OFFSET), //final byte haltStatus
				QmciWireformat.getByte(bb, HALTINDICATOR_OFFSET), //final byte haltIndicator
				QmciWireformat.getCharacter(bb, REGSHOSTATUS_OFFSET), //regSHOStatus
				QmciWireformat.getPrice(bb, CLOSINGCALCULATEDPRICE_OFFSET), //closingCalculatedPrice
				QmciWireformat.getLong(bb, EFFECTIVETIME_OFFSET), //effectiveTime
				QmciWireformat.getLong(bb, OPENINGTIME_OFFSET), //openingTime
				QmciWireformat.getString(bb, NOTE_OFFSET, QmciWireformat.NOTE_LENGTH_BYTES) //note
		);
	}


	/**
	 * @return a new complete clone of this message
	 */
	public SymbolStatus duplicate()
	{
		// Copies field references but not the cached buffer or the cached Dates, so the copy
		// encodes and converts on its own first calls.
		return new SymbolStatus(symbol, locatecode, haltStatus, haltIndicator, regSHOStatus, closingCalculatedPrice, effectiveTime, openingTime, note);
	}
}
