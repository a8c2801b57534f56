/*
 * Holds one market maker's two-sided quote for a symbol: market maker ID, bid and ask prices and
 * sizes, bid and ask changes, an indicator, shares per size unit and two condition characters.
 * These sit on top of the header fields kept by SymbolInfoKeyMessage. Each value can live in three
 * places: a Java field, a compact binary ByteBuffer (bb) and a fixed-width text byte array
 * (bytes), with a per-field state int recording which of them hold it. Getters load a value lazily
 * from bb or bytes on first use, setters store it and write it at once into whichever backing
 * store exists, and writeBB/writeBytes fill in any form a field has not yet reached. Equality,
 * hashing and conflation are keyed on the symbol-level identity plus the market maker ID.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.QMDecimal;
import com.selvevia.datacache.messaging.GenericDataMessage;
import com.selvevia.datacache.messaging.SymbolInfoKeyMessage;

import java.nio.ByteBuffer;

/**
 * Implements the MMQuote (market maker quote) message.
 * Values are kept both in a compact byte buffer form and in a fixed width string form.
 * @see GenericDataMessage
 */
public class MMQuote extends SymbolInfoKeyMessage {
	public static final byte[] MSG_NAME = "MMQte".getBytes();
	/** Message type. */
	public static final int MSG_TYPE = 16;
	
	/**
	 * Raw market maker ID; both layouts reserve exactly four bytes for it, so putString and
	 * getStringBytes always use width 4.
	 */
	private byte[] marketMakerID; 
	private Price bidPrice;
	private QMDecimal bidSize;
	private Price askPrice;
	private QMDecimal askSize;
	private char indicator;
	private Price bidChange;
	private Price askChange;
	
	/**
	 * Multiplier used by the *InSharesmethods to turn a size expressed in units into a share
	 * count.
	 */
	private int sharesPerSizeUnit;
	
	private char bidCondition;
	private char askCondition;
	
	// state bits: 1 = written to bb, 2 = written to string bytes, 4 = field value is current
	private int mmidState;
	private int bidPriceState;
	private int bidSizeState;
	private int askPriceState;
	private int askSizeState;
	private int indicatorState;
	
	/**
	 * Cached String form of the market maker ID, built lazily by getMarketMakerID; transient, so
	 * it is rebuilt from the bytes rather than serialized.
	 */
	private transient String mmidString;
	
	private int bidChangeState;
	private int askChangeState;
	
	private int sharesPerSizeUnitState;
	
	private int bidConditionState;
	private int askConditionState;
	// BB offsets
	private static final int BIDPRICE_BBOFFSET = 30;  
	/**
	 * The gaps between the binary offsets give each width: prices and changes take five bytes (bid
	 * price 30 to 34), each size takes four value bytes plus a separate type byte at 69 or 70, the
	 * ID and sharesPerSizeUnit take four, and each char takes one, ending at BB_LENGTH 71.
	 */
	private static final int BIDSIZE_BBOFFSET = 35;
	private static final int ASKPRICE_BBOFFSET = 39;
	private static final int ASKSIZE_BBOFFSET = 44;
	
	private static final int MMID_BBOFFSET = 48;
	private static final int INDICATOR_BBOFFSET = 52;
	private static final int BIDCHANGE_BBOFFSET = 53;
	private static final int ASKCHANGE_BBOFFSET = 58;
	
	private static final int SHARESPERSIZEUNIT_BBOFFSET = 63;
	private static final int BIDCONDITION_BBOFFSET = 67;
	private static final int ASKCONDITION_BBOFFSET = 68;
	
	private static final int BIDSIZETYPE_BBOFFSET = 69;
	private static final int ASKSIZETYPE_BBOFFSET = 70;
	public static final int BB_LENGTH = 71;
	
	
	// Field Offsets
	private static final int BIDPRICE_OFFSET = 36;
	/**
	 * In the text form, prices and changes are 11 characters wide (bid price 36 to 46), sizes and
	 * sharesPerSizeUnit 10, the ID 4, and the indicator and conditions one each, ending at
	 * STR_LENGTH 117. Every offset in both layouts is shifted by the same
	 * longSymbolLengthAdjustment, so the relative layout stays fixed.
	 */
	private static final int BIDSIZE_OFFSET = 47;
	private static final int ASKPRICE_OFFSET = 57;
	private static final int ASKSIZE_OFFSET = 68;
	
	private static final int MMID_OFFSET = 78; 
	private static final int INDICATOR_OFFSET = 82;
	private static final int BIDCHANGE_OFFSET = 83; 
	private static final int ASKCHANGE_OFFSET = 94;
	
