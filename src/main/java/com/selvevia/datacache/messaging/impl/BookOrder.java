/*
 * Encodes and decodes one order message that can be held in three forms at once: decoded Java
 * fields, a fixed-width binary ByteBuffer (bb) and a fixed-width text byte array (bytes), each
 * with its own offset table. Every field has a state int whose bits record which forms hold it: 1
 * for bb, 2 for the text bytes and 4 for the decoded field. Getters decode on first use, from bb
 * first and otherwise from the text, then set bit 4. Setters store the value, reset the state to 4
 * and write through to whichever forms exist; writeBB and writeBytes later fill only the fields
 * whose bit is clear. Equality, hashing, the conflation key and the last step of the sort order
 * all rest on the order reference built from exchange code, symbol, MMID and order ID.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.MarketDepthItem;
import com.selvevia.datacache.data.OrderSide;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.messaging.GenericDataMessage;
import com.selvevia.datacache.messaging.OrderKeyMessage;
import com.selvevia.datacache.messaging.SymbolInfoKeyMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

/**
 * Comparable orders sort by side, then by whole second of timestamp, then by order reference;
 * equals looks only at the order reference, so two orders with equal references always compare as
 * equal here too.
 */
public class BookOrder extends SymbolInfoKeyMessage implements MarketDepthItem, Comparable<BookOrder> {
	/**
	 * The hash code also mixes in this name, so it is part of every BookOrder hash.
	 */
	public static final byte[] MSG_NAME = "Order".getBytes();
	public static final int MSG_TYPE = 6;

	/**
	 * Decoded values are meaningful only while bit 4 of the matching state field is set; until
	 * then they may be stale or unset and must be read through the getters.
	 */
	private byte[] marketMakerID;
	private byte[] orderID;
	private OrderSide orderSide;
	private Price price;
	private int size;
	private boolean display;
	/**
	 * Long.MIN_VALUE marks a missing last-update time, both here and in getLastUpdate,
	 * setLastUpdate(Date) and the field constructor.
	 */
	private long lastUpdate;
	private int flags;
	private ORDERCHANGE_TYPE orderChangeType;

	/**
	 * Per-field bit sets: bit 1 means bb holds the value, bit 2 means the text bytes hold it, bit
	 * 4 means the Java field holds it; dateStampState guards only the text date stamp that
	 * getLongTimestamp adds onto the timestamp.
	 */
	private int mmidState;
	private int orderIDState;
	private int orderSideState;
	private int priceState;
	private int sizeState;
	private int displayState;
	private int lastUpdateState;
	private int flagsState;
	private int dateStampState;
	private int orderTypeState;

	//Start Mask Info for flags
	public static final int LOTSOF_MASK = 1;
	/**
	 * Each mask is a distinct power of two, so flags combine with OR and are tested with AND; for
	 * example ALLORNONE_MASK | CASHSETTLEMENT_MASK is 18.
	 */
	public static final int ALLORNONE_MASK = 2;
	public static final int MINIMUMFILLVOLUME_MASK = 4;
	public static final int NONRESIDENT_MASK = 8;
	public static final int CASHSETTLEMENT_MASK = 16;
	public static final int CASHTODAYSETTLEMENT_MASK = 32;
	public static final int DELAYEDDATESETTLEMENT_MASK = 64;
	public static final int DERIVATIVERELATEDSETTLEMENT_MASK = 128;
	public static final int NONNETSETTLEMENT_MASK = 256;
	public static final int MARKETORDER_MASK = 512;
	public static final int FIRMQUOTE_MASK = 1024;
	public static final int FUTURESETTLEMENT_MASK = 2048;
	public static final int NEXTDAYSETTLEMENT_MASK = 4096;
	//End Mask Info for flags

