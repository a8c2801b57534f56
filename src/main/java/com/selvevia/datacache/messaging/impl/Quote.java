package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.QMDecimal;
import com.selvevia.datacache.data.Tick;
import com.selvevia.datacache.messaging.GenericDataMessage;
import com.selvevia.datacache.messaging.SymbolInfoKeyMessage;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * A wrapper for a UCache quote message.
 *
 */
public class Quote  extends SymbolInfoKeyMessage {
    /**
     * The MSG_NAME is the unique name of the message type.
     */
    public static final byte[] MSG_NAME = "Quote".getBytes();

    /**
     * The MSG_TYPE is the numeric identifier of the message type.
     */
    public static final int MSG_TYPE = 19;

    /**
     * The internal storage for the bid price.
     */
    private Price bidPrice;
    
    /**
     * The internal storage for the cumulative bid size.
     */
    private QMDecimal bidSize;

    /**
     * The shares per size unit.  Bid and ask sizes are delivered normalized; multiply the
     * delivered size by this value in order to get the size in shares.
     */
    private int sharesPerSizeUnit;
    
    /**
     * The internal storage for the bid exchange.
     */
    private byte[] bidExcode;

    /**
     * The internal storage for the ask price.
     */
    private Price askPrice;

    /**
     * The internal storage for the cumulative ask size.
     */
    private QMDecimal askSize;

    /**
     * The internal storage for the ask exchange.
     */
    private byte[] askExcode;

    /**
     * The internal storage for the indicator.
     */
    private char indicator;

    /**
     * The internal storage for the consolidated bid tick.
     */
    private Tick consolidatedBidTick;

    /**
     * The internal storage for the bid condition.
     */
    private char bidCondition;
    
    /**
     * The internal storage for the ask condition.
     */
    private char askCondition;

    /**
     * Keeps a converted bid price as a double
     */
    private double doubleBidPrice;
    
    /**
     * Keeps a converted ask price as a double
     */
    private double doubleAskPrice;
    
    // Per-field state bits: 1 = written to the binary buffer,
    // 2 = written to the byte array, 4 = field value is current.
    private int bidExcodeState;

    /**
     * Each field has a state int built from the bits above. A getter that finds bit 4 clear loads
     * the field: from bb when bit 1 is set or isBBSet() is true, otherwise from bytes when bit 2
     * is set or bytesSet is true, then sets bit 4. If neither source is present, the field keeps
     * its Java default. A setter resets the state to 4, then ORs in 1 or 2 for each buffer it
     * writes. writeBB() and writeBytes() write only the fields whose bit is still clear.
     */
    private int bidSizeState;

    private int sharesPerSizeUnitState;
    
    private int bidPriceState;

    private int askExcodeState;

    private int askSizeState;

    private int askPriceState;

    private int indicatorState;

    private int bidTickState;

    private int bidConditionState;

    private int askConditionState;

    private int doubleBidPriceState;

    private int doubleAskPriceState;

    /**
     * The offset to the bid Price inside the binary buffer.
     */
    private static final int BIDPRICE_BBOFFSET = 30;

    /**
     * The offset to the bid Size inside the binary buffer.
     */
    private static final int BIDSIZE_BBOFFSET = 35;

    /**
     * The offset to the bid exchange inside the binary buffer.
     */
    private static final int BIDEXCODE_BBOFFSET = 39;

    /**
     * The offset to the ask Price inside the binary buffer.
     */
    private static final int ASKPRICE_BBOFFSET = 44;

    /**
     * The offset to the ask Size inside the binary buffer.
     */
    private static final int ASKSIZE_BBOFFSET = 49;

    /**
     * The offset to the ask exchange inside the binary buffer.
     */
    private static final int ASKEXCODE_BBOFFSET = 53;

    /**
     * The offset to the indicator inside the binary buffer.
     */
    private static final int INDICATOR_BBOFFSET = 58;

    /**
     * The offset to the consolidated bid tick inside the binary buffer.
     */
    private static final int TICKINDICATOR_BBOFFSET = 59;

    /**
     * The offset to the shares per size unit inside the binary buffer.
     */
    private static final int SHARESPERSIZEUNIT_BBOFFSET = 60;

    /**
     * The offset to the bid condition inside the binary buffer.
     */
    private static final int BIDCONDITION_BBOFFSET = 64;
    
    /**
     * The offset to the ask condition inside the binary buffer.
     */
    private static final int ASKCONDITION_BBOFFSET = 65;
    
    /**
     * The offset to the bid size type inside the binary buffer.
     */
    private static final int BIDSIZETYPE_BBOFFSET = 66;

    /**
     * The offset to the ask size type inside the binary buffer.
     */
    private static final int ASKSIZETYPE_BBOFFSET = 67;

    /**
     * The length of the binary buffer.
     */
    public static final int BB_LENGTH = 68;

    /**
     * The offset to the bid Price inside the byte array.
     */
    private static final int BIDPRICE_OFFSET = 36;

    /**
     * The offset to the bid Size inside the byte array.
     */
    private static final int BIDSIZE_OFFSET = 47;

    /**
     * The offset to the bid exchange inside the byte array.
     */
    private static final int BIDEXCODE_OFFSET = 57;

    /**
     * The offset to the ask Price inside the byte array.
     */
    private static final int ASKPRICE_OFFSET = 62;

    /**
     * The offset to the ask Size inside the byte array.
     */
    private static final int ASKSIZE_OFFSET = 73;

    /**
     * The offset to the ask exchange inside the byte array.
     */
    private static final int ASKEXCODE_OFFSET = 83;

    /**
     * The offset to the indicator inside the byte array.
     */
    private static final int INDICATOR_OFFSET = 88;

    /**
     * The offset to the consolidated bid tick inside the byte array.
     */
    private static final int TICKINDICATOR_OFFSET = 89;

    /**
     * The offset to the shares per size unit inside the byte array.
     */
    private static final int SHARESPERSIZEUNIT_OFFSET = 90;
    
    /**
     * The offset to the bid condition inside the byte array.
     */
    private static final int BIDCONDITION_OFFSET = 100;
    
    /**
     * The offset to the ask condition inside the byte array.
     */
    private static final int ASKCONDITION_OFFSET = 101;
    
    /**
     * The offset to the quote date inside the byte array.
     */
    private static final int QUOTE_DATE_OFFSET = 102;