	private static final int SHARESPERSIZEUNIT_OFFSET = 105;
	private static final int BIDCONDITION_OFFSET = 115;
	private static final int ASKCONDITION_OFFSET = 116;
	
	public static final short STR_LENGTH = 117;
	
	
    /** {@inheritDoc} */
    @Override
    public ConflationKey getConflationKey() {
        // Key is the symbol and market maker ID joined by an underscore, e.g. symbol "ABC" and ID
        // "MM01" give "ABC_MM01", so quotes from different market makers on one symbol never share
        // a key.
        return new ConflationKey(this.getClass(), getSymbol() + "_" + getMarketMakerID());
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Prices, sizes and the other quote fields are not compared; two quotes are equal when the
        // inherited identity and the market maker ID match, in line with the conflation key.
        if (!super.equals(o)) return false;

        MMQuote mmQuote = (MMQuote) o;
        return getMarketMakerID().equals(mmQuote.getMarketMakerID());
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in the same market maker ID that equals compares, keeping hashCode consistent with
        // equals.
        result = 31 * result + getMarketMakerID().hashCode();
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isConflatable() {
        // Always conflatable; grouping is decided by getConflationKey.
        return true;
    }

	/**
	 * Constructor.
	 * Creates instance with default values.
	 */
	public MMQuote()  {
		// The trailing 0 is passed by every constructor here; its meaning is defined by the
		// superclass.
		super(MSG_TYPE, MSG_NAME,
				BB_LENGTH, STR_LENGTH, 0);
	}

	/**
	 * Constructor.
	 * Creates instance with values parsed from the specified buffer.
	 * @param buffy the serialized ByteBuffer for initialization
	 */
	@SuppressWarnings(CHECKSTYLE_HIDDEN)
	public MMQuote(final ByteBuffer buffy)  {
		super(MSG_TYPE, MSG_NAME,
				BB_LENGTH, STR_LENGTH, buffy, 0);
	}

	/**
	 * Constructor initialized from a serialized buffer.
	 * @param buffy the serialized ByteBuffer for initialization
	 * @param copy whether the buffer is copied
	 */
	@SuppressWarnings(CHECKSTYLE_HIDDEN)
	public MMQuote(final ByteBuffer buffy, final boolean copy)  {
		super(MSG_TYPE, MSG_NAME,
				BB_LENGTH, STR_LENGTH, buffy, copy, 0);
	}
	
	/**
     * Constructor initialized from a byte array.
     * @param bytes the serialized byte array for initialization
     * @param offset the start of the message in the array
     * @param copy whether the array is copied
     */
	@SuppressWarnings(CHECKSTYLE_HIDDEN)
    public MMQuote(final byte[] bytes, final int offset, final boolean copy)  {
        super(MSG_TYPE, MSG_NAME,
                BB_LENGTH, STR_LENGTH, bytes, offset, copy, 0);
    }

	@SuppressWarnings(CHECKSTYLE_HIDDEN)
	public MMQuote(final String dbExchangeCode, final String currencyID, final Long dbTimeStamp, final InstrumentType instrumentType, final String symbol, final String marketMakerID,
			final Price bidPrice, final int bidSize,
			final Price bidChange, final Price askPrice, final int askSize, final Price askChange,
			final char indicator, final int sharesPerSizeUnit, final char bidCondition, final char askCondition)   {
		// Converts each String with getBytesFast and delegates to the byte[] constructor, so both
		// paths store identical byte forms.
		this(getBytesFast(dbExchangeCode),  getBytesFast(currencyID), dbTimeStamp, instrumentType, getBytesFast(symbol),
				getBytesFast(marketMakerID),  bidPrice,  bidSize, bidChange, askPrice, askSize,
                askChange, indicator, sharesPerSizeUnit, bidCondition, askCondition);
	}
	
	/**
	 * Constructor.
	 * Creates instance with specified values.
	 * A null timestamp is stored as Long.MIN_VALUE.
	 */
	@SuppressWarnings(CHECKSTYLE_HIDDEN)
	public MMQuote(final byte[] dbExchangeCode, final byte[] currencyID, final Long dbTimeStamp, final InstrumentType instrumentType,
			final byte[] symbol, final byte[] marketMakerID,
			 final Price bidPrice, final int bidSize,
			final Price bidChange, final Price askPrice, final int askSize,
			final Price askChange, final char indicator, final int sharesPerSizeUnit, final char bidCondition, final char askCondition)   {
        // The header goes to the superclass first, so the quote setters below see the buffers it
        // prepared and can write straight into them.
        super(MSG_TYPE, MSG_NAME, BB_LENGTH,
                STR_LENGTH, dbExchangeCode, currencyID, dbTimeStamp != null ? dbTimeStamp : Long.MIN_VALUE, instrumentType, symbol, 0);
        this.setFields(marketMakerID, bidPrice, bidSize, bidChange, askPrice, askSize,
                askChange, indicator, sharesPerSizeUnit, bidCondition, askCondition);
    }

	/**
	 * Sets the header fields and the quote fields.
	 * @return this instance
	 */
    @SuppressWarnings(CHECKSTYLE_HIDDEN)
	public MMQuote setFields(final byte[] dbExchangeCode, final byte[] currencyID, final long dbTimeStamp, final InstrumentType instrumentType, final byte[] symbol, 
			final byte[] marketMakerID,
			 final Price bidPrice, final int bidSize,
			final Price bidChange, final Price askPrice, final int askSize,
			final Price askChange, final char indicator, final int sharesPerSizeUnit, final char bidCondition, final char askCondition)   {
    	// Header fields are set before the quote fields, matching the order the constructor uses.
    	super.setFields(dbExchangeCode, currencyID, dbTimeStamp, instrumentType, symbol);
        return this.setFields(marketMakerID, bidPrice, bidSize, bidChange, askPrice, askSize,
                askChange, indicator, sharesPerSizeUnit, bidCondition, askCondition);
    }
    
    /**
     * Helper method to set fields
     * 
     * @param marketMakerID
     * @param bidPrice
     * @param bidSize
     * @param bidChange
     * @param askPrice
     * @param askSize
     * @param askChange
     * @param indicator
     * @param sharesPerSizeUnit
     * @param bidCondition
     * @param askCondition
     * @return this instance
     */
    public MMQuote setFields(final byte[] marketMakerID,
            final Price bidPrice, final int bidSize,
            final Price bidChange, final Price askPrice, final int askSize,
            final Price askChange, final char indicator, final int sharesPerSizeUnit, final char bidCondition, final char askCondition)   {
        // Each setter resets its field's state to 4 and writes into bb and bytes only if those
        // already exist.
        this.setMarketMakerID(marketMakerID ); 
        this.setBidSize(bidSize);
        this.setBidPrice(bidPrice);
        this.setAskSize(askSize);
        this.setAskPrice(askPrice);
        this.setIndicator(indicator);
        this.setBidChange(bidChange);
        this.setAskChange(askChange);
        this.setSharesPerSizeUnit(sharesPerSizeUnit);
        this.setBidCondition(bidCondition);
        this.setAskCondition(askCondition);

        return this;
    }
    
    /**
	 * Writes the values into the preallocated byte array.
	 */
	protected void writeBytes() {
		// The superclass writes the header first; each block below then writes only fields whose
		// bit 2 is clear and sets that bit, so a repeated call writes nothing new.
		super.writeBytes();
		if(((bidPriceState & 2) == 0)) {  
			// Reading through the getter lets a value that so far exists only in bb be decoded and
			// copied into the text form.
			putPrice(getBidPrice(), bytes, offset  + BIDPRICE_OFFSET + longSymbolLengthAdjustment, 11);
			bidPriceState |= 2;
		}
		if(((bidSizeState & 2) == 0)) {  
			putDecimal(getDecimalBidSize(), bytes, offset  + BIDSIZE_OFFSET + longSymbolLengthAdjustment);
			bidSizeState |= 2;
		}

		if(((askPriceState & 2) == 0)) {  
			putPrice(getAskPrice(), bytes, offset  + ASKPRICE_OFFSET + longSymbolLengthAdjustment, 11);
			askPriceState |= 2;
		}

		if(((askSizeState & 2) == 0)) {  
			putDecimal(getDecimalAskSize(), bytes, offset  + ASKSIZE_OFFSET + longSymbolLengthAdjustment);
			askSizeState |= 2;
		}
		
		if(((mmidState & 2) == 0)) {  
			// The ID is written at the fixed four-character width.
			putString(getMarketMakerIDBytes(), bytes, offset  + MMID_OFFSET + longSymbolLengthAdjustment, 4);
			mmidState |= 2;
		}
		if(((indicatorState & 2) == 0)) {  
			// The indicator and both condition characters are stored as a single byte each in the
			// text form.
			bytes[offset  + INDICATOR_OFFSET + longSymbolLengthAdjustment] = (byte) getIndicator();
			indicatorState |= 2;
		}
		if(((bidChangeState & 2) == 0)) {  
			putPrice(getBidChange(), bytes, offset  + BIDCHANGE_OFFSET + longSymbolLengthAdjustment, 11);
			bidChangeState |= 2;
		}
		
		if(((askChangeState & 2) == 0)) {  
			putPrice(getAskChange(), bytes, offset  + ASKCHANGE_OFFSET + longSymbolLengthAdjustment, 11);
			askChangeState |= 2;
		}
		if(((sharesPerSizeUnitState & 2) == 0)) {  
			// sharesPerSizeUnit is written as a 10-character number, filling the gap up to
			// BIDCONDITION_OFFSET.
			putInt(getSharesPerSizeUnit(), bytes, offset  + SHARESPERSIZEUNIT_OFFSET + longSymbolLengthAdjustment, 10);
			sharesPerSizeUnitState |= 2;
		}
		if(((bidConditionState & 2) == 0)) {  
			bytes[offset  + BIDCONDITION_OFFSET + longSymbolLengthAdjustment] = (byte) getBidCondition();
			bidConditionState |= 2;
		}
		if(((askConditionState & 2) == 0)) {  
			bytes[offset  + ASKCONDITION_OFFSET + longSymbolLengthAdjustment] = (byte) getAskCondition();
			askConditionState |= 2;
		}
	}
	


    @Override
    public String toString() {
        // Fields are joined with ", " after the header text; sizes print as decimals rather than
        // ints, and sharesPerSizeUnit comes last, after the conditions.
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", ");
        sb.append(getMarketMakerID());
        sb.append(", ");
        sb.append(getBidPrice());
        sb.append(", ");
        sb.append(getDecimalBidSize());
        sb.append(", ");
        sb.append(getAskPrice());
        sb.append(", ");
        sb.append(getDecimalAskSize());
        sb.append(", ");
        sb.append( getIndicator());
        sb.append(", ");
        sb.append(getBidChange());
        sb.append(", ");
        sb.append(getAskChange());
        sb.append(", ");
        sb.append(getBidCondition());
        sb.append(", ");
        sb.append(getAskCondition());
        sb.append(", ");
        sb.append(getSharesPerSizeUnit());


        return sb.toString();
    }