	//Start Byte Offsets
	private static final int ORDERID_OFFSET = 36;
	/**
	 * Text layout offsets, each the previous offset plus that field's width (the trailing
	 * numbers): order ID 36 (21 wide), price 57 (11), size 68 (10), side 78, display 79, nine Y/N
	 * flag columns 80 to 88, MMID 89 (4), last update 93 (17), date stamp 110 (8), change type
	 * 118, giving STR_LENGTH 119. Only nine of the thirteen flag masks have a text column.
	 */
	private static final int PRICE_OFFSET = ORDERID_OFFSET + 21;
	private static final int SIZE_OFFSET = PRICE_OFFSET + 11;
	private static final int SIDE_OFFSET = SIZE_OFFSET + 10; //1
	private static final int DISPLAY_OFFSET = SIDE_OFFSET + 1; //1
	private static final int ALLORNONE_OFFSET = DISPLAY_OFFSET + 1; //1
	private static final int LOTSOF_OFFSET = ALLORNONE_OFFSET + 1; //1
	private static final int MINIMUMFILLVOLUME_OFFSET = LOTSOF_OFFSET + 1; //1
	private static final int NONRESIDENT_OFFSET = MINIMUMFILLVOLUME_OFFSET + 1; //1
	private static final int CASHSETTLEMENT_OFFSET = NONRESIDENT_OFFSET + 1; //1
	private static final int CASHTODAYSETTLEMENT_OFFSET = CASHSETTLEMENT_OFFSET + 1; //1
	private static final int DELAYEDDATESETTLEMENT_OFFSET = CASHTODAYSETTLEMENT_OFFSET + 1; //1
	private static final int DERIVATIVERELATEDSETTLEMENT_OFFSET = DELAYEDDATESETTLEMENT_OFFSET + 1; //1
	private static final int NONNETSETTLEMENT_OFFSET = DERIVATIVERELATEDSETTLEMENT_OFFSET + 1;//1
	private static final int MMID_OFFSET = NONNETSETTLEMENT_OFFSET + 1;//4
	private static final int LASTUPDATE_OFFSET = MMID_OFFSET + 4;//17
	private static final int DATESTAMP_OFFSET = LASTUPDATE_OFFSET + 17;//8
	private static final int ORDERTYPE_OFFSET = DATESTAMP_OFFSET + 8;//1
	public static final short STR_LENGTH = (short)(ORDERTYPE_OFFSET + 1);
	//End Byte Offsets

	private static final int MMID_BBOFFSET = 30;
	/**
	 * Binary layout offsets: MMID 30 (4 bytes), order ID 34 (21), side 55 (1), price 56 (5), size
	 * 61 (int), display 65 (1), last update 66 (long), flags 74 (int), change type 78 (1), so
	 * BB_LENGTH is 79. MMID comes before the order ID here, so its bb offset never adds
	 * longOrderIdLengthAdjustment, while in the text layout it follows the order ID and does.
	 */
	private static final int ORDERID_BBOFFSET = MMID_BBOFFSET + 4;
	private static final int SIDE_BBOFFSET = ORDERID_BBOFFSET + 21;
	private static final int PRICE_BBOFFSET = SIDE_BBOFFSET + 1;
	private static final int SIZE_BBOFFSET = PRICE_BBOFFSET + 5;
	private static final int DISPLAY_BBOFFSET = SIZE_BBOFFSET + 4;
	private static final int LASTUPDATE_BBOFFSET = DISPLAY_BBOFFSET + 1;
	private static final int FLAGS_BBOFFSET = LASTUPDATE_BBOFFSET + 8;
	private static final int ORDERTYPE_BBOFFSET = FLAGS_BBOFFSET + 4;
	public static final int BB_LENGTH = ORDERTYPE_BBOFFSET + 1;

	/**
	 * Each change kind is stored as a one-character code in both the binary and the text layouts.
	 */
	public enum ORDERCHANGE_TYPE {
		ADD('A'), MODIFY('M'), CANCEL('C'), EXECUTE('E'), DELETE('D'), UNKNOWN('U'), PREMODIFY('P');

		public final char code;

		ORDERCHANGE_TYPE(char code) {
			this.code = code;
		}

		/**
		 * Overloads the built-in valueOf(String) to map a stored code back to a constant by
		 * scanning values(); any code not listed, such as 'X', throws IllegalArgumentException, so
		 * decoding a bad change-type byte fails in getOrderChangeType.
		 */
		public static ORDERCHANGE_TYPE valueOf(char code) {
			for (ORDERCHANGE_TYPE v : values()) {
				if (v.code == code) {
					return v;
				}
			}
			throw new IllegalArgumentException("invalid order change type code '" + code + "'");
		}
	}

	/**
	 * Every message for the same order reference gets an equal key, whatever its side, price or
	 * size.
	 */
	@Override
	public ConflationKey getConflationKey() {
		return new ConflationKey(BookOrder.class, getOrderReference());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final BookOrder orderMessage = (BookOrder) o;

		// Only the order reference is compared, so two messages for the same order with different
		// prices or sizes are equal.
		return getOrderReference().equals(orderMessage.getOrderReference());
	}

	@Override
	public int hashCode() {
		// Consistent with equals because both depend only on the order reference; MSG_NAME adds a
		// constant term.
		return Arrays.hashCode(MSG_NAME) * 31 + getOrderReference().hashCode();
	}

	@Override
	public boolean isConflatable() {
		return true;
	}