    /**
     * The length of the byte array when storing all fields.
     */
    public static final short STR_LENGTH = QUOTE_DATE_OFFSET + 8;

    
    public static final char BIDASKCONDITION_UNKNOWN = 'U';
    public static final char BIDASKCONDITION_CLOSED = 'C';
    
    
    @Override
    public boolean isConflatable() {
        return true;
    }
    
    /**
     * Constructs an empty Quote.
     */
    public Quote() {
        // No field values are given, so until setters run, getters return Java defaults unless a
        // buffer has been set.
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, 0);
    }
    
    /**
     * Constructs a Quote with information.
     * @param excode The exchange code for the quote stored as a String for
     * convenience. It is converted to bytes.
     * @param currencyID The currency ID stored as a String for convenience.
     * It is converted to bytes.
     * @param timestamp The timestamp of the quote.
     * @param instrumentType The instrument type.
     * @param symbol The symbol for the quote stored as a String for convenience.
     * It is converted to bytes.
     * @param bidSize The bid size.
     * @param bidPrice The bid price.
     * @param bidExcode The bid exchange stored as a String for convenience.
     * It is converted to bytes.
     * @param askSize The ask size.
     * @param askPrice The ask price.
     * @param askExcode The ask exchange stored as a String for convenience.
     * It is converted to bytes.
     * @param indicator The indicator.
     * @param consolidatedBidTick The consolidated bid tick.
     * @param sharesPerSizeUnit The shares per size unit
     * @param bidCondition The bid condition.
     * @param askCondition The ask condition.
     */
    public Quote(String excode,
                 String currencyID,
                 Date timestamp,
                 InstrumentType instrumentType,
                 String symbol,
                 int bidSize,
                 Price bidPrice,
                 String bidExcode,
                 int askSize,
                 Price askPrice,
                 String askExcode,
                 char indicator,
                 Tick consolidatedBidTick,
                 int sharesPerSizeUnit,
                 char bidCondition, 
                 char askCondition) {
        // A null Date yields a null Long rather than unboxing. The constructor it delegates to
        // then maps that null to Long.MIN_VALUE.
        this(getBytesFast(excode),
             getBytesFast(currencyID),
             (timestamp != null ? timestamp.getTime() : null),
             instrumentType,
             getBytesFast(symbol),
             bidSize,
             bidPrice,
             getBytesFast(bidExcode),
             askSize,
             askPrice,
             getBytesFast(askExcode),
             indicator,
             consolidatedBidTick,
             sharesPerSizeUnit,
             bidCondition,
             askCondition);
    }

    /**
     * Constructs a Quote with information.
     * @param excode The exchange code for the quote.
     * @param currencyID The currency ID.
     * @param timestamp The timestamp of the quote.
     * @param instrumentType The instrument type.
     * @param symbol The symbol for the quote.
     * @param bidSize The bid size.
     * @param bidPrice The bid price.
     * @param bidExcode The bid exchange.
     * @param askSize The ask size.
     * @param askPrice The ask price.
     * @param askExcode The ask exchange.
     * @param indicator The indicator.
     * @param consolidatedBidTick The consolidated bid tick.
     * @param sharesPerSizeUnit The shares per size unit
     * @param bidCondition The bid condition.
     * @param askCondition The ask condition.
     */
    public Quote(byte[] excode,
                 byte[] currencyID,
                 Long timestamp,
                 InstrumentType instrumentType,
                 byte[] symbol,
                 int bidSize,
                 Price bidPrice,
                 byte[] bidExcode,
                 int askSize,
                 Price askPrice,
                 byte[] askExcode,
                 char indicator,
                 Tick consolidatedBidTick,
                 int sharesPerSizeUnit,
                 char bidCondition,
                 char askCondition) {
        // Each int size is wrapped in a new QMDecimal, so this Quote does not share its size
        // objects with the caller.
        this(excode,
             currencyID,
             timestamp,
             instrumentType,
             symbol,
             new QMDecimal(bidSize),
             bidPrice,
             bidExcode,
             new QMDecimal(askSize),
             askPrice,
             askExcode,
             indicator,
             consolidatedBidTick,
             sharesPerSizeUnit, 
             bidCondition,
             askCondition);
    }

    /**
     * Constructs a Quote with information.
     * @param excode The exchange code for the quote.
     * @param currencyID The currency ID.
     * @param timestamp The timestamp of the quote.
     * @param instrumentType The instrument type.
     * @param symbol The symbol for the quote.
     * @param bidSize The bid size.
     * @param bidPrice The bid price.
     * @param bidExcode The bid exchange.
     * @param askSize The ask size.
     * @param askPrice The ask price.
     * @param askExcode The ask exchange.
     * @param indicator The indicator.
     * @param consolidatedBidTick The consolidated bid tick.
     * @param sharesPerSizeUnit The shares per size unit
     * @param bidCondition The bid condition.
     * @param askCondition The ask condition.
     */
    public Quote(byte[] excode,
                 byte[] currencyID,
                 Long timestamp,
                 InstrumentType instrumentType,
                 byte[] symbol,
                 QMDecimal bidSize,
                 Price bidPrice,
                 byte[] bidExcode,
                 QMDecimal askSize,
                 Price askPrice,
                 byte[] askExcode,
                 char indicator,
                 Tick consolidatedBidTick,
                 int sharesPerSizeUnit,
                 char bidCondition,
                 char askCondition) {
        // A null timestamp becomes Long.MIN_VALUE, because the superclass takes a primitive long.
        // setFields runs after super so that each setter can write into whichever buffers the
        // superclass has set up.
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, excode, currencyID,
                (timestamp != null ? timestamp : Long.MIN_VALUE),
                instrumentType, symbol, 0);
        setFields(bidSize,
                bidPrice,
                bidExcode,
                askSize,
                askPrice,
                askExcode,
                indicator,
                consolidatedBidTick,
                sharesPerSizeUnit,
                bidCondition,
                askCondition);
    }


    /**
     * Overwrites the values of the quote.
     * @param excode the new value for excode.
     * @param currencyID the new value for currencyID.
     * @param timestamp the new value for timestamp.
     * @param instrumentType the new value for instrumentType.
     * @param symbol the new value for symbol.
     * @param bidSize the new value for bidSize.
     * @param bidPrice the new value for bidPrice.
     * @param bidExcode the new value for bidExcode.
     * @param askSize the new value for askSize.
     * @param askPrice the new value for askPrice.
     * @param askExcode the new value for askExcode.
     * @param indicator the new value for indicator.
     * @param consolidatedBidTick the new value for consolidatedBidTick
     * @param sharesPerSizeUnit the new value for sharesPerSizeUnit
     * @param bidCondition the new value for bidCondition
     * @param askCondition the new value for askCondition
     * @return this object with fields overwritten by new values.
     */
    public Quote setFields(byte[] excode, byte[] currencyID,
                          long timestamp, InstrumentType instrumentType, 
                          byte[] symbol, int bidSize, 
                          Price bidPrice, byte[] bidExcode, 
                          int askSize, Price askPrice, 
                          byte[] askExcode, char indicator, 
                          Tick consolidatedBidTick,
                          int sharesPerSizeUnit,
                          char bidCondition,
                          char askCondition) {
        // Key fields are set first. The quote fields below are written at offsets that include
        // longSymbolLengthAdjustment, so anything that changes it must already be in place.
        super.setFields(excode, currencyID, timestamp, instrumentType, symbol);
        return setFields(new QMDecimal(bidSize),
                bidPrice,
                bidExcode,
                new QMDecimal(askSize),
                askPrice,
                askExcode,
                indicator,
                consolidatedBidTick,
                sharesPerSizeUnit,
                bidCondition,
                askCondition);
    }

    /**
     * overwrites the values of the quote.
     * @param bidSize the new value for bidSize.
     * @param bidPrice the new value for bidPrice.
     * @param bidExcode the new value for bidExcode.
     * @param askSize the new value for askSize.
     * @param askPrice the new value for askPrice.
     * @param askExcode the new value for askExcode.
     * @param indicator the new value for indicator.
     * @param consolidatedBidTick the new value for consolidatedBidTick
     * @param sharesPerSizeUnit the new value for sharesPerSizeUnit
     * @param bidCondition the new value for bidCondition
     * @param askCondition the new value for askCondition
     * @return this object with fields overwritten by new values.
     */
    public Quote setFields(QMDecimal bidSize, Price bidPrice, byte[] bidExcode,
            QMDecimal askSize, Price askPrice, byte[] askExcode,
            char indicator, Tick consolidatedBidTick, int sharesPerSizeUnit,
            char bidCondition, char askCondition) {
        // Each setter writes through to bb and bytes when they exist, so fields are updated in
        // place without any separate write step.
        setBidSize(bidSize);
        setBidPrice(bidPrice);
        setBidExcode(bidExcode);
        setAskSize(askSize);
        setAskPrice(askPrice);
        setAskExcode(askExcode);
        setIndicator(indicator);
        setConsolidatedBidTick(consolidatedBidTick);
        setSharesPerSizeUnit(sharesPerSizeUnit);
        setBidCondition(bidCondition);
        setAskCondition(askCondition);
        return this;
    }

    /**
     * Constructs a Quote out of the bytes in the given buffer.
     * @param buffy The buffer that holds the bytes for this message.
     */
    public Quote(ByteBuffer buffy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, 0);
    }
    
    /**
     * Constructs a Quote out of the bytes in the ByteBuffer.
     * @param buffy the ByteBuffer that has the format for the bytes for this
     * message.
     * @param copy a boolean to see if the bytes need to be copied.
     */
    public Quote(ByteBuffer buffy, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, copy, 0);
    }
    
    /**
     * A constructor for passing in a larger buffer and starting at
     * an offset in the buffer.
     * @param bytes The buffer as just a byte array.
     * @param offset The offset to start reading from.
     * @param copy boolean indicating if bytes need to be copied.
     */
    public Quote(byte[] bytes, int offset, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, 
                bytes, offset, copy, 0);
    }
    

    /**
     * Construct a quote over the provided ByteBuffer, with copy set to true.
     * @param bb the ByteBuffer to build this message from.
     * @return new Quote constructed with the provided ByteBuffer.
     */
    public static Quote wrap(ByteBuffer bb) {
        // Always passes copy as true.
        return new Quote(bb, true);
    }

    @Override
    public long getLongTimestamp() {
        // The binary form keeps the whole timestamp as one long at offset 9. The text form splits
        // it into HHMMSSmmm time at offset + 13 and a yyyyMMdd date at QUOTE_DATE_OFFSET, and the
        // two are combined here. If neither buffer is present, the cached timestamp value is
        // returned.
        if ((timestampState & 4) == 0) {
            if ((timestampState & 1) > 0 || isBBSet()) {
                timestamp = getNonNullableLong(bb, TIMESTAMP_BBOFFSET);
            } else if ((timestampState & 2) > 0 || bytesSet) {
                timestamp = addNonNullableHHMMSSmmmTimestamp(bytes, 
                        offset + TIMESTAMP_OFFSET,
                        addyyyyMMddDate(bytes, offset + QUOTE_DATE_OFFSET + longSymbolLengthAdjustment, null));
            }
            timestampState |= 4;
        }
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        super.setTimestamp(timestamp);
        // The superclass stores the timestamp itself. Only the byte array keeps a separate date
        // field, so it is updated here whenever bytes exist.
        if (bytes != null) {
            putyyyyMMddDate(timestamp, bytes, offset + QUOTE_DATE_OFFSET + longSymbolLengthAdjustment);
        }
    }
    
    @Override
    public void writeBytes() {
        // The date is checked and written before super.writeBytes(), because that call may set bit
        // 2 of timestampState, and running this afterwards could skip the date. The byte array
        // holds the date as yyyyMMdd in the eight chars at QUOTE_DATE_OFFSET, 102 to 109, which
        // makes STR_LENGTH 110.
        if ((timestampState & 2) == 0) {
            putyyyyMMddDate(getLongTimestamp(), bytes,
                    offset + QUOTE_DATE_OFFSET + longSymbolLengthAdjustment);
        }
        super.writeBytes();
        // Text layout from offset plus longSymbolLengthAdjustment: bid price 36-46 (11 chars), bid
        // size 47-56, bid excode 57-61 (5 chars), ask price 62-72, ask size 73-82, ask excode
        // 83-87, indicator 88, tick 89. Shares per unit is 90-99 (10 chars), then the conditions
        // at 100 and 101. A width change here must shift every later offset.
        if ((bidPriceState & 2) == 0) {
            putPrice(getBidPrice(), bytes, offset + BIDPRICE_OFFSET
                    + longSymbolLengthAdjustment, 11);
            bidPriceState |= 2;
        }
        if ((bidSizeState & 2) == 0) {
            putDecimal(getDecimalBidSize(), bytes, offset + BIDSIZE_OFFSET
                    + longSymbolLengthAdjustment);
            bidSizeState |= 2;
        }
        if ((bidExcodeState & 2) == 0) {
            putString(getBidExcodeBytes(), bytes, offset + BIDEXCODE_OFFSET
                    + longSymbolLengthAdjustment, 5);
            bidExcodeState |= 2;
        }
        if ((askPriceState & 2) == 0) {
            putPrice(getAskPrice(), bytes, offset + ASKPRICE_OFFSET 
                    + longSymbolLengthAdjustment, 11);
            askPriceState |= 2;
        }
        if ((askSizeState & 2) == 0) {
            putDecimal(getDecimalAskSize(), bytes, offset + ASKSIZE_OFFSET
                    + longSymbolLengthAdjustment);
            askSizeState |= 2;
        }
        if ((askExcodeState & 2) == 0) {
            putString(getAskExcodeBytes(), bytes, offset + ASKEXCODE_OFFSET
                    + longSymbolLengthAdjustment, 5);
            askExcodeState |= 2;
        }
        if ((indicatorState & 2) == 0) {
            bytes[offset + INDICATOR_OFFSET + longSymbolLengthAdjustment] 
                        = (byte) getIndicator();
            indicatorState |= 2;
        }
        if ((bidTickState & 2) == 0) {
            // A null tick is stored as a space, so getConsolidatedBidTick() reads it back as null.
            bytes[offset + TICKINDICATOR_OFFSET + longSymbolLengthAdjustment]
                    = (byte) (getConsolidatedBidTick() != null ? getConsolidatedBidTick().charValue() : ' ');
            bidTickState |= 2;
        }
        if ((sharesPerSizeUnitState & 2) == 0) {
            putInt(getSharesPerSizeUnit(), bytes, offset + SHARESPERSIZEUNIT_OFFSET
                    + longSymbolLengthAdjustment, 10);
            sharesPerSizeUnitState |= 2;
        }
        if ((bidConditionState & 2) == 0) {
            bytes[offset + BIDCONDITION_OFFSET + longSymbolLengthAdjustment]
                    = (byte) (getBidCondition());
            bidConditionState |= 2;
        }
        if ((askConditionState & 2) == 0) {
            bytes[offset + ASKCONDITION_OFFSET + longSymbolLengthAdjustment]
                    = (byte) (getAskCondition());
            askConditionState |= 2;
        }
    }
   
    /**
     * This will overwrite the current information in the buffer
     * with the contents of the internal fields.
     */
    @Override
    protected void writeBB() {
        // Binary layout relative to longSymbolLengthAdjustment: bid price 30-34, bid size 35-38,
        // bid excode 39-43, ask price 44-48, ask size 49-52, ask excode 53-57, indicator 58, tick
        // 59, shares per unit 60-63, bid and ask condition 64 and 65. Bid and ask size type bytes
        // sit at 66 and 67, giving BB_LENGTH 68.
        super.writeBB();
        if ((bidSizeState & 1) == 0) {
            putDecimal(getDecimalBidSize(), bb,
                    BIDSIZETYPE_BBOFFSET + longSymbolLengthAdjustment,
                    BIDSIZE_BBOFFSET + longSymbolLengthAdjustment);
            bidSizeState |= 1;
        }
        if ((bidPriceState & 1) == 0) {
            putPrice(getBidPrice(), bb,
                    BIDPRICE_BBOFFSET + longSymbolLengthAdjustment);
            bidPriceState |= 1;
        }
        if ((bidExcodeState & 1) == 0) {
            putString(getBidExcodeBytes(), bb,
                    BIDEXCODE_BBOFFSET + longSymbolLengthAdjustment,
                    5);
            bidExcodeState |= 1;
        }
        if ((askSizeState & 1) == 0) {
            putDecimal(getDecimalAskSize(), bb,
                    ASKSIZETYPE_BBOFFSET + longSymbolLengthAdjustment,
                    ASKSIZE_BBOFFSET + longSymbolLengthAdjustment);
            askSizeState |= 1;
        }
        if ((askPriceState & 1) == 0) {
            putPrice(getAskPrice(), bb,
                    ASKPRICE_BBOFFSET + longSymbolLengthAdjustment);
            askPriceState |= 1;
        }
        if ((askExcodeState & 1) == 0) {
            putString(getAskExcodeBytes(), bb,
                    ASKEXCODE_BBOFFSET + longSymbolLengthAdjustment,
                    5);
            askExcodeState |= 1;
        }
        if ((indicatorState & 1) == 0) {
            putChar(getIndicator(), bb, INDICATOR_BBOFFSET
                    + longSymbolLengthAdjustment);
            indicatorState |= 1;
        }
        if ((bidTickState & 1) == 0) {
            // A null tick goes to the binary buffer as a null Character, which
            // getConsolidatedBidTick() turns back into null.
            putCharacter(getConsolidatedBidTick() != null ? getConsolidatedBidTick().charValue() : null,
                         bb,
                         TICKINDICATOR_BBOFFSET + longSymbolLengthAdjustment);
            bidTickState |= 1;
        }
        if ((sharesPerSizeUnitState & 1) == 0) {
            putInt(getSharesPerSizeUnit(), bb,
                    SHARESPERSIZEUNIT_BBOFFSET + longSymbolLengthAdjustment);
            sharesPerSizeUnitState |= 1;
        }
        if ((bidConditionState & 1) == 0) {
            putChar(getBidCondition(), bb,
                    BIDCONDITION_BBOFFSET + longSymbolLengthAdjustment);
            bidConditionState |= 1;
        }
        if ((askConditionState & 1) == 0) {
            putChar(getAskCondition(), bb,
                    ASKCONDITION_BBOFFSET + longSymbolLengthAdjustment);
            askConditionState |= 1;
        }
    }
    
    /**
     * Grabs the bid price for this Quote.
     * @return the bid price as a double.
     */
    public double getDoubleBidPrice() {
        // Reads the price straight into a double without building a Price object. Once loaded, it
        // stays cached until a setter or setAllStates() clears bit 4.
        if ((doubleBidPriceState & 4) == 0) {
            if ((doubleBidPriceState & 1) > 0 || isBBSet()) {
                doubleBidPrice = getDoublePrice(bb,
                        BIDPRICE_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((doubleBidPriceState & 2) > 0 || bytesSet) {
                doubleBidPrice = getDoublePrice(bytes, offset + BIDPRICE_OFFSET
                        + longSymbolLengthAdjustment,  11);
            }
            doubleBidPriceState |= 4;
        }
        return doubleBidPrice;
    }

    /**
     * Grabs the bid price for this Quote.
     * @return the bid price.
     */
    public Price getBidPrice() {
        if ((bidPriceState & 4) == 0) {
            if ((bidPriceState & 1) > 0 || isBBSet()) {
                bidPrice = getPrice(bb, BIDPRICE_BBOFFSET 
                        + longSymbolLengthAdjustment);
            } else if ((bidPriceState & 2) > 0 || bytesSet) {
                bidPrice = getPrice(bytes, offset + BIDPRICE_OFFSET 
                        + longSymbolLengthAdjustment, 11);
            }
            bidPriceState |= 4;
        }
        // The double cache is refreshed from the Price on every call, and it takes the same state
        // bits. This keeps getDoubleBidPrice() from rereading the buffer afterwards.
        // Double.MIN_VALUE is the smallest positive double, not a negative marker, so a null price
        // reads as a tiny positive value.
        doubleBidPrice = bidPrice != null ? bidPrice.doubleValue() : Double.MIN_VALUE;
        doubleBidPriceState = bidPriceState;
        return bidPrice;
    }

    /**
     * Grabs the bid size for this Quote.
     * @return the bid size.
     */
    public int getBidSize() {
         // A missing size is reported as 0, so callers cannot tell a null size from a zero size
         // through this method.
         return getDecimalBidSize() != null ? getDecimalBidSize().intValue() : 0;
    }

    /**
     * Grabs the bid size for this Quote.
     * @return the bid size.
     */
    public QMDecimal getDecimalBidSize() {
        if ((bidSizeState & 4) == 0) {
            if ((bidSizeState & 1) > 0 || isBBSet()) {
                bidSize = getDecimal(bb, BIDSIZETYPE_BBOFFSET 
                        + longSymbolLengthAdjustment, BIDSIZE_BBOFFSET
                        + longSymbolLengthAdjustment);
            } else if ((bidSizeState & 2) > 0 || bytesSet) {
                bidSize = getDecimal(bytes, BIDSIZE_OFFSET
                        + offset + longSymbolLengthAdjustment);
            }
            bidSizeState |= 4;
        }
        return bidSize;
    }

    /**
     * Grabs the bid size in shares
     * @return The bid size in shares
     */
    public QMDecimal getDecimalBidSizeInShares() {
        // The delivered size is multiplied by shares per size unit. For example, size 5 with 100
        // shares per unit gives 500 shares. A null size gives null, not zero.
        return getDecimalBidSize() != null 
                   ? getDecimalBidSize().multiply(getSharesPerSizeUnit())
                   : null;
    }

    /**
     * Grabs the ask size in shares
     * @return The ask size in shares
     */
    public QMDecimal getDecimalAskSizeInShares() {
        return getDecimalAskSize() != null
                   ? getDecimalAskSize().multiply(getSharesPerSizeUnit())
                   : null;
    }

    /**
     * Grabs the bid size in shares for this Quote.
     * @return the bid size in shares.
     */
    public int getBidSizeInShares() {
        // A null size in shares is reported as 0, the same as a real size of zero.
        QMDecimal size = getDecimalBidSizeInShares();
        return size != null ? size.intValue() : 0;
    }
    
    /**
     * Grabs the ask size in shares for this Quote.
     * @return the ask size in shares.
     */
    public int getAskSizeInShares() {
        QMDecimal size = getDecimalAskSizeInShares();
        return size != null ? size.intValue() : 0;
    }

    /**
     * Gets the shares per size unit
     * @return The shares per size unit
     */
    public int getSharesPerSizeUnit() {
        if ((sharesPerSizeUnitState & 4) == 0) {
            if ((sharesPerSizeUnitState & 1) > 0 || isBBSet()) {
                sharesPerSizeUnit = getInt(bb, SHARESPERSIZEUNIT_BBOFFSET 
                        + longSymbolLengthAdjustment);
            } else if ((sharesPerSizeUnitState & 2) > 0 || bytesSet) {
                sharesPerSizeUnit = getInt(bytes, offset + SHARESPERSIZEUNIT_OFFSET 
                        + longSymbolLengthAdjustment, 10);
            }
            sharesPerSizeUnitState |= 4;
        }
        return sharesPerSizeUnit;
    }
    
    /**
     * This is a string cache of the bid excode bytes. The byte setter and resetTransientFields()
     * clear it, and copyTransients() carries it to copies.
     */
    private transient String bidExcodeString;

    /**
     * Grabs the exchange for the bid of this Quote.
     * @return the bid exchange.
     */
    public String getBidExcode() {
        if (bidExcodeString == null) {
            bidExcodeString = toString(getBidExcodeBytes());
        }
        return bidExcodeString;
    }

    /**
     * Grabs the exchange for the bid of this Quote.
     * @return the bid exchange.
     */
    public byte[] getBidExcodeBytes() {
        if ((bidExcodeState & 4) == 0) {
            if ((bidExcodeState & 1) > 0 || isBBSet()) {
                bidExcode = getStringBytes(bb, BIDEXCODE_BBOFFSET 
                        + longSymbolLengthAdjustment, 
                        5);
            } else if ((bidExcodeState & 2) > 0 || bytesSet) {
                bidExcode = getStringBytes(bytes, offset + BIDEXCODE_OFFSET 
                        + longSymbolLengthAdjustment, 5);
            }
            bidExcodeState |= 4;
        }
        return bidExcode;
    }

    /**
     * Grabs the ask price for this Quote.
     * @return the ask price as a double.
     */
    public double getDoubleAskPrice() {
        if ((doubleAskPriceState & 4) == 0) {
            if ((doubleAskPriceState & 1) > 0 || isBBSet()) {
                doubleAskPrice = getDoublePrice(bb, ASKPRICE_BBOFFSET 
                        + longSymbolLengthAdjustment);
            } else if ((doubleAskPriceState & 2) > 0 || bytesSet) {
                doubleAskPrice = getDoublePrice(bytes, offset + ASKPRICE_OFFSET 
                        + longSymbolLengthAdjustment, 11);
            }
            doubleAskPriceState |= 4;
        }
        return doubleAskPrice;
    }

    /**
     * Grabs the ask price for this Quote.
     * @return the ask price.
     */
    public Price getAskPrice() {
        if ((askPriceState & 4) == 0) {
            if ((askPriceState & 1) > 0 || isBBSet()) {
                askPrice = getPrice(bb, ASKPRICE_BBOFFSET 
                        + longSymbolLengthAdjustment);
            } else if ((askPriceState & 2) > 0 || bytesSet) {
                askPrice = getPrice(bytes, offset + ASKPRICE_OFFSET 
                        + longSymbolLengthAdjustment, 11);
            }
            askPriceState |= 4;
            // Here the double cache is refreshed only when the Price has just been loaded. Later
            // calls reuse whatever getDoubleAskPrice() or setAskPrice() left in place.
            doubleAskPrice = askPrice != null ? askPrice.doubleValue() : Double.MIN_VALUE;
            doubleAskPriceState = askPriceState;
        }
        return askPrice;
    }
    
    /**
     * Grabs the ask size for this Quote.
     * @return the ask size.
     */
    public int getAskSize() {
        return getDecimalAskSize() != null ? getDecimalAskSize().intValue() : 0;
    }

    /**
     * Grabs the ask size for this Quote.
     * @return the ask size.
     */
    public QMDecimal getDecimalAskSize() {
        if ((askSizeState & 4) == 0) {
            if ((askSizeState & 1) > 0 || isBBSet()) {
                askSize = getDecimal(bb, ASKSIZETYPE_BBOFFSET 
                        + longSymbolLengthAdjustment, ASKSIZE_BBOFFSET 
                        + longSymbolLengthAdjustment);
            } else if ((askSizeState & 2) > 0 || bytesSet) {
                askSize = getDecimal(bytes, ASKSIZE_OFFSET
                        + offset + longSymbolLengthAdjustment);
            }
            askSizeState |= 4;
        }
        return askSize;
    }

    /**
     * This is a string cache of the ask excode bytes, with the same rules as bidExcodeString.
     */
    private transient String askExcodeString;
    /**
     * Grabs the exchange for the ask of this Quote.
     * @return the ask exchange.
     */
    public String getAskExcode() {
        if (askExcodeString == null) {
            askExcodeString = toString(getAskExcodeBytes());
        } 
        return askExcodeString;
    }

    /**
     * Grabs the exchange for the ask of this Quote.
     * @return the ask exchange.
     */
    public byte[] getAskExcodeBytes() {
        if ((askExcodeState & 4) == 0) {
            if ((askExcodeState & 1) > 0 || isBBSet()) {
                askExcode = getStringBytes(bb, ASKEXCODE_BBOFFSET 
                        + longSymbolLengthAdjustment, 
                        5);
            } else if ((askExcodeState & 2) > 0 || bytesSet) {
                askExcode = getStringBytes(bytes, offset + ASKEXCODE_OFFSET
                        + longSymbolLengthAdjustment, 5);
            }
            askExcodeState |= 4;
        }
        return askExcode;
    }

    /**
     * Grabs the indicator for this Quote.
     * @return the indicator.
     */
    public char getIndicator() {
        if ((indicatorState & 4) == 0) {
            if ((indicatorState & 1) > 0 || isBBSet()) {
                indicator = getChar(bb, INDICATOR_BBOFFSET
                        + longSymbolLengthAdjustment);
            } else if ((indicatorState & 2) > 0 || bytesSet) {
                // Casting a byte to char sign-extends, so only values 0 to 127 come back
                // unchanged. The writers cast char to byte and drop the high 8 bits. For example,
                // 0xE9 is stored as byte -23 and read back as char 0xFFE9. The same holds for both
                // condition fields and the tick.
                indicator = (char) bytes[offset + INDICATOR_OFFSET
                                         + longSymbolLengthAdjustment];
            }
            indicatorState |= 4;
        }
        return indicator;
    }
    
    /**
     * Grabs the bid condition for this Quote.
     * @return the bid condition
     */
    public char getBidCondition() {
        if ((bidConditionState & 4) == 0) {
            if ((bidConditionState & 1) > 0 || isBBSet()) {
                bidCondition = getChar(bb, BIDCONDITION_BBOFFSET 
                        + longSymbolLengthAdjustment);
            } else if ((bidConditionState & 2) > 0 || bytesSet) {
                bidCondition = (char) bytes[offset + BIDCONDITION_OFFSET
                        + longSymbolLengthAdjustment];
            }
            bidConditionState |= 4;
        }
        return bidCondition;
    }

    

    /**
     * Grabs the ask condition for this Quote.
     * @return the ask condition
     */
    public char getAskCondition() {
        if ((askConditionState & 4) == 0) {
            if ((askConditionState & 1) > 0 || isBBSet()) {
                askCondition = getChar(bb, ASKCONDITION_BBOFFSET 
                        + longSymbolLengthAdjustment);
            } else if ((askConditionState & 2) > 0 || bytesSet) {
                askCondition = (char) bytes[offset + ASKCONDITION_OFFSET
                        + longSymbolLengthAdjustment];
            }
            askConditionState |= 4;
        }
        return askCondition;
    }
    
    /**
     * Grabs the consolidated bid tick for this Quote.
     * @return the bid tick (null if unknown).
     */
    public Tick getConsolidatedBidTick() {
        if ((bidTickState & 4) == 0) {
            if ((bidTickState & 1) > 0 || isBBSet()) {
                Character c = getCharacter(bb, TICKINDICATOR_BBOFFSET 
                        + longSymbolLengthAdjustment);
                // An absent tick character in bb gives a null tick, not an exception.
                consolidatedBidTick = c != null ? Tick.valueOf(c.charValue()) : null;
            } else if ((bidTickState & 2) > 0 || bytesSet) {
                char c = (char) bytes[offset + TICKINDICATOR_OFFSET
                        + longSymbolLengthAdjustment];
                // In the byte array, a space means no tick, matching what the setter and
                // writeBytes() store for null. In the binary buffer, the absence is a null
                // Character instead.
                consolidatedBidTick = (c != ' ') ? Tick.valueOf(c) : null;
            }
            bidTickState |= 4;
        }
        return consolidatedBidTick;
    }
    
    /**
     * Sets both sides to BIDASKCONDITION_UNKNOWN through the normal setters, so buffers are
     * updated as well.
     */
    public void resetCondition() {
        setBidCondition(BIDASKCONDITION_UNKNOWN);
        setAskCondition(BIDASKCONDITION_UNKNOWN);
    }

    /**
     * Sets the bid price for this Quote and the appropriate
     * new state calculations.
     * @param bidPrice the new bid price.
     */
    public void setBidPrice(Price bidPrice) {
        this.bidPrice = bidPrice;
        // Assigning 4 rather than ORing clears bits 1 and 2. A buffer that is absent now is then
        // rewritten by writeBB() or writeBytes() later, instead of keeping an old price.
        bidPriceState = 4;
        doubleBidPrice = bidPrice != null ? bidPrice.doubleValue() : Double.MIN_VALUE;
        doubleBidPriceState = bidPriceState;
        if (bb != null) {
            putPrice(getBidPrice(), bb, BIDPRICE_BBOFFSET
                    + longSymbolLengthAdjustment);
            bidPriceState |= 1;
        }
        if (bytes != null) {
            putPrice(getBidPrice(), bytes, offset
                    + BIDPRICE_OFFSET + longSymbolLengthAdjustment, 11);
            bidPriceState |= 2;
        }
    }

    /**
     * Sets the bid size for this Quote and the appropriate
     * new state calculations.
     * @param bidSize the new bid size.
     */
    public void setBidSize(QMDecimal bidSize) {
        this.bidSize = bidSize;
        bidSizeState = 4;
        if (bb != null) {
            putDecimal(this.bidSize, bb,
                    BIDSIZETYPE_BBOFFSET + longSymbolLengthAdjustment,
                    BIDSIZE_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putDecimal(this.bidSize, bytes,
                    BIDSIZE_OFFSET + offset + longSymbolLengthAdjustment);
        }
    }

    /**
     * Sets the bid size for this Quote and the appropriate
     * new state calculations.
     * @param bidSize the new bid size.
     */
    public void setBidSize(int bidSize) {
        // When a size object already exists, it is updated through setValue rather than replaced.
        // Any caller still holding the QMDecimal passed in earlier shares that object and sees the
        // new value.
        if (this.bidSize == null) {
            setBidSize(new QMDecimal(bidSize));
        } else {
            this.bidSize.setValue(bidSize);
            setBidSize(this.bidSize);
        }
    }

    /**
     * Sets the bidExcode for this Quote and the appropriate
     * new state calculations.
     * @param bidExcode the new bidExcode.
     */
    public void setBidExcode(String bidExcode) {
        setBidExcode(getBytesFast(bidExcode));
        // The string cache is set after the byte setter, because setBidExcode(byte[]) clears it.
        // Doing it first would lose the string.
        bidExcodeString = bidExcode;
    }

    /**
     * Sets the bidExcode for this Quote and the appropriate
     * new state calculations.
     * @param bidExcode the new bidExcode.
     */
    public void setBidExcode(byte[] bidExcode) {
        this.bidExcode = bidExcode;
        // Clearing the string cache makes getBidExcode() rebuild it from the new bytes.
        bidExcodeString = null;
        bidExcodeState = 4;

        if (bb != null) {
            putString(bidExcode, bb,
                    BIDEXCODE_BBOFFSET + longSymbolLengthAdjustment, 5);
            bidExcodeState |= 1;
        }
        if (bytes != null) {
            putString(bidExcode, bytes, offset + 
                    BIDEXCODE_OFFSET + longSymbolLengthAdjustment, 5);
            bidExcodeState |= 2;
        }
    }

    /**
     * Sets the ask price for this Quote and the appropriate
     * new state calculations.
     * @param askPrice the new ask price.
     */
    public void setAskPrice(Price askPrice) {
        this.askPrice = askPrice;
        askPriceState = 4;
        doubleAskPrice = askPrice != null ? askPrice.doubleValue() : Double.MIN_VALUE;
        doubleAskPriceState = askPriceState;
        if (bb != null) {
            putPrice(getAskPrice(), bb, ASKPRICE_BBOFFSET
                    + longSymbolLengthAdjustment);
            askPriceState |= 1;
        }
        if (bytes != null) {
            putPrice(getAskPrice(), bytes, offset
                    + ASKPRICE_OFFSET + longSymbolLengthAdjustment, 11);
            askPriceState |= 2;
        }
    }

    /**
     * Sets the ask size for this Quote and the appropriate
     * new state calculations.
     * @param askSize the new ask size.
     */
    public void setAskSize(QMDecimal askSize) {
        this.askSize = askSize;
        askSizeState = 4;
        if (bb != null) {
            putDecimal(this.askSize, bb,
                    ASKSIZETYPE_BBOFFSET + longSymbolLengthAdjustment,
                    ASKSIZE_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putDecimal(this.askSize, bytes,
                    ASKSIZE_OFFSET + offset + longSymbolLengthAdjustment);
        }
    }

    /**
     * Sets the ask size for this Quote and the appropriate
     * new state calculations.
     * @param askSize the new ask size.
     */
    public void setAskSize(int askSize) {
        if (this.askSize == null) {
            setAskSize(new QMDecimal(askSize));
        } else {
            this.askSize.setValue(askSize);
            setAskSize(this.askSize);
        }
    }

    /**
     * Sets the shares per size unit value
     * @param sharesPerSizeUnit the new shares per size unit
     */
    public void setSharesPerSizeUnit(int sharesPerSizeUnit) {
        this.sharesPerSizeUnit = sharesPerSizeUnit;
        sharesPerSizeUnitState = 4;
        if (bb != null) {
            putInt(getSharesPerSizeUnit(), bb,
                    SHARESPERSIZEUNIT_BBOFFSET + longSymbolLengthAdjustment);
            sharesPerSizeUnitState |= 1;
        }
        if (bytes != null) {
            putInt(getSharesPerSizeUnit(), bytes,
                    offset + SHARESPERSIZEUNIT_OFFSET + longSymbolLengthAdjustment,
                    10);
            sharesPerSizeUnitState |= 2;
        }
    }

    /**
     * Sets the askExcode for this Quote and the appropriate
     * new state calculations.
     * @param askExcode the new askExcode.
     */
    public void setAskExcode(String askExcode) {
        setAskExcode(getBytesFast(askExcode));
        // Set after the byte setter, which clears this cache.
        askExcodeString = askExcode;
    }

    /**
     * Sets the askExcode for this Quote and the appropriate
     * new state calculations.
     * @param askExcode the new askExcode.
     */
    public void setAskExcode(byte[] askExcode) {
        this.askExcode = askExcode;
        // Clearing the string cache makes getAskExcode() rebuild it from the new bytes.
        askExcodeString = null;
        askExcodeState = 4;
        if (bb != null) {
            putString(askExcode, bb, 
                    ASKEXCODE_BBOFFSET + longSymbolLengthAdjustment, 5);
            askExcodeState |= 1;
        }
        if (bytes != null) {
            putString(askExcode, bytes, offset + 
                    ASKEXCODE_OFFSET + longSymbolLengthAdjustment, 5);
            askExcodeState |= 2;
        }
    }

    /**
     * Sets the indicator for this Quote and the appropriate
     * new state calculations.
     * @param indicator the new indicator.
     */
    public void setIndicator(char indicator) {
        this.indicator = indicator;
        indicatorState = 4;
        if (bb != null) {
            putChar(getIndicator(), bb, INDICATOR_BBOFFSET
                    + longSymbolLengthAdjustment);
            indicatorState |= 1;
        }
        if (bytes != null) {
            bytes[offset + INDICATOR_OFFSET + longSymbolLengthAdjustment]
                    = (byte) getIndicator();
            indicatorState |= 2;
        }
    }

    /**
     * Sets the bid condition for this Quote and the appropriate
     * new state calculations.
     * @param bidCondition the new bid condition.
     */
    public void setBidCondition(char bidCondition) {
        this.bidCondition = bidCondition;
        bidConditionState = 4;
        if (bb != null) {
            putChar(getBidCondition(), bb, BIDCONDITION_BBOFFSET
                    + longSymbolLengthAdjustment);
            bidConditionState |= 1;
        }
        if (bytes != null) {
            bytes[offset + BIDCONDITION_OFFSET + longSymbolLengthAdjustment]
                    = (byte) getBidCondition();
            bidConditionState |= 2;
        }
    }
    

    /**
     * Sets the ask condition for this Quote and the appropriate
     * new state calculations.
     * @param askCondition the new ask condition.
     */
    public void setAskCondition(char askCondition) {
        this.askCondition = askCondition;
        askConditionState = 4;
        if (bb != null) {
            putChar(getAskCondition(), bb, ASKCONDITION_BBOFFSET
                    + longSymbolLengthAdjustment);
            askConditionState |= 1;
        }
        if (bytes != null) {
            bytes[offset + ASKCONDITION_OFFSET + longSymbolLengthAdjustment]
                    = (byte) getAskCondition();
            askConditionState |= 2;
        }
    }
    /**
     * Sets the consolidatedBidTick for this Quote and the appropriate
     * new state calculations.
     * @param consolidatedBidTick the new consolidatedBidTick.
     */
    public void setConsolidatedBidTick(Tick consolidatedBidTick) {
        this.consolidatedBidTick = consolidatedBidTick;
        bidTickState = 4;
        if (bb != null) {
            // The two branches keep a null tick as a null Character in bb, while a present tick is
            // written as a plain char.
            if (getConsolidatedBidTick() != null) {
                putChar(getConsolidatedBidTick().charValue(), bb, TICKINDICATOR_BBOFFSET
                        + longSymbolLengthAdjustment);
            } else {
                putCharacter(null, bb, TICKINDICATOR_BBOFFSET
                        + longSymbolLengthAdjustment);
            }
            bidTickState |= 1;
        }
        if (bytes != null) {
            bytes[offset + TICKINDICATOR_OFFSET + longSymbolLengthAdjustment]
                    = (byte) (getConsolidatedBidTick() != null ? getConsolidatedBidTick().charValue() : ' ');
            bidTickState |= 2;
        }
    }
    
    
    /**
     * Gets this Quote as a string.
     * @return A string representation of this Quote.
     */
    @Override
    public String toString() {
        return super.toString()
                + ", " + getBidPrice()
                + ", " + getDecimalBidSize()
                + ", " + getBidExcode()
                + ", " + getAskPrice()
                + ", " + getDecimalAskSize()
                + ", " + getAskExcode()
                + ", " + getIndicator()
                + ", " + getConsolidatedBidTick() 
                + ", " + getSharesPerSizeUnit()
                + ", " + getBidCondition() 
                + ", " + getAskCondition();
    }

    /**
     * Copies transient fields
     * @param copy Quote to copy fields to
     */
    @Override
    protected void copyTransients(GenericDataMessage copy) {
        super.copyTransients(copy);
        // The cast assumes copy is a Quote; any other type throws ClassCastException.
        Quote qm = (Quote) copy;
        qm.askExcodeString = askExcodeString;
        qm.bidExcodeString = bidExcodeString;
    }

    /**
     * Sets (or resets) all field states
     * @param state byte state identifier
     */
    @Override
    protected void setAllStates(byte state) {
        // Every state field must be listed, including the double price states. A field left out
        // would keep stale bits and return an old cached value after the buffers change.
        super.setAllStates(state);
        bidExcodeState = state;
        bidPriceState = state;
        bidSizeState = state;
        sharesPerSizeUnitState = state;
        askExcodeState = state;
        askPriceState = state;
        askSizeState = state;
        indicatorState = state;
        bidTickState = state;
        bidConditionState = state;
        askConditionState = state;
        doubleAskPriceState = state;
        doubleBidPriceState = state;
    }

    /**
     * Resets transient fields
     */
    @Override
    protected void resetTransientFields() {
        // The excode string caches must be dropped here, or getBidExcode() and getAskExcode()
        // would return strings from the previous contents.
        super.resetTransientFields();
        askExcodeString = null;
        bidExcodeString = null;
    }
}