    /// getters/setters///////////////
	public Price getBidPrice() {
		// Bit 4 clear means the field is not yet loaded: decode from bb if bit 1 is set or the
		// whole buffer is set, otherwise from the text bytes if bit 2 is set or they are set. If
		// neither holds, the field keeps its current value (null for a new instance). Bit 4 is set
		// either way, so later calls return the cached field.
		if((bidPriceState & 4) == 0) {  
			if ((bidPriceState & 1)>0 || isBBSet()) {
				bidPrice = getPrice(bb, BIDPRICE_BBOFFSET + longSymbolLengthAdjustment);
			} else if( ((bidPriceState & 2) > 0 || bytesSet)) { // read from string bytes
				bidPrice = getPrice(bytes, offset  + BIDPRICE_OFFSET + longSymbolLengthAdjustment, 11);
			}
			bidPriceState |= 4;
		}
		return bidPrice;
	}

	public void setBidPrice(final Price bidPrice) {
		this.bidPrice = bidPrice;
		// Assigning 4 rather than OR-ing clears bits 1 and 2, so writeBB and writeBytes will write
		// this field again; getBidPrice then returns the value just stored because bit 4 is set.
		bidPriceState = 4;
		if(bb != null) {
			putPrice(getBidPrice(), bb, BIDPRICE_BBOFFSET + longSymbolLengthAdjustment); 
		} 
		if(bytes != null) {
			putPrice(getBidPrice(), bytes, offset  + BIDPRICE_OFFSET + longSymbolLengthAdjustment, 11);
		}
	}
	
