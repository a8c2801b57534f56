/*
 * Carries reference data for one instrument and converts it to and from a fixed 46-byte buffer.
 * encode writes the type byte at position 0, then writes each field at its offset constant through
 * QmciWireformat, and decode reads the same offsets back into a new instance. getBytes builds that
 * buffer on its first call and keeps it in a volatile field, so later calls return the same
 * buffer. The locate code exists only in memory: it has no offset, encode never writes it, and
 * decode always sets it to null.
 */
package com.selvevia.streamer.messages.qmci;

import com.selvevia.datacache.data.InstrumentType;

import java.nio.ByteBuffer;

public class SymbolInfo extends QmciMessage
{

	/**
	 * Written as the single byte at position 0, and since 100 fits in a signed byte, the cast in
	 * encode keeps its value.
	 */
	public static final int MSG_TYPE = 100;

	private String symbol;
	/**
	 * Has no wire slot, so a value here survives duplicate but is lost in an encode and decode
	 * round trip.
	 */
	private final Integer locatecode;
	private final String excode;
	private final InstrumentType instrumenttype;
	private final String currencyid;
	private byte haltStatus;
	private byte haltIndicator;
	private Character regSHOStatus;
	private final Boolean pqe;
	private final Boolean caveatEmptor;
	private final Integer boardLotSize;

	/**
	 * Built once, so a symbol set with setSymbol after the first getBytes call never reaches the
	 * cached bytes.
	 */
	private volatile ByteBuffer bb;

	/**
	 * The gaps between offsets fix each slot's width: symbol 26 bytes, excode 5, instrument type 2
	 * and currency 3. Halt status, halt indicator, regSHOStatus, pqe and caveat emptor take one
	 * byte each, and board lot size takes 4 bytes ending at 46.
	 */
	private static final int SYMBOL_OFFSET = 1;
	private static final int EXCODE_OFFSET = 27;
	private static final int INSTRUMENTTYPE_OFFSET = 32;
	private static final int CURRENCYID_OFFSET = 34;
	private static final int HALTSTATUS_OFFSET = 37;
	private static final int HALTINDICATOR_OFFSET = 38;
	private static final int REGSHOSTATUS_OFFSET = 39;
	private static final int PQE_OFFSET = 40;
	private static final int CAVEATEMPTOR_OFFSET = 41;
	private static final int BOARDLOTSIZE_OFFSET = 42;
	private static final int LENGTH_BYTES = 46;

	public SymbolInfo(String symbol, Integer locatecode, String excode, InstrumentType instrumenttype, String currencyid, byte haltStatus, byte haltIndicator, Character regSHOStatus, Boolean pqe, Boolean caveatEmptor, Integer boardLotSize)
	{
		this.symbol = symbol;
		this.locatecode = locatecode;
		this.excode = excode;
		this.instrumenttype = instrumenttype;
		this.currencyid = currencyid;
		this.haltStatus = haltStatus;
		this.haltIndicator = haltIndicator;
		this.regSHOStatus = regSHOStatus;
		this.pqe = pqe;
		this.caveatEmptor = caveatEmptor;
		this.boardLotSize = boardLotSize;
	}

	/**
	 * @return the messageType
	 */
	@Override
	public int getMessageType()
	{
		return MSG_TYPE;
	}

	public void setSymbol(String symbol)
	{
		this.symbol = symbol;
	}

	public String getSymbol()
	{
		return symbol;
	}

	public Integer getLocateCode()
	{
		return locatecode;
	}

	public String getExcode()
	{
		return excode;
	}

	public InstrumentType getInstrumentType()
	{
		return instrumenttype;
	}

	public String getCurrencyId()
	{
		return currencyid;
	}

	public byte getHaltStatus()
	{
		return haltStatus;
	}

	public byte getHaltIndicator()
	{
		return haltIndicator;
	}

	public char getHaltIndicatorChar()
	{
		if (haltIndicator == -1)
			return 0;

		return (char)haltIndicator;
	}

	public Character getRegSHOStatus()
	{
		return regSHOStatus;
	}

	public Boolean getPqe()
	{
		return pqe;
	}

	public Boolean getCaveatEmptor()
	{
		return caveatEmptor;
	}