	/**
	 * Every constructor passes this type's message number, name and both record lengths to the
	 * superclass, which owns the bb and bytes storage.
	 */
	public BookOrder() {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, LONG_ORDERID_LENGTH_ADJUSTMENT);
	}

	public BookOrder(ByteBuffer buffy)  {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, LONG_ORDERID_LENGTH_ADJUSTMENT);
	}

	public BookOrder(ByteBuffer buffy, boolean copy) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, copy, LONG_ORDERID_LENGTH_ADJUSTMENT);
	}

	@SuppressWarnings("UnusedDeclaration")
	public BookOrder(byte[] bytes, int offset, boolean copy) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, offset, copy, LONG_ORDERID_LENGTH_ADJUSTMENT);
	}

        @Override
	protected void resetTransientFields() {
		super.resetTransientFields();
		orderReference = null;
		mmidString = null;
		orderIDString = null;
	}

        @Override
	protected void copyTransients(GenericDataMessage copy) {
		super.copyTransients(copy);
		BookOrder bo = (BookOrder)copy;
		bo.orderReference = orderReference;
		bo.mmidString = mmidString;
		bo.orderIDString = orderIDString;
	}

	@Override
	protected void writeBB() {
		super.writeBB();
		if((mmidState & 1) == 0) {
			putString(getMarketMakerID(), bb, MMID_BBOFFSET + longSymbolLengthAdjustment, 4);
			mmidState|=1;
		}
		if((orderIDState & 1) == 0) {
			putString(getOrderID(), bb, ORDERID_BBOFFSET + longSymbolLengthAdjustment, 21 + longOrderIdLengthAdjustment);
			orderIDState|=1;
		}
		if((orderSideState & 1) == 0) {
			putChar(getOrderSide().charValue(), bb, SIDE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			orderSideState|=1;
		}
		if((priceState & 1) == 0) {
			putPrice(getPrice(), bb, PRICE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			priceState|=1;
		}
		if((sizeState & 1) == 0) {
			putInt(getSize(), bb, SIZE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			sizeState|=1;
		}
		if((displayState & 1) == 0) {
			putByte((byte)(isDisplay() ? 1 : 0), bb, DISPLAY_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			displayState|=1;
		}
		if((lastUpdateState & 1) == 0) {
			putLong(getLongLastUpdate(), bb, LASTUPDATE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			lastUpdateState|=1;
		}
		if((flagsState & 1) == 0) {
			putInt(getFlags(), bb, FLAGS_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			flagsState|=1;
		}
		if((orderTypeState & 1) == 0) {
			putChar(getOrderChangeType().code, bb, ORDERTYPE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			orderTypeState|=1;
		}
	}

	/**
	 * Converts each string with getBytesFast and delegates to the byte-array constructor below.
	 */
	public BookOrder(String excode, String currencyID, Long timestamp, InstrumentType instrumentType, String symbol, String marketMakerID, String orderID, OrderSide orderSide, Price price, int size, boolean display, int flags, Long lastUpdate) {
		this(getBytesFast(excode), getBytesFast(currencyID), timestamp, instrumentType, getBytesFast(symbol), getBytesFast(marketMakerID), getBytesFast(orderID), orderSide, price, size, display, flags, lastUpdate);
	}
        /**
         * Builds a message from values alone; no bb or text form exists until writeBB or
         * writeBytes fills one.
         */
        public BookOrder(byte[] excode, byte[] currencyID, Long timestamp, InstrumentType instrumentType, byte[] symbol, byte[] marketMakerID, byte[] orderID, OrderSide orderSide, Price price, int size, boolean display, int flags, Long lastUpdate) {
		super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, excode, currencyID, timestamp, instrumentType, symbol, LONG_ORDERID_LENGTH_ADJUSTMENT);
		this.marketMakerID = marketMakerID;
		this.orderID = orderID; 
		this.orderSide = orderSide;
		this.price = price;
		this.size = size;
		this.display = display;
		// A null lastUpdate becomes the Long.MIN_VALUE sentinel so the primitive field can still
		// mean "no time".
		this.lastUpdate = lastUpdate != null ? lastUpdate : Long.MIN_VALUE;
		this.flags = flags;
		// New orders built from values start as ADD changes; setOrderChangeType can change that.
		orderChangeType = ORDERCHANGE_TYPE.ADD;
                checkLongFormat(orderID, 21);

		// Bits 1 and 2 are left clear, so the first writeBB or writeBytes writes every field.
		setAllStates((byte)4); //all values are held in the fields

	}

	/**
	 * Returns a <code>String</code> object representing this
	 * object's value.
	 *
	 * @return a string representation of this object suitable
	 * for debugging.
	 */
        @Override
	public String toString() {
		// Flags print as thirteen Y/N characters in a fixed order, all-or-none first and firm
		// quote last; flags of 2 (all-or-none only) print as YNNNNNNNNNNNN.
		StringBuilder sb = new StringBuilder();

		sb.append(super.toString()).append(", ");

		sb.append(getMarketMakerID()).append(", ");
		sb.append(getOrderID()).append(", ");
		sb.append(getOrderSide()).append(", ");
		sb.append(getSize()).append(", ");
		sb.append(getPrice()).append(", ");
		sb.append(isDisplay()).append(", ");
		sb.append(isAllOrNone() ? 'Y' : 'N').append(isLotsOf() ? 'Y' : 'N').append(isMinimumFillVolume() ? 'Y' : 'N').append(isNonResident() ? 'Y' : 'N').append(isCashSettlement() ? 'Y' : 'N').append(isCashTodaySettlement() ? 'Y' : 'N').append(isDelayedDataSettlement() ? 'Y' : 'N').append(isDerivativeRelatedSettlement() ? 'Y' : 'N').append(isNonNetSettlement() ? 'Y' : 'N').append(isFutureSettlement() ? 'Y' : 'N').append(isNextDaySettlement() ? 'Y' : 'N').append(isMarketOrder() ? 'Y' : 'N').append(isFirmQuote() ? 'Y' : 'N').append(", ");
		sb.append(getFormattedTimestamp(getLongLastUpdate())).append(", ");
		sb.append(getOrderReference()).append(", ");
		sb.append(getOrderChangeType());

		return sb.toString();
	}

	/**
	 * Decodes the side on first use: from the binary char at the bb offset when bit 1 is set or bb
	 * is set, else from the single text byte; if neither form holds it, the field is returned as
	 * it stands.
	 */
	public OrderSide getOrderSide() {
		if((orderSideState & 4) == 0) {
			if((orderSideState & 1) > 0 || isBBSet()) {
				orderSide = OrderSide.valueOf(getChar(bb, SIDE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment));
			} else if((orderSideState & 2) > 0 || bytesSet) {
				orderSide = OrderSide.valueOf(((char)bytes[offset + SIDE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment]));
			}
			// Set even when nothing was decoded, so later calls return the field without looking
			// at bb or bytes again.
			orderSideState |= 4;
		}
		return orderSide;
	}

	/**
	 * Writes through to both backing forms so that a later getter, or writeBB/writeBytes, cannot
	 * bring back the old side.
	 */
	public void setOrderSide(OrderSide side) {
		orderSide = side;
		orderSideState = 4;
		if(bb != null)
			putChar(getOrderSide().charValue(), bb, SIDE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
		if(bytes != null)
			bytes[offset + SIDE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment] = getOrderSide().byteValue();
	}

        @Override
	public Price getPrice() {
		// Binary price is read from 5 bytes at the bb offset; text price is parsed from an
		// 11-character field.
		if((priceState & 4) == 0) {
			if((priceState & 1) > 0 || isBBSet()) {
				price = getPrice(bb, PRICE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			} else if((priceState & 2) > 0 || bytesSet) {
				price = getPrice(bytes, offset + PRICE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment, 11);
			}
			priceState |= 4;
		}
		return price;
	}

        @Override
	public int getSize() {
		if((sizeState & 4) == 0) {
			if((sizeState & 1) > 0 || isBBSet()) {
				size = getInt(bb, SIZE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			} else if((sizeState & 2) > 0 || bytesSet) {
				// The text field is 10 digits wide.
				size = getInteger(bytes, offset + SIZE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment, 10);
			}
			sizeState |= 4;
		}
		return size;
	}

	private transient String mmidString;
	@Override
	public String getMarketMakerID() {
		if(mmidString == null) {
			// Built once from the 4 MMID bytes and cached until a setter or resetTransientFields
			// clears it.
			mmidString = toString(getMarketMakerIDBytes());
		}
                return mmidString;
	}
	/**
	 * Decodes the 4-byte MMID from bb or from text; note the text offset includes the order-ID
	 * adjustment because the MMID follows the order ID there.
	 */
	public byte[] getMarketMakerIDBytes() {
		if((mmidState & 4) == 0) {
			if((mmidState & 1) > 0 || isBBSet()) {
				marketMakerID = getStringBytes(bb, MMID_BBOFFSET + longSymbolLengthAdjustment, 4);
			} else if((mmidState & 2) > 0 || bytesSet) {
				marketMakerID = getStringBytes(bytes, offset + MMID_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment, 4);
			}
			mmidState |= 4;
		}
		return marketMakerID;
	}

	public void setMarketMakerID(String mmid) {
            // The string is cached after the byte setter runs, because that setter clears
            // mmidString; in the other order the cache would be wiped.
            setMarketMakerID(getBytesFast(mmid));
            mmidString = mmid;
        }
        public void setMarketMakerID(byte[] mmid) {
                // Drops the cached string first so getMarketMakerID rebuilds it from the new
                // bytes.
                mmidString = null;
		marketMakerID = mmid;
		mmidState = 4;
		// the cached reference embeds the MMID
		orderReference = null;
		if(bb != null)
			putString(getMarketMakerIDBytes(), bb, MMID_BBOFFSET + longSymbolLengthAdjustment, 4);
		if(bytes != null)
			putString(getMarketMakerIDBytes(), bytes, offset + MMID_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment, 4);
	}

	/**
	 * Binary display is a byte greater than zero; text display is a Y/N character.
	 */
	public boolean isDisplay() {
		if((displayState & 4) == 0) {
			if((displayState & 1) > 0 || isBBSet()) {
				display = getByte(bb, DISPLAY_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment) > 0;
			} else if((displayState & 2) > 0 || bytesSet) {
				display = getYNBoolean(bytes, offset + DISPLAY_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			}
			displayState |= 4;
		}
		return display;
	}

	public void setDisplay(boolean isDisplay) {
		display = isDisplay;
		displayState = 4;
		if(bb != null)
			putByte((byte)(isDisplay() ? 1 : 0), bb, DISPLAY_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
		if(bytes != null)
			putYNBoolean(isDisplay(), bytes, offset + DISPLAY_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
	}

	/**
	 * Binary flags are one int holding all thirteen masks; text flags are rebuilt from the nine
	 * Y/N columns only, so market-order, firm-quote, future and next-day bits always read as clear
	 * from text.
	 */
	public int getFlags() {
		if((flagsState & 4) == 0) {
			if((flagsState & 1) > 0 || isBBSet())
				flags = getInt(bb, FLAGS_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			else if((flagsState & 2) > 0 || bytesSet) {
				flags = 0;
				if(getYNBoolean(bytes, offset + ALLORNONE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment))
					flags |= ALLORNONE_MASK;
				if(getYNBoolean(bytes, offset + LOTSOF_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment))
					flags |= LOTSOF_MASK;
				if(getYNBoolean(bytes, offset + MINIMUMFILLVOLUME_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment))
					flags |= MINIMUMFILLVOLUME_MASK;
				if(getYNBoolean(bytes, offset + NONRESIDENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment))
					flags |= NONRESIDENT_MASK;
				if(getYNBoolean(bytes, offset + CASHSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment))
					flags |= CASHSETTLEMENT_MASK;
				if(getYNBoolean(bytes, offset + CASHTODAYSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment))
					flags |= CASHTODAYSETTLEMENT_MASK;
				if(getYNBoolean(bytes, offset + DELAYEDDATESETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment))
					flags |= DELAYEDDATESETTLEMENT_MASK;
				if(getYNBoolean(bytes, offset + DERIVATIVERELATEDSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment))
					flags |= DERIVATIVERELATEDSETTLEMENT_MASK;
				if(getYNBoolean(bytes, offset + NONNETSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment))
					flags |= NONNETSETTLEMENT_MASK;
			}
			flagsState = 4;
		}
		return flags;
	}

	/**
	 * In text form only the nine masks with a Y/N column are written; the other four bits are kept
	 * only in the field and in bb.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
		flagsState = 4;
		if(bb != null)
			putInt(flags, bb, FLAGS_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
		if(bytes != null) {
			putYNBoolean((flags & ALLORNONE_MASK) > 0, bytes, offset + ALLORNONE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((flags & LOTSOF_MASK) > 0, bytes, offset + LOTSOF_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((flags & MINIMUMFILLVOLUME_MASK) > 0, bytes, offset + MINIMUMFILLVOLUME_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((flags & NONRESIDENT_MASK) > 0, bytes, offset + NONRESIDENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((flags & CASHSETTLEMENT_MASK) > 0, bytes, offset + CASHSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((flags & CASHTODAYSETTLEMENT_MASK) > 0, bytes, offset + CASHTODAYSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((flags & DELAYEDDATESETTLEMENT_MASK) > 0, bytes, offset + DELAYEDDATESETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((flags & DERIVATIVERELATEDSETTLEMENT_MASK) > 0, bytes, offset + DERIVATIVERELATEDSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((flags & NONNETSETTLEMENT_MASK) > 0, bytes, offset + NONNETSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
		}
	}

	public void setOrderID(String orderID) {
            // As with the MMID, the string is cached after the byte setter, which clears
            // orderIDString.
            setOrderID(getBytesFast(orderID));
            orderIDString = orderID;
        }
        public void setOrderID(byte[] orderID) {
                // Runs before this.orderID is replaced, so checkFormat is given the current order
                // ID as well as the new one and the 21-byte base width.
                checkFormat(getOrderIDBytes(), orderID, 21);
                orderIDString = null;
		this.orderID = orderID;
		orderIDState = 4;
		// The reference is built from the order ID, so the cached one must be dropped.
		orderReference = null;
		if(bb != null)
			putString(getOrderIDBytes(), bb, ORDERID_BBOFFSET + longSymbolLengthAdjustment, 21 + longOrderIdLengthAdjustment);
		if(bytes != null)
			putString(getOrderIDBytes(), bytes, offset + ORDERID_OFFSET + longSymbolLengthAdjustment, 21 + longOrderIdLengthAdjustment);
	}

	private transient String orderIDString;
	public String getOrderID() {
            if (orderIDString == null) orderIDString = toString(getOrderIDBytes());
            return orderIDString;
        }
        /**
         * The order ID is 21 bytes plus longOrderIdLengthAdjustment in both layouts; its offsets
         * add only the symbol adjustment because it comes before any field that grows with it.
         */
        public byte[] getOrderIDBytes() {
		if((orderIDState & 4) == 0) {
			if((orderIDState & 1) > 0 || isBBSet()) {
				orderID = getStringBytes(bb, ORDERID_BBOFFSET + longSymbolLengthAdjustment, 21 + longOrderIdLengthAdjustment);
			} else if((orderIDState & 2) > 0 || bytesSet) {
				orderID = getStringBytes(bytes, offset + ORDERID_OFFSET + longSymbolLengthAdjustment, 21 + longOrderIdLengthAdjustment);
			}
			orderIDState |= 4;
		}
		return orderID;
	}

	private transient String orderReference;
	/**
	 * Built once from exchange code, symbol, MMID and order ID and cached; it stays null when the
	 * order ID bytes are null, and is cleared again by the MMID and order ID setters and
	 * resetTransientFields.
	 */
	public String getOrderReference() {
		if(orderReference == null) {
			final byte[] orderIDBytes = getOrderIDBytes();
			orderReference = (orderIDBytes != null ? OrderKeyMessage.getOrderReference(getExcodeBytes(), getSymbolBytes(), getMarketMakerIDBytes(), orderIDBytes) : null);
		}
		return orderReference;
	}

	/**
	 * The Long.MIN_VALUE sentinel becomes null rather than a Date near the start of the long
	 * range.
	 */
	public Date getLastUpdate() {
		final long longTimestamp = getLongLastUpdate();
		return longTimestamp != Long.MIN_VALUE ? new Date(longTimestamp) : null;
	}
	public long getLongLastUpdate() {
		if((lastUpdateState & 4) == 0) {
			if((lastUpdateState & 1) > 0 || isBBSet()) {
				// Binary form stores the millisecond value directly as a long.
				lastUpdate = getNonNullableLong(bb, LASTUPDATE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			} else if((lastUpdateState & 2) > 0 || bytesSet) {
				// 17 chars such as 20240131093015123 give year, month, day, hour, minute, second
				// and millisecond. Blank chars give the Long.MIN_VALUE sentinel.
				Long textLastUpdate = getLongyyyyMMddHHMMSSmmmTimestamp(bytes, offset + LASTUPDATE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
				lastUpdate = textLastUpdate != null ? textLastUpdate : Long.MIN_VALUE;
			}
			lastUpdateState |= 4;
		}
		return lastUpdate;
	}

	/**
	 * A null Date is stored as the Long.MIN_VALUE sentinel, matching getLastUpdate.
	 */
	public void setLastUpdate(Date lastUpdate) {
		setLastUpdate(lastUpdate != null ? lastUpdate.getTime() : Long.MIN_VALUE);
	}	

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
		lastUpdateState = 4;
		if(bb != null)
			putLong(getLongLastUpdate(), bb, LASTUPDATE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
		if(bytes != null)
			putyyyyMMddHHMMSSmmmTimestamp(getLongLastUpdate(), bytes, offset + LASTUPDATE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
	}

	/**
	 * Writes 5 binary bytes to bb and an 11-character text price, the same widths the getter
	 * reads.
	 */
	public void setPrice(Price price) {
		this.price = price;
		priceState = 4;
		if(bb != null)
			putPrice(getPrice(), bb, PRICE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
		if(bytes != null)
			putPrice(getPrice(), bytes, offset + PRICE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment, 11);
	}

	/**
	 * The text size is written 10 characters wide at SIZE_OFFSET, matching what getSize parses.
	 */
	public void setSize(int size) {
		this.size = size;
		sizeState = 4;
		if(bb != null)
			putInt(getSize(), bb, SIZE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
		if(bytes != null)
			putInt(getSize(), bytes, SIZE_OFFSET + offset + longSymbolLengthAdjustment + longOrderIdLengthAdjustment, 10);
	}

	/**
	 * Each flag test reads through getFlags, so the flags are decoded from bb or text on the first
	 * test only.
	 */
	public boolean isAllOrNone() {
		return ((getFlags() & ALLORNONE_MASK)>0);
	}

	public boolean isLotsOf() {
		return ((getFlags() & LOTSOF_MASK)>0);
	}

	public boolean isMinimumFillVolume() {
		return ((getFlags() & MINIMUMFILLVOLUME_MASK)>0);
	}
	public boolean isNonResident() {
		return ((getFlags() & NONRESIDENT_MASK)>0);
	}
	public boolean isCashSettlement() {
		return ((getFlags() & CASHSETTLEMENT_MASK)>0);
	}
	public boolean isCashTodaySettlement() {
		return ((getFlags() & CASHTODAYSETTLEMENT_MASK)>0);
	}
	public boolean isDelayedDataSettlement() {
		return ((getFlags() & DELAYEDDATESETTLEMENT_MASK)>0);
	}
	public boolean isDerivativeRelatedSettlement() {
		return ((getFlags() & DERIVATIVERELATEDSETTLEMENT_MASK)>0);
	}
	public boolean isNonNetSettlement() {
		return ((getFlags() & NONNETSETTLEMENT_MASK)>0);
	}
	public boolean isFutureSettlement() {
		return ((getFlags() & FUTURESETTLEMENT_MASK)>0);
	}
	public boolean isNextDaySettlement() {
		return ((getFlags() & NEXTDAYSETTLEMENT_MASK)>0);
	}
	public boolean isMarketOrder() {
		return ((getFlags() & MARKETORDER_MASK)>0);
	}
	public boolean isFirmQuote() {
		return ((getFlags() & FIRMQUOTE_MASK)>0);
	}

	/**
	 * The superclass decodes the base timestamp first; in text form this then passes the
	 * 8-character yyyyMMdd date stamp and that timestamp to addNonNullableyyyyMMddDate and keeps
	 * the result, once, guarded by bit 4 of dateStampState.
	 */
	public long getLongTimestamp() {
		super.getLongTimestamp();
		if((dateStampState & 4) == 0)  {
			if(((dateStampState & 1) > 0 || isBBSet())) {
				//value already set
			} else if((dateStampState & 2) > 0 || bytesSet) {
				timestamp = addNonNullableyyyyMMddDate(bytes, offset + DATESTAMP_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment, timestamp);
			}
			dateStampState |= 4;
		}
		return timestamp;
	}

        @Override
	public void setTimestamp(long timestamp) {
	    super.setTimestamp(timestamp);
	    dateStampState = 4;
	    if(bytes != null) {
	    	putyyyyMMddDate(timestamp, bytes, DATESTAMP_OFFSET + offset + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
	    }    	
	}

    /**
     * Sets the timestamp of this record.
     *
     * @param timestamp the new timestamp
     */
        @Override
    public void setTimestamp(Date timestamp) {
	   // Same as the long overload: marks the date stamp as held and rewrites the text date field.
	   super.setTimestamp(timestamp);
	   dateStampState = 4;
	   if(bytes != null) {
	 		putyyyyMMddDate(timestamp, bytes, DATESTAMP_OFFSET + offset + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
	 	} 
    }

	/**
	 * The change type is a single char in both layouts; a code not in ORDERCHANGE_TYPE throws
	 * IllegalArgumentException here.
	 */
	public ORDERCHANGE_TYPE getOrderChangeType() {
		if((orderTypeState & 4) == 0) {
			if((orderTypeState & 1) > 0 || isBBSet()) {
				orderChangeType = ORDERCHANGE_TYPE.valueOf(getChar(bb, ORDERTYPE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment));
			} else if((orderTypeState & 2) > 0 || bytesSet) {
				orderChangeType = ORDERCHANGE_TYPE.valueOf(getCharacter(bytes, offset + ORDERTYPE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment).charValue());
			}
			orderTypeState |= 4;
		}
		return orderChangeType;
	}

	/**
	 * Writes the new code to both backing forms so they agree with the field.
	 */
	public void setOrderChangeType(ORDERCHANGE_TYPE orderType) { 
		orderChangeType = orderType;
		orderTypeState = 4;
		if(bb != null) {
			putChar(getOrderChangeType().code, bb, ORDERTYPE_BBOFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
		}
		if(bytes != null) {
			putCharacter(getOrderChangeType().code, bytes, ORDERTYPE_OFFSET + offset + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
		}
	}

	@Override
	public void writeBytes() {
		super.writeBytes();

		if((mmidState & 2) == 0) {
			putString(getMarketMakerIDBytes(), bytes, offset + MMID_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment, 4);
			mmidState|=2;
		}
		if((orderIDState & 2) == 0) {
			putString(getOrderIDBytes(), bytes, offset + ORDERID_OFFSET + longSymbolLengthAdjustment, 21 + longOrderIdLengthAdjustment);
			orderIDState|=2;
		}
		if((orderSideState & 2) == 0) {
			bytes[offset + SIDE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment] = (byte) getOrderSide().charValue();
			orderSideState|=2;
		}
		if((priceState & 2) == 0) {
			putPrice(getPrice(), bytes, offset + PRICE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment, 11);
			priceState|=2;
		}
		if((sizeState & 2) == 0) {
			putInt(getSize(), bytes, offset + SIZE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment, 10);
			sizeState|=2;
		}
		if((displayState & 2) == 0) {
			putYNBoolean(isDisplay(), bytes, DISPLAY_OFFSET + offset + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			displayState|=2;
		}
		if((lastUpdateState & 2) == 0) {
			putyyyyMMddHHMMSSmmmTimestamp(getLongLastUpdate(), bytes, LASTUPDATE_OFFSET + offset + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			lastUpdateState|=2;
		}
		if((flagsState & 2) == 0) {
			putYNBoolean((getFlags() & ALLORNONE_MASK)>0, bytes, offset + ALLORNONE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((getFlags() & LOTSOF_MASK)>0, bytes, offset + LOTSOF_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((getFlags() & MINIMUMFILLVOLUME_MASK)>0, bytes, offset + MINIMUMFILLVOLUME_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((getFlags() & NONRESIDENT_MASK)>0, bytes, offset + NONRESIDENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((getFlags() & CASHSETTLEMENT_MASK)>0, bytes, offset + CASHSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((getFlags() & CASHTODAYSETTLEMENT_MASK)>0, bytes, offset + CASHTODAYSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((getFlags() & DELAYEDDATESETTLEMENT_MASK)>0, bytes, offset + DELAYEDDATESETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((getFlags() & DERIVATIVERELATEDSETTLEMENT_MASK)>0, bytes, offset + DERIVATIVERELATEDSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			putYNBoolean((getFlags() & NONNETSETTLEMENT_MASK)>0, bytes, offset + NONNETSETTLEMENT_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment); 
			flagsState|=2;
		}
		if((dateStampState & 2) == 0) {
			putyyyyMMddDate(getTimestamp(), bytes, DATESTAMP_OFFSET + offset + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			dateStampState|=2;
		}
		if((orderTypeState & 2) == 0) {
			putCharacter(getOrderChangeType().code, bytes, offset + ORDERTYPE_OFFSET + longSymbolLengthAdjustment + longOrderIdLengthAdjustment);
			orderTypeState|=2;
		}
	}

	/**
	 *
	 * @return unmasked flags as a letter code, one letter per set flag:
	 * a = All or None
	 * l = Lots Of
	 * m = Minimum Fill Volume
	 * n = Non-Resident Settlement
	 * c = Cash Settlement
	 * t = Cash/Today Settlement
	 * d = Delayed Date Settlement
	 * v = Derivative Related Settlement
	 * s = Non-Net Settlement
	 * M = Market Order
	 * f = Firm Quote
	 */
	public String getUnmaskedFlagsAsString() {
		// Flags of zero give an empty string without building one.
		if(getFlags() == 0)
			return "";
		StringBuilder builder = new StringBuilder();

		// Letters come out in mask-test order; flags of 1042 (all-or-none, cash settlement, firm
		// quote) give "acf". Future and next-day settlement bits add no letter.
		if ((getFlags() & ALLORNONE_MASK) > 0)
			builder.append('a');
		if ((getFlags() & LOTSOF_MASK) > 0)
			builder.append('l');
		if ((getFlags() & MINIMUMFILLVOLUME_MASK) > 0)
			builder.append('m');
		if ((getFlags() & NONRESIDENT_MASK) > 0)
			builder.append('n');
		if ((getFlags() & CASHSETTLEMENT_MASK) > 0)
			builder.append('c');
		if ((getFlags() & CASHTODAYSETTLEMENT_MASK) > 0)
			builder.append('t');
		if ((getFlags() & DELAYEDDATESETTLEMENT_MASK) > 0)
			builder.append('d');
		if ((getFlags() & DERIVATIVERELATEDSETTLEMENT_MASK) > 0)
			builder.append('v');
		if ((getFlags() & NONNETSETTLEMENT_MASK) > 0)
			builder.append('s');
		if ((getFlags() & MARKETORDER_MASK) > 0)
			builder.append('M');
		if ((getFlags() & FIRMQUOTE_MASK) > 0)
			builder.append('f');

		return builder.toString();
	}

        @Override
	protected void setAllStates(byte state) {
		super.setAllStates(state);
		mmidState = state;
		orderIDState = state;
		flagsState = state;
		displayState = state;
		priceState = state;
		sizeState = state;
		lastUpdateState = state;
		orderSideState = state;
		dateStampState = state;
        orderTypeState = state;
	}

	/**
	 * {@inheritDoc}
	 */
	public int compareTo(BookOrder that) {

		// sort by orderSide
		int result = that.getOrderSide().byteValue() - this.getOrderSide().byteValue();

        // next sort by timestamp
		if (result == 0) {
			// Timestamps are compared by their whole second, so orders in the same second fall
			// through to the order reference. Sides were compared as that minus this, so the side
			// with the larger byte value sorts first.
			result = Long.compare(this.getLongTimestamp() / 1000, that.getLongTimestamp() / 1000);
		}

		// next sort by order reference
		if (result == 0) {
			// Last step, so that only orders with the same side, the same timestamp second and the
			// same reference compare as 0, which matches equals.
			result = this.getOrderReference().compareTo(that.getOrderReference());
		}

		return result;
	}

}