	public int getBidSize() {
		// Returns 0 when there is no size; the second getDecimalBidSize call hits the cached
		// value.
		return getDecimalBidSize() != null ? getDecimalBidSize().intValue() : 0;
	}

	public QMDecimal getDecimalBidSize() {
		if((bidSizeState & 4) == 0) {  
			if ((bidSizeState & 1)>0 || isBBSet()) {
				// The binary size is read from a type byte and a separate four-byte value slot.
				bidSize =getDecimal(bb, BIDSIZETYPE_BBOFFSET + longSymbolLengthAdjustment, BIDSIZE_BBOFFSET + longSymbolLengthAdjustment);
			} else if( ((bidSizeState & 2) > 0 || bytesSet)) { // read from string bytes
				bidSize = getDecimal(bytes, offset  + BIDSIZE_OFFSET + longSymbolLengthAdjustment);
			}
			bidSizeState |= 4;
		}
		return bidSize;
	}
	
	/**
	 * Returns bid size in shares using the SharesPerSizeUnit. 
	 * 
	 * @return bid size in shares
	 */
	public QMDecimal getDecimalBidSizeInShares() {
	    // Size times sharesPerSizeUnit, e.g. a bid size of 5 with 100 shares per unit gives 500;
	    // null when there is no bid size.
	    return getDecimalBidSize() != null ? getDecimalBidSize().multiply(getSharesPerSizeUnit()) : null;
	}
	