	public Integer getBoardLotSize()
	{
		return boardLotSize;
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

	/**
	 * pqe and caveatEmptor are unboxed to choose 1 or 0, so both must be non-null or a
	 * NullPointerException is thrown.
	 */
	public static ByteBuffer encode(SymbolInfo msg)
	{
		// Sized at exactly LENGTH_BYTES and set to the shared QmciWireformat byte order, so
		// multi-byte fields such as the board lot size come out in the order decode reads them.
		ByteBuffer bb = ByteBuffer.allocate(LENGTH_BYTES).order(QmciWireformat.BYTE_ORDER);

		bb.put((byte)MSG_TYPE);

		// symbol
		QmciWireformat.putString(bb, msg.symbol, SYMBOL_OFFSET, QmciWireformat.SYMBOL_LENGTH_BYTES);

		// excode
		QmciWireformat.putString(bb, msg.excode, EXCODE_OFFSET, QmciWireformat.EXCODE_LENGTH_BYTES);

		// instrumenttype
		QmciWireformat.putInstrumentType(bb, msg.instrumenttype, INSTRUMENTTYPE_OFFSET);

		// currencyid
		QmciWireformat.putString(bb, msg.currencyid, CURRENCYID_OFFSET, QmciWireformat.CURRENCYID_LENGTH_BYTES);

		// haltStatus
		QmciWireformat.putByte(bb, msg.haltStatus, HALTSTATUS_OFFSET);

		// haltIndicator
		QmciWireformat.putByte(bb, msg.haltIndicator, HALTINDICATOR_OFFSET);

		// regSHOStatus
		QmciWireformat.putCharacter(bb, msg.regSHOStatus, REGSHOSTATUS_OFFSET);

		// pqe
		QmciWireformat.putByte(bb, (byte)(msg.pqe ? 1 : 0), PQE_OFFSET);

		// CaveatEmptor
		QmciWireformat.putByte(bb, (byte)(msg.caveatEmptor ? 1 : 0), CAVEATEMPTOR_OFFSET);

		// BoardLotSize
		QmciWireformat.putInt(bb, msg.boardLotSize, BOARDLOTSIZE_OFFSET);

		return bb;
	}

	public static SymbolInfo decode(ByteBuffer bb)
	{
		// Both booleans are read back as byte > 0, and encode writes only 1 or 0. Because Java
		// bytes are signed, a foreign byte of 0x80 (-128) would decode as false.
		return new SymbolInfo(
				QmciWireformat.getString(bb, SYMBOL_OFFSET, QmciWireformat.SYMBOL_LENGTH_BYTES), //final String symbol,
				null, //final Integer locatecode,
				QmciWireformat.getString(bb, EXCODE_OFFSET, QmciWireformat.EXCODE_LENGTH_BYTES), //final String excode,
				QmciWireformat.getInstrumentType(bb, INSTRUMENTTYPE_OFFSET), //final InstrumentType instrumenttype,
				QmciWireformat.getString(bb, CURRENCYID_OFFSET, QmciWireformat.CURRENCYID_LENGTH_BYTES), //final String currencyid,
				QmciWireformat.getByte(bb, HALTSTATUS_OFFSET), //final byte haltStatus
				QmciWireformat.getByte(bb, HALTINDICATOR_OFFSET), //final byte haltIndicator
				QmciWireformat.getCharacter(bb, REGSHOSTATUS_OFFSET), //final Character regSHOStatus
				(QmciWireformat.getByte(bb, PQE_OFFSET) > 0), //final Boolean pqe
				(QmciWireformat.getByte(bb, CAVEATEMPTOR_OFFSET) > 0), //final Boolean CaveatEmptor
				QmciWireformat.getInteger(bb, BOARDLOTSIZE_OFFSET) //final Integer BoardLotSize
		);
	}


	/**
	 * @return a new complete clone of this message
	 */
	public SymbolInfo duplicate()
	{
		// Shares the field references with the original but not the cached buffer, so the copy
		// encodes its own bytes on its first getBytes call.
		return new SymbolInfo(symbol, locatecode, excode, instrumenttype, currencyid, haltStatus, haltIndicator, regSHOStatus, pqe, caveatEmptor, boardLotSize);
	}
}