	/**
	 * Returns ask size in shares using the SharesPerSizeUnit. 
	 * 
	 * @return ask size in shares
	 */
	public QMDecimal getDecimalAskSizeInShares() {
	    return getDecimalAskSize() != null ? getDecimalAskSize().multiply(getSharesPerSizeUnit()) : null;
	}
	
	/**
	 * Returns bid size in shares using the SharesPerSizeUnit. 
	 * 
	 * @return bid size in shares
	 */
	public int getBidSizeInShares() {
		// Narrows the share count to int, returning 0 when there is no bid size.
		QMDecimal res  = getDecimalBidSizeInShares();
		return res != null ? res.intValue() : 0;
	}
	/**
	 * Returns ask size in shares using the SharesPerSizeUnit. 
	 * 
	 * @return ask size in shares
	 */
	public int getAskSizeInShares() {
		QMDecimal res  = getDecimalAskSizeInShares();
		return res != null ? res.intValue() : 0;
	}
	

	public Price getAskPrice() {
		// Same lazy-load rule as getBidPrice: binary form first, then text, then the cached field,
		// with bit 4 set afterwards.
		if((askPriceState & 4) == 0) {  
			if ((askPriceState & 1)>0 || isBBSet()) {
				askPrice = getPrice(bb, ASKPRICE_BBOFFSET + longSymbolLengthAdjustment);
			} else if( ((askPriceState & 2) > 0 || bytesSet)) { // read from string bytes
				askPrice = getPrice(bytes, offset  + ASKPRICE_OFFSET + longSymbolLengthAdjustment, 11);
			}
			askPriceState |= 4;
		}
			return askPrice; 
	}

	public void setAskPrice(final Price askPrice) {
		this.askPrice = askPrice;
		askPriceState = 4;
		if(bb != null) {
			putPrice(getAskPrice(), bb, ASKPRICE_BBOFFSET + longSymbolLengthAdjustment); 
		} 
		if(bytes != null) {
			putPrice(getAskPrice(), bytes, offset  + ASKPRICE_OFFSET + longSymbolLengthAdjustment, 11);
		}
	}
	
	public int getAskSize() {
		// Returns 0 when there is no ask size.
		return getDecimalAskSize() != null ? getDecimalAskSize().intValue() : 0;
	}
	
	public QMDecimal getDecimalAskSize() {
		if((askSizeState & 4) == 0) {  
			if ((askSizeState & 1)>0 || isBBSet()) {
				askSize = getDecimal(bb, ASKSIZETYPE_BBOFFSET + longSymbolLengthAdjustment, ASKSIZE_BBOFFSET  + longSymbolLengthAdjustment); 
			} else if( ((askSizeState & 2) > 0 || bytesSet)) { // read from string bytes
				askSize = getDecimal(bytes, offset  + ASKSIZE_OFFSET + longSymbolLengthAdjustment);
			}
			askSizeState |= 4;
		}
		return askSize;
	}
	
	public char getIndicator() {
		// Lazily loads the one-byte indicator, preferring the binary form over the text form.
		if((indicatorState & 4) == 0) {  
			if ((indicatorState & 1)>0 || isBBSet()) {
				indicator = getChar(bb, INDICATOR_BBOFFSET + longSymbolLengthAdjustment);
			} else if( ((indicatorState & 2) > 0 || bytesSet)) { // read from string bytes
				indicator = (char) bytes[offset  + INDICATOR_OFFSET + longSymbolLengthAdjustment];
			}
			indicatorState |= 4;
		}
			return indicator;
	}

	public void setIndicator(final char indicator) {
		this.indicator = indicator;
		indicatorState = 4;
		if(bb != null) {
			putChar(getIndicator(), bb, INDICATOR_BBOFFSET + longSymbolLengthAdjustment); 
		} 
		if(bytes != null) {
			bytes[offset  + INDICATOR_OFFSET + longSymbolLengthAdjustment] = (byte) getIndicator();
		}
	}
	
	public String getMarketMakerID() {
		// Built once from the ID bytes and reused until setMarketMakerID(byte[]) or
		// resetTransientFields clears it.
		if(mmidString == null) {
			mmidString = toString(getMarketMakerIDBytes());
		}
		return mmidString;
	}

	public byte[] getMarketMakerIDBytes() {
		// Lazily loads the four-byte ID from bb, or from the text bytes, following the same
		// state-bit rule as the other getters.
		if((mmidState & 4) == 0) {  
			if ((mmidState & 1)>0 || isBBSet()) {
				marketMakerID = getStringBytes(bb, MMID_BBOFFSET + longSymbolLengthAdjustment, 4);
			} else if( ((mmidState & 2) > 0 || bytesSet)) { // read from string bytes
				marketMakerID = getStringBytes(bytes, offset  + MMID_OFFSET + longSymbolLengthAdjustment, 4);
				
			}
			mmidState |= 4;
		}
			return marketMakerID;
	}

	public void setMarketMakerID(final String id) {
		// The byte[] overload clears mmidString, so the cache must be assigned after that call or
		// it would be left null.
		setMarketMakerID(getBytesFast(id));
		mmidString = id;
	}

	public void setMarketMakerID(final byte[] mmid) {
		// Dropping the cached String makes the next getMarketMakerID rebuild it from the new
		// bytes.
		mmidString = null;
		marketMakerID = mmid;
		mmidState = 4;
		if(bb != null) {
			putString(marketMakerID, bb, MMID_BBOFFSET + longSymbolLengthAdjustment, 4); 
		} 
		if(bytes != null) {
			putString(marketMakerID, bytes, offset  + MMID_OFFSET + longSymbolLengthAdjustment, 4);
		}
	}

	public Price getAskChange() {
		// Lazily loads the ask change from the binary form first, then from the text form.
		if((askChangeState & 4) == 0) {  
			if ((askChangeState & 1)>0 || isBBSet()) {
				askChange = getPrice(bb, ASKCHANGE_BBOFFSET + longSymbolLengthAdjustment);
			} else if( ((askChangeState & 2) > 0 || bytesSet)) { // read from string bytes
				askChange = getPrice(bytes, offset  + ASKCHANGE_OFFSET + longSymbolLengthAdjustment, 11);
			}
			askChangeState |= 4;
		}
			return askChange;
	}

	public Price getBidChange() {
		// Lazily loads the bid change under the same state-bit rule.
		if((bidChangeState & 4) == 0) {  
			if ((bidChangeState & 1)>0 || isBBSet()) {
				bidChange = getPrice(bb, BIDCHANGE_BBOFFSET + longSymbolLengthAdjustment);
			} else if( ((bidChangeState & 2) > 0 || bytesSet)) { // read from string bytes
				bidChange = getPrice(bytes, offset  + BIDCHANGE_OFFSET + longSymbolLengthAdjustment, 11);
			}
			bidChangeState |= 4;
		}
			return bidChange;
	}
	
	public void setBidChange(final Price bidChange) {
		this.bidChange = bidChange;
		// Marks only the Java field as current, then pushes the value into any existing bb and
		// text bytes.
		bidChangeState = 4;
		if(bb != null) {
			putPrice(getBidChange(), bb, BIDCHANGE_BBOFFSET + longSymbolLengthAdjustment); 
		} 
		if(bytes != null) {
			putPrice(getBidChange(), bytes, offset  + BIDCHANGE_OFFSET + longSymbolLengthAdjustment, 11);
		}
	}

	public void setAskChange(final Price askChange) {
		this.askChange = askChange;
		askChangeState = 4;
		if(bb != null) {
			putPrice(getAskChange(), bb, ASKCHANGE_BBOFFSET + longSymbolLengthAdjustment); 
		} 
		if(bytes != null) {
			putPrice(getAskChange(), bytes, offset  + ASKCHANGE_OFFSET + longSymbolLengthAdjustment, 11);
		}
	}

	public void setBidSize(final QMDecimal size) {
		bidSize = size;
		bidSizeState = 4;
		if(bb != null) {
			// A decimal size writes both the type byte and the four-byte value in the binary form.
			putDecimal(bidSize, bb, BIDSIZETYPE_BBOFFSET + longSymbolLengthAdjustment, BIDSIZE_BBOFFSET + longSymbolLengthAdjustment); 
		} 
		if(bytes != null) {
			putDecimal(bidSize, bytes, offset  + BIDSIZE_OFFSET + longSymbolLengthAdjustment);
		}
	}
	public void setBidSize(final int size) {
		// With no size held yet a new QMDecimal is allocated. Otherwise the held instance is
		// updated in place through setValue and stored again, so any caller sharing that object
		// sees the new value.
		if(bidSize == null) setBidSize(new QMDecimal(size));
		else { 
			bidSize.setValue(size);
			setBidSize(bidSize);
		}
	}
	
	public void setAskSize(final QMDecimal size) {
		askSize = size;
		askSizeState = 4;
		if(bb != null) {
			putDecimal(askSize, bb, ASKSIZETYPE_BBOFFSET + longSymbolLengthAdjustment, ASKSIZE_BBOFFSET + longSymbolLengthAdjustment); 
		} 
		if(bytes != null) {
			putDecimal(askSize, bytes, offset  + ASKSIZE_OFFSET + longSymbolLengthAdjustment);
		}
	}

	public void setAskSize(final int size) {
		// Same reuse rule as setBidSize(int): allocate only when no ask size is held.
		if(askSize == null) setAskSize(new QMDecimal(size));
		else { 
			askSize.setValue(size);
			setAskSize(askSize);
		}
	}

	public int getSharesPerSizeUnit() {
		// Decoded from four binary bytes, or parsed from the 10-character text field.
		if((sharesPerSizeUnitState & 4) == 0) {  
			if ((sharesPerSizeUnitState & 1)>0 || isBBSet()) {
				sharesPerSizeUnit = getInt(bb, SHARESPERSIZEUNIT_BBOFFSET + longSymbolLengthAdjustment);
			} else if( ((sharesPerSizeUnitState & 2) > 0 || bytesSet)) { // read from string bytes
				sharesPerSizeUnit = getInteger(bytes, offset  + SHARESPERSIZEUNIT_OFFSET + longSymbolLengthAdjustment, 10);
			}
			sharesPerSizeUnitState |= 4;
		}
			return sharesPerSizeUnit;
	}

	public void setSharesPerSizeUnit(final int sharesPerSizeUnit) {
		this.sharesPerSizeUnit = sharesPerSizeUnit;
		// Bits 1 and 2 are cleared so both serialized forms are rewritten by the next writeBB or
		// writeBytes.
		sharesPerSizeUnitState = 4;
		if(bb != null) {
			putInt(getSharesPerSizeUnit(), bb, SHARESPERSIZEUNIT_BBOFFSET + longSymbolLengthAdjustment); 
		} 
		if(bytes != null) {
			putInt(getSharesPerSizeUnit(), bytes, offset  + SHARESPERSIZEUNIT_OFFSET + longSymbolLengthAdjustment, 10);
		}
	}
	
	public void setBidCondition(final char bidCondition) {
		this.bidCondition = bidCondition;
		// Stores the one-byte bid condition and writes it into whichever backing stores exist.
		bidConditionState = 4;
		if(bb != null) {
			putChar(getBidCondition(), bb, BIDCONDITION_BBOFFSET + longSymbolLengthAdjustment); 
		} 
		if(bytes != null) {
			bytes[offset  + BIDCONDITION_OFFSET + longSymbolLengthAdjustment] = (byte) getBidCondition();
		}
	}
	
	public void setAskCondition(final char askCondition) {
		this.askCondition = askCondition;
		// Stores the one-byte ask condition and writes it into whichever backing stores exist.
		askConditionState = 4;
		if(bb != null) {
			putChar(getAskCondition(), bb, ASKCONDITION_BBOFFSET + longSymbolLengthAdjustment); 
		} 
		if(bytes != null) {
			bytes[offset  + ASKCONDITION_OFFSET + longSymbolLengthAdjustment] = (byte) getAskCondition();
		}
	}

	public char getBidCondition() {
		// Lazily loads the one-byte bid condition, preferring bb over the text bytes.
		if((bidConditionState & 4) == 0) {  
			if ((bidConditionState & 1)>0 || isBBSet()) {
				bidCondition = getChar(bb, BIDCONDITION_BBOFFSET + longSymbolLengthAdjustment);
			} else if( ((bidConditionState & 2) > 0 || bytesSet)) { // read from string bytes
				bidCondition = (char) bytes[offset  + BIDCONDITION_OFFSET + longSymbolLengthAdjustment];
			}
			bidConditionState |= 4;
		}
			return bidCondition;
	}

	public char getAskCondition() {
		// Lazily loads the one-byte ask condition, preferring bb over the text bytes.
		if((askConditionState & 4) == 0) {  
			if ((askConditionState & 1)>0 || isBBSet()) {
				askCondition = getChar(bb, ASKCONDITION_BBOFFSET + longSymbolLengthAdjustment);
			} else if( ((askConditionState & 2) > 0 || bytesSet)) { // read from string bytes
				askCondition = (char) bytes[offset  + ASKCONDITION_OFFSET + longSymbolLengthAdjustment];
			}
			askConditionState |= 4;
		}
			return askCondition;
	}
	
	/**
	 * Writes the values into the preallocated byte buffer.
	 */
	protected void writeBB() {
		// Mirror of writeBytes for the binary form: after the header, each field lacking bit 1 is
		// written through its getter, which may decode it from the text bytes first, and bit 1 is
		// then set.
		super.writeBB(); 
		if(((mmidState & 1) == 0)) {  
			putString(getMarketMakerIDBytes(), bb, MMID_BBOFFSET + longSymbolLengthAdjustment, 4);
			mmidState |= 1;
		}
		if(((bidPriceState & 1) == 0)) {  
			putPrice(getBidPrice(), bb, BIDPRICE_BBOFFSET + longSymbolLengthAdjustment); 
			bidPriceState |= 1;
		}
		if(((bidSizeState & 1) == 0)) {  
			// Size fields fill both their type byte and their value slot.
			putDecimal(getDecimalBidSize(), bb, BIDSIZETYPE_BBOFFSET + longSymbolLengthAdjustment, BIDSIZE_BBOFFSET + longSymbolLengthAdjustment); 
			bidSizeState |= 1;
		}
		if(((askPriceState & 1) == 0)) {  
			putPrice(getAskPrice(), bb, ASKPRICE_BBOFFSET + longSymbolLengthAdjustment); 
			askPriceState |= 1;
		}
		if(((askSizeState & 1) == 0)) {  
			putDecimal(getDecimalAskSize(), bb, ASKSIZETYPE_BBOFFSET + longSymbolLengthAdjustment, ASKSIZE_BBOFFSET + longSymbolLengthAdjustment); 
			askSizeState |= 1;
		}
		if(((indicatorState & 1) == 0)) {  
			putChar(getIndicator(), bb, INDICATOR_BBOFFSET + longSymbolLengthAdjustment);
			indicatorState |= 1;
		}
		if(((bidChangeState & 1) == 0)) {  
			putPrice(getBidChange(), bb, BIDCHANGE_BBOFFSET + longSymbolLengthAdjustment); 
			bidChangeState |= 1;
		}
		if(((askChangeState & 1) == 0)) {  
			putPrice(getAskChange(), bb, ASKCHANGE_BBOFFSET + longSymbolLengthAdjustment); 
			askChangeState |= 1;
		}
		if(((sharesPerSizeUnitState & 1) == 0)) {  
			putInt(getSharesPerSizeUnit(), bb, SHARESPERSIZEUNIT_BBOFFSET + longSymbolLengthAdjustment); 
			sharesPerSizeUnitState |= 1;
		}
		if(((bidConditionState & 1) == 0)) {  
			putChar(getBidCondition(), bb, BIDCONDITION_BBOFFSET + longSymbolLengthAdjustment);
			bidConditionState |= 1;
		}
		if(((askConditionState & 1) == 0)) {  
			putChar(getAskCondition(), bb, ASKCONDITION_BBOFFSET + longSymbolLengthAdjustment);
			askConditionState |= 1;
		}
	}
	

	protected void setAllStates(byte state) {
		// Gives every field the same state value as the header. For example, state 1 marks all
		// fields as present only in bb, so each getter's next call decodes from the buffer.
		super.setAllStates(state);
		mmidState = state;
		bidPriceState = state;
		bidSizeState = state;
		askPriceState = state;
		askSizeState = state;
		indicatorState = state;
		bidChangeState = state;
		askChangeState = state;
		sharesPerSizeUnitState = state;
		bidConditionState = state;
		askConditionState = state;	
	}
	
	protected void resetTransientFields() {
		// Clears the cached ID String so it is rebuilt from the current bytes on the next
		// getMarketMakerID call.
		super.resetTransientFields();
		mmidString = null;
	}
	
	protected void copyTransients(GenericDataMessage copy) {
		// Hands the cached ID String to the copy so it need not decode the ID again.
		super.copyTransients(copy);
		((MMQuote)copy).mmidString = mmidString;
	}
}
