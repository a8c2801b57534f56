/*
 * Holds one trade in up to three forms: decoded Java fields, a fixed-width text record in bytes
 * (STR_LENGTH long), and a binary record in a ByteBuffer (BB_LENGTH long). Both records are
 * shifted by the parent's symbol-key header. Each field has its own state int whose
 * FIELD_UPTODATE, BB_UPTODATE and BYTES_UPTODATE bits say which forms are current. Getters decode
 * lazily, preferring the buffer over the text bytes, and setters store the value and write it
 * straight into whichever store exists. writeBB and writeBytes encode only the forms whose bit is
 * clear. Equality, hashing and ordering all go through a cached TradeKey built from symbol,
 * exchange code, timestamp, sequence number and match ID.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.QMDecimal;
import com.selvevia.datacache.data.QMLongDecimal;
import com.selvevia.datacache.data.RangeIndicator;
import com.selvevia.datacache.data.Tick;
import com.selvevia.datacache.data.TradeKey;
import com.selvevia.datacache.messaging.GenericDataMessage;
import com.selvevia.datacache.messaging.SymbolInfoKeyMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

/**
 * This represents a trade message.
 */
public class Trade extends SymbolInfoKeyMessage implements Comparable<Trade> {
    /**
     * MSG_NAME and MSG_TYPE are handed to the parent by every constructor to tag the message kind.
     */
    public static final byte[] MSG_NAME = "Trade".getBytes();
    public static final int MSG_TYPE = 24;

    /**
     * Trade indicator codes, each mapped to one ASCII char, which is what the indicator field
     * stores. Because every id is ASCII, byteValue() loses nothing when the char is written as a
     * single text byte. Only EXTENDED is consulted in this class, by isVWAPEligible.
     */
    public enum Indicator
    {
        REGULAR('@'),
        BYPASS('W'),
        MOC('Q'),
        BASIS('O'),
        CONTINGENT('C'),
        VWAP('G'),
        INTERNAL('X'),
        STS('S'),
        NONBOARDLOT('E'),
        EXTENDED('T'),
        NATIONAL_CROSS('N'),
        INTENTIONAL('I'),
        DERIVATIVE('D'),
        MIDPOINT('M'),
        DARK('K'),
        CONDITIONAL('B'),
        M_ELO('L'),
        CCP_CLOSING('P'),
        CPP('U');

        public final char id;

        private Indicator(char _id) {
            id = _id;
        }

        public byte byteValue() {
            return (byte) id;
        }
    }

    /**
     * Decoded cache of the accumulated volume; it is valid only while volumeState has
     * FIELD_UPTODATE, otherwise the getter refills it from bb or bytes.
     */
    private QMLongDecimal accumulatedVolume;
    private int flags;
    private Tick tick;
    private Price price;
    private QMDecimal size;
    private char indicator;
    private long sequenceNumber;
    private byte[] buyerID;
    private byte[] sellerID;
    private RangeIndicator rangeIndicator;
    private long matchID;
    private Price vwap;
    private byte[] conditions;
    /**
     * One state int per field, each a mix of FIELD_UPTODATE, BB_UPTODATE and BYTES_UPTODATE. A
     * clear bit means that form is stale: a getter decodes when FIELD_UPTODATE is clear, and
     * writeBB or writeBytes encodes when its own bit is clear. setAllStates sets all of them at
     * once.
     */
    private int volumeState;
    private int flagsState;
    private int tickState;
    private int priceState;
    private int sizeState;
    private int indicatorState;
    private int sequenceState;
    private int buyerIDState;
    private int sellerIDState;
    private int keyState;
    private int rangeIndicatorState;
    private int matchIDState;
    private int vwapState;
    private int conditionsState;
    /**
     * Built lazily by getKey and kept while keyState has FIELD_UPTODATE; none of the setters in
     * this class clear keyState, so a built key keeps the values it was made from.
     */
    private TradeKey key;

    /**
     * Bit masks packed into the flags int, which the binary layout stores whole at FLAGS_BBOFFSET.
     * The text layout has one Y/N byte per mask instead, so only these 19 bits survive the text
     * form; any other bit set in flags is dropped there. All masks are positive, so the "> 0"
     * tests in the is* methods behave like "!= 0".
     */
    public static final int OPEN_MASK = 0x00100000;
    public static final int HIGH_MASK = 0x00200000;
    public static final int LOW_MASK = 0x00400000;
    public static final int CLOSE_MASK = 0x00800000;
    public static final int UPDATEVOLUME_MASK = 0x01000000;
    public static final int CANCEL_MASK = 0x02000000;
    public static final int FROMBOOK_MASK = 0x04000000;
    public static final int CORRECTION_MASK = 0x08000000;
    public static final int ISATRADE_MASK = 0x00010000;
    public static final int INCREMENTVOLUME_MASK = 0x00020000;
    public static final int UPDATELAST_MASK = 0x00080000;
    public static final int ISAFTERHOURSTRADE_MASK = 0x00001000;
    public static final int IGNOREHIGHLOW_MASK = 0x00002000;
    public static final int ISPARTICIPANTONLY_MASK = 0x00004000;
    public static final int ISBLOCKTRADE_MASK = 0x00008000;
    public static final int IGNOREOPEN_MASK = 0x00000100;
    public static final int TRADETHROUGHEXEMPT_MASK = 0x00000200;
    public static final int OUTOFSEQUENCE_MASK = 0x00000400;
    public static final int ODDLOT_MASK = 0x00000800;

    /**
     * Width of the conditions field in both layouts; in the text record it spans 146..151 and ends
     * exactly at STR_LENGTH.
     */
    public static final int CONDITIONS_LENGTH = 6;

    /**
     * Offsets into the fixed-width text record, added to offset and to longSymbolLengthAdjustment.
     * Widths follow from the gaps and the explicit lengths: price spans 11 chars (36..46), size
     * 10, volume 15 (59..73), sequence number 10 digits, match ID 15 (110..124), VWAP 11, trade
     * date 8 (137..144, yyyyMMdd). Single-byte offsets hold one char or one Y/N flag.
     */
    private static final int PRICE_OFFSET = 36;
    private static final int SIZE_OFFSET = 47;
    private static final int INDICATOR_OFFSET = 57;
    private static final int TICKINDICATOR_OFFSET = 58;
    private static final int VOLUME_OFFSET = 59;
    private static final int SEQUENCENUMBER_OFFSET = 74;
    private static final int OPEN_OFFSET = 84;
    private static final int HIGH_OFFSET = 85;
    private static final int LOW_OFFSET = 86;
    private static final int CLOSE_OFFSET = 87;
    private static final int UPDATELAST_OFFSET = 88;
    private static final int UPDATEVOLUME_OFFSET = 89;
    private static final int CANCEL_OFFSET = 90;
    private static final int FROMBOOK_OFFSET = 91;
    private static final int OUTOFSEQUENCE_OFFSET = 92;
    private static final int BUYERID_OFFSET = 93;
    private static final int SELLERID_OFFSET = 97;
    private static final int INCREMENTVOLUME_OFFSET = 101;
    private static final int ISATRADE_OFFSET = 102;
    private static final int ODDLOT_OFFSET = 103;
    private static final int EXEMPTION_OFFSET = 104;
    private static final int ISAFTERHOURSTRADE_OFFSET = 105;
    private static final int IGNOREHIGHLOW_OFFSET = 106;
    private static final int RANGEINDICATOR_OFFSET = 107;
    private static final int ISPARTICIPANTONLY_OFFSET = 108;
    private static final int ISBLOCKTRADE_OFFSET = 109;
    private static final int MATCHID_OFFSET = 110;
    private static final int IGNOREOPEN_OFFSET = 125;
    private static final int VWAP_OFFSET = 126;
    private static final int TRADE_DATE_OFFSET = 137;
    private static final int CORRECTION_OFFSET = 145;
    private static final int CONDITIONS_OFFSET = 146;

    /**
     * Total text record length; conditions at 146 plus CONDITIONS_LENGTH 6 ends exactly here.
     */
    public static final short STR_LENGTH = 152;

    /**
     * Offsets into the binary buffer, shifted by longSymbolLengthAdjustment but not by offset.
     * Price takes 5 bytes (30..34), size 4 (35..38), volume 8 (41..48), sequence and flags 4 each,
     * match ID 8 (67..74), VWAP 5 and conditions 6. SIZETYPE and VOLUMETYPE hold the type byte
     * paired with the size and volume values, and byte 65 is not written by this class.
     */
    private static final int PRICE_BBOFFSET = 30;
    private static final int SIZE_BBOFFSET = 35;
    private static final int INDICATOR_BBOFFSET = 39;
    private static final int TICKINDICATOR_BBOFFSET = 40;
    private static final int VOLUME_BBOFFSET = 41;
    private static final int SEQUENCENUMBER_BBOFFSET = 49;
    private static final int FLAGS_BBOFFSET = 53;
    private static final int BUYERID_BBOFFSET = 57;
    private static final int SELLERID_BBOFFSET = 61;
    private static final int UNUSED_BBOFFSET = 65;
    private static final int RANGEINDICATOR_BBOFFSET = 66;
    private static final int MATCHID_BBOFFSET = 67;
    private static final int VWAP_BBOFFSET = 75;
    private static final int CONDITIONS_BBOFFSET = 80;
    private static final int SIZETYPE_BBOFFSET = 86;
    private static final int VOLUMETYPE_BBOFFSET = 87;

    /**
     * Binary record length; VOLUMETYPE_BBOFFSET 87 is its last byte.
     */
    public static final int BB_LENGTH = 88;

    /**
     * String forms of the byte fields, cached by their String getters. They are transient, cleared
     * by resetTransientFields and carried into copies by copyTransients.
     */
    private transient String buyerIDString;
    private transient String sellerIDString;
    private transient String conditionsString;

    /**
     * Multiplier in getTimeSequenceKey that lifts the timestamp above the seven low decimal digits
     * holding sequence, match ID and exchange hash.
     */
    public static final long TIMEKEY_SHIFT = 10000000L;

    /**
     * No backing store is given, so every field starts unset and stays so until a setter fills it.
     */
    public Trade() {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, 0);
    }

    /**
     * Nothing is decoded here; each field is read from the buffer on first access through its lazy
     * getter.
     */
    public Trade(ByteBuffer buffy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, 0);
    }

    /**
     * Passes copy as true, so this overload behaves like the four-argument byte constructor with
     * copy set.
     */
    public Trade(byte[] bytes, int offset) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, offset, true, 0);
    }

    public Trade(ByteBuffer buffy, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, copy, 0);
    }

    public Trade(byte[] bytes, int offset, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, offset, copy, 0);
    }

    /**
     * Converts each String through getBytesFast, and turns a null Date into a null timestamp
     * rather than throwing, before delegating.
     */
    public Trade(String excode, String currencyID, Date timestamp, InstrumentType instrumentType,
                 String symbol, Price price, int size, char indicator, Tick tick, int updateFlags,
                 long accumulatedVolume, long sequenceNumber, String buyerID, String sellerID,
                 RangeIndicator rangeIndicator, long matchID, Price vwap, String conditions) {
        this(getBytesFast(excode), getBytesFast(currencyID),
                timestamp != null ? timestamp.getTime() : null,
                instrumentType,
                getBytesFast(symbol), price, size, indicator, tick, updateFlags, accumulatedVolume,
                sequenceNumber, getBytesFast(buyerID), getBytesFast(sellerID),
                rangeIndicator, matchID, vwap, getBytesFast(conditions)
        );
    }

    /**
     * Wraps the primitive size and volume in new QMDecimal and QMLongDecimal objects, so the
     * message gets fresh decimal instances for those two fields.
     */
    public Trade(byte[] excode, byte[] currencyID, Long timestamp, InstrumentType instrumentType,
                 byte[] symbol, Price price, int size, char indicator, Tick tick, int updateFlags,
                 long accumulatedVolume, long sequenceNumber, byte[] buyerID, byte[] sellerID,
                 RangeIndicator rangeIndicator, long matchID, Price vwap, byte[] conditions) {
        this(excode, currencyID, timestamp, instrumentType, symbol, price,
                new QMDecimal(size), indicator, tick, updateFlags, new QMLongDecimal(accumulatedVolume),
                sequenceNumber, buyerID, sellerID, rangeIndicator, matchID, vwap, conditions);
    }

    public Trade(byte[] excode, byte[] currencyID, Long timestamp, InstrumentType instrumentType,
                 byte[] symbol, Price price, QMDecimal size, char indicator, Tick tick,
                 int updateFlags, QMLongDecimal accumulatedVolume, long sequenceNumber,
                 byte[] buyerID, byte[] sellerID, RangeIndicator rangeIndicator, long matchID, Price vwap,
                 byte[] conditions) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, excode, currencyID, timestamp,
                instrumentType, symbol, 0);

        this.price = price;
        this.flags = updateFlags;
        this.accumulatedVolume = accumulatedVolume;
        this.size = size;
        this.tick = tick;
        this.indicator = indicator;
        this.sequenceNumber = sequenceNumber;
        this.buyerID = buyerID;
        this.sellerID = sellerID;
        this.rangeIndicator = rangeIndicator;
        this.matchID = matchID;
        this.vwap = vwap;
        this.conditions = conditions;

        // Marks every field as current in decoded form only; with no BB or bytes bits set, the
        // first writeBB or writeBytes encodes every field.
        setAllStates(FIELD_UPTODATE);
        // setAllStates just marked the key as built although key is still null, so keyState is
        // cleared for getKey to build it from the stored values on first use.
        keyState = 0;
    }

    /**
     * Uses the copy=true buffer constructor.
     */
    public static Trade wrap(ByteBuffer bb) {
        return new Trade(bb, true);
    }

    /**
     * In the text form the instant is split in two: the HHMMSSmmm time at TIMESTAMP_OFFSET and the
     * yyyyMMdd date at TRADE_DATE_OFFSET. addyyyyMMddDate decodes the date and
     * addNonNullableHHMMSSmmmTimestamp adds the time to it, giving epoch milliseconds. The buffer
     * holds the whole long at TIMESTAMP_BBOFFSET. If neither store is set, the field keeps its
     * current value.
     */
    public long getLongTimestamp() {
        if ((timestampState & FIELD_UPTODATE) == 0) {
            if (((timestampState & (BB_UPTODATE)) > 0 || isBBSet()))
                timestamp = getNonNullableLong(bb, TIMESTAMP_BBOFFSET);
            else if (((timestampState & (BYTES_UPTODATE)) > 0 || bytesSet))
                timestamp = addNonNullableHHMMSSmmmTimestamp(bytes, offset + TIMESTAMP_OFFSET,
                        addyyyyMMddDate(bytes, offset + TRADE_DATE_OFFSET + longSymbolLengthAdjustment, null));

            timestampState |= FIELD_UPTODATE;
        }
        return timestamp;
    }

    /**
     * The date half of the text timestamp lives at this class's TRADE_DATE_OFFSET, so the override
     * writes it here on top of what the parent's setter stores.
     */
    public void setTimestamp(long timestamp) {
        super.setTimestamp(timestamp);
        if (bytes != null)
            putyyyyMMddDate(timestamp, bytes, offset + TRADE_DATE_OFFSET + longSymbolLengthAdjustment);
    }

    /**
     * Encodes each field into the text record only when its BYTES_UPTODATE bit is clear, then sets
     * that bit. Every value comes through its getter, so a field known only from the buffer is
     * decoded from it first and then re-encoded as text.
     */
    protected void writeBytes() {
        // The timestamp check runs before super.writeBytes(), so it sees the timestamp's bytes bit
        // as it stood on entry.
        if ((timestampState & BYTES_UPTODATE) == 0)
            putyyyyMMddDate(getLongTimestamp(), bytes, offset + TRADE_DATE_OFFSET + longSymbolLengthAdjustment);

        super.writeBytes();

        if ((priceState & BYTES_UPTODATE) == 0) {
            putPrice(getPrice(), bytes, offset + PRICE_OFFSET + longSymbolLengthAdjustment, 11);
            priceState |= BYTES_UPTODATE;
        }

        if ((sizeState & BYTES_UPTODATE) == 0) {
            putDecimal(getDecimalSize(), bytes, offset + SIZE_OFFSET + longSymbolLengthAdjustment);
            sizeState |= BYTES_UPTODATE;
        }

        if ((indicatorState & BYTES_UPTODATE) == 0) {
            bytes[offset + INDICATOR_OFFSET + longSymbolLengthAdjustment] = (byte) getIndicator();
            indicatorState |= BYTES_UPTODATE;
        }

        if ((tickState & BYTES_UPTODATE) == 0) {
            // getTick() here and getRangeIndicator() further down must return non-null, since
            // charValue() is called on the result.
            bytes[offset + TICKINDICATOR_OFFSET + longSymbolLengthAdjustment] = (byte) getTick().charValue();
            tickState |= BYTES_UPTODATE;
        }

        if ((volumeState & BYTES_UPTODATE) == 0) {
            putLongDecimal(getDecimalAccumulatedVolume(), bytes, offset +
                    VOLUME_OFFSET + longSymbolLengthAdjustment);
            volumeState |= BYTES_UPTODATE;
        }

        if ((sequenceState & BYTES_UPTODATE) == 0) {
            putUnsignedInt(getSequenceNumber(), bytes, offset + SEQUENCENUMBER_OFFSET + longSymbolLengthAdjustment, 10);
            sequenceState |= BYTES_UPTODATE;
        }

        // The single flags int becomes 19 separate Y/N bytes; putYNBooleans reads each mask
        // through the is* methods, which decode flags first if needed.
        if ((flagsState & BYTES_UPTODATE) == 0) {
            putYNBooleans();
            flagsState |= BYTES_UPTODATE;
        }

        if ((buyerIDState & BYTES_UPTODATE) == 0) {
            putString(getBuyerIDBytes(), bytes, offset + BUYERID_OFFSET + longSymbolLengthAdjustment, 4);
            buyerIDState |= BYTES_UPTODATE;
        }

        if ((sellerIDState & BYTES_UPTODATE) == 0) {
            putString(getSellerIDBytes(), bytes, offset + SELLERID_OFFSET + longSymbolLengthAdjustment, 4);
            sellerIDState |= BYTES_UPTODATE;
        }

        if ((rangeIndicatorState & BYTES_UPTODATE) == 0) {
            bytes[offset + RANGEINDICATOR_OFFSET + longSymbolLengthAdjustment] = (byte) getRangeIndicator().charValue();
            rangeIndicatorState |= BYTES_UPTODATE;
        }

        if ((matchIDState & BYTES_UPTODATE) == 0) {
            // Only the remainder after STRING_MATCHID_MAX goes into the 15-char text field, so the
            // text form can hold a smaller number than the buffer, which stores the full long.
            putLong(getMatchID() % STRING_MATCHID_MAX, bytes, offset + MATCHID_OFFSET + longSymbolLengthAdjustment, 15);
            matchIDState |= BYTES_UPTODATE;
        }

        if ((vwapState & BYTES_UPTODATE) == 0) {
            putPrice(getVWAP(), bytes, offset + VWAP_OFFSET + longSymbolLengthAdjustment, 11);
            vwapState |= BYTES_UPTODATE;
        }

        if ((conditionsState & BYTES_UPTODATE) == 0) {
            putString(getConditions(), bytes, offset + CONDITIONS_OFFSET + longSymbolLengthAdjustment, CONDITIONS_LENGTH);
            conditionsState |= BYTES_UPTODATE;
        }
    }

    /**
     * Writes one Y/N byte per mask at its fixed text offset. The bytes are not contiguous: nine
     * sit at 84..92, eight more at 101..109 around the range indicator at 107, and the last two
     * alone at 125 and 145.
     */
    private void putYNBooleans() {
        putYNBoolean(isOpen(), bytes, offset + OPEN_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isHigh(), bytes, offset + HIGH_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isLow(), bytes, offset + LOW_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isClose(), bytes, offset + CLOSE_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isUpdateLast(), bytes, offset + UPDATELAST_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isUpdateVolume(), bytes, offset + UPDATEVOLUME_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isCancel(), bytes, offset + CANCEL_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isFromBook(), bytes, offset + FROMBOOK_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isOutOfSequence(), bytes, offset + OUTOFSEQUENCE_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isATrade(), bytes, offset + ISATRADE_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isIncrementVolume(), bytes, offset + INCREMENTVOLUME_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isOddLot(), bytes, offset + ODDLOT_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isAfterHoursTrade(), bytes, offset + ISAFTERHOURSTRADE_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(ignoreHighLow(), bytes, offset + IGNOREHIGHLOW_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isParticipantOnly(), bytes, offset + ISPARTICIPANTONLY_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isBlockTrade(), bytes, offset + ISBLOCKTRADE_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(ignoreOpen(), bytes, offset + IGNOREOPEN_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isTradeThroughExempt(), bytes, offset + EXEMPTION_OFFSET + longSymbolLengthAdjustment);
        putYNBoolean(isCorrection(), bytes, offset + CORRECTION_OFFSET + longSymbolLengthAdjustment);
    }

    /**
     * Buffer counterpart of writeBytes: the parent's fields first, then each field whose
     * BB_UPTODATE bit is clear. Flags go in as one int, and size and volume are each split into a
     * value and a separate type byte.
     */
    protected void writeBB() {
        super.writeBB();

        if ((priceState & BB_UPTODATE) == 0) {
            putPrice(getPrice(), bb, PRICE_BBOFFSET + longSymbolLengthAdjustment);
            priceState |= BB_UPTODATE;
        }

        if ((flagsState & BB_UPTODATE) == 0) {
            putInt(getFlags(), bb, FLAGS_BBOFFSET + longSymbolLengthAdjustment);
            flagsState |= BB_UPTODATE;
        }

        if ((volumeState & BB_UPTODATE) == 0) {
            putLongDecimal(getDecimalAccumulatedVolume(), bb, VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment,
                    VOLUME_BBOFFSET + longSymbolLengthAdjustment);
            volumeState |= BB_UPTODATE;
        }

        if ((sizeState & BB_UPTODATE) == 0) {
            putDecimal(getDecimalSize(), bb, SIZETYPE_BBOFFSET + longSymbolLengthAdjustment,
                    SIZE_BBOFFSET + longSymbolLengthAdjustment);
            sizeState |= BB_UPTODATE;
        }

        if ((tickState & BB_UPTODATE) == 0) {
            putChar(getTick().charValue(), bb, TICKINDICATOR_BBOFFSET + longSymbolLengthAdjustment);
            tickState |= BB_UPTODATE;
        }

        if ((indicatorState & BB_UPTODATE) == 0) {
            putChar(getIndicator(), bb, INDICATOR_BBOFFSET + longSymbolLengthAdjustment);
            indicatorState |= BB_UPTODATE;
        }

        if ((sequenceState & BB_UPTODATE) == 0) {
            putUnsignedInt(getSequenceNumber(), bb, SEQUENCENUMBER_BBOFFSET + longSymbolLengthAdjustment);
            sequenceState |= BB_UPTODATE;
        }

        if ((buyerIDState & BB_UPTODATE) == 0) {
            putString(getBuyerIDBytes(), bb, BUYERID_BBOFFSET + longSymbolLengthAdjustment, 4);
            buyerIDState |= BB_UPTODATE;
        }

        if ((sellerIDState & BB_UPTODATE) == 0) {
            putString(getSellerIDBytes(), bb, SELLERID_BBOFFSET + longSymbolLengthAdjustment, 4);
            sellerIDState |= BB_UPTODATE;
        }

        if ((rangeIndicatorState & BB_UPTODATE) == 0) {
            putChar(getRangeIndicator().charValue(), bb, RANGEINDICATOR_BBOFFSET + longSymbolLengthAdjustment);
            rangeIndicatorState |= BB_UPTODATE;
        }

        if ((matchIDState & BB_UPTODATE) == 0) {
            // Unlike the text form, the buffer keeps the full match ID with no modulo.
            putLong(getMatchID(), bb, MATCHID_BBOFFSET + longSymbolLengthAdjustment);
            matchIDState |= BB_UPTODATE;
        }

        if ((vwapState & BB_UPTODATE) == 0) {
            putPrice(getVWAP(), bb, VWAP_BBOFFSET + longSymbolLengthAdjustment);
            vwapState |= BB_UPTODATE;
        }

        if ((conditionsState & BB_UPTODATE) == 0) {
            putString(getConditions(), bb, CONDITIONS_BBOFFSET + longSymbolLengthAdjustment, CONDITIONS_LENGTH);
            conditionsState |= BB_UPTODATE;
        }
    }

    /**
     * Buffer form: the whole int at FLAGS_BBOFFSET. Text form: starts from zero and ORs in the
     * mask for each Y/N byte that reads as yes. For example, Y at OPEN and CANCEL gives 0x00100000
     * | 0x02000000 = 0x02100000.
     */
    public int getFlags() {
        if ((flagsState & FIELD_UPTODATE) == 0) {
            if (((flagsState & (BB_UPTODATE)) > 0 || isBBSet()))
                flags = getInt(bb, FLAGS_BBOFFSET + longSymbolLengthAdjustment);
            else if (((flagsState & (BYTES_UPTODATE)) > 0 || bytesSet)) {
                flags = 0;
                if (getYNBoolean(bytes, offset + OPEN_OFFSET + longSymbolLengthAdjustment))
                    flags |= OPEN_MASK;

                if (getYNBoolean(bytes, offset + HIGH_OFFSET + longSymbolLengthAdjustment))
                    flags |= HIGH_MASK;

                if (getYNBoolean(bytes, offset + LOW_OFFSET + longSymbolLengthAdjustment))
                    flags |= LOW_MASK;

                if (getYNBoolean(bytes, offset + CLOSE_OFFSET + longSymbolLengthAdjustment))
                    flags |= CLOSE_MASK;

                if (getYNBoolean(bytes, offset + UPDATELAST_OFFSET + longSymbolLengthAdjustment))
                    flags |= UPDATELAST_MASK;

                if (getYNBoolean(bytes, offset + UPDATEVOLUME_OFFSET + longSymbolLengthAdjustment))
                    flags |= UPDATEVOLUME_MASK;

                if (getYNBoolean(bytes, offset + CANCEL_OFFSET + longSymbolLengthAdjustment))
                    flags |= CANCEL_MASK;

                if (getYNBoolean(bytes, offset + FROMBOOK_OFFSET + longSymbolLengthAdjustment))
                    flags |= FROMBOOK_MASK;

                if (getYNBoolean(bytes, offset + ISATRADE_OFFSET + longSymbolLengthAdjustment))
                    flags |= ISATRADE_MASK;

                if (getYNBoolean(bytes, offset + INCREMENTVOLUME_OFFSET + longSymbolLengthAdjustment))
                    flags |= INCREMENTVOLUME_MASK;

                if (getYNBoolean(bytes, offset + ISAFTERHOURSTRADE_OFFSET + longSymbolLengthAdjustment))
                    flags |= ISAFTERHOURSTRADE_MASK;

                if (getYNBoolean(bytes, offset + ISPARTICIPANTONLY_OFFSET + longSymbolLengthAdjustment))
                    flags |= ISPARTICIPANTONLY_MASK;

                if (getYNBoolean(bytes, offset + IGNOREHIGHLOW_OFFSET + longSymbolLengthAdjustment))
                    flags |= IGNOREHIGHLOW_MASK;

                if (getYNBoolean(bytes, offset + ISBLOCKTRADE_OFFSET + longSymbolLengthAdjustment))
                    flags |= ISBLOCKTRADE_MASK;

                if (getYNBoolean(bytes, offset + IGNOREOPEN_OFFSET + longSymbolLengthAdjustment))
                    flags |= IGNOREOPEN_MASK;

                if (getYNBoolean(bytes, offset + EXEMPTION_OFFSET + longSymbolLengthAdjustment))
                    flags |= TRADETHROUGHEXEMPT_MASK;

                if (getYNBoolean(bytes, offset + OUTOFSEQUENCE_OFFSET + longSymbolLengthAdjustment))
                    flags |= OUTOFSEQUENCE_MASK;

                if (getYNBoolean(bytes, offset + ODDLOT_OFFSET + longSymbolLengthAdjustment))
                    flags |= ODDLOT_MASK;

                if (getYNBoolean(bytes, offset + CORRECTION_OFFSET + longSymbolLengthAdjustment))
                    flags |= CORRECTION_MASK;
            }
            // Plain assignment rather than |=. After decoding only FIELD_UPTODATE remains, and the
            // BB and bytes bits for flags are cleared, so the next writeBB or writeBytes
            // re-encodes the flags.
            flagsState = FIELD_UPTODATE;
        }
        return flags;
    }

    /**
     * Returns 0 when no volume is known; the second getDecimalAccumulatedVolume() call is served
     * from the cached field.
     */
    public long getAccumulatedVolume() {
        return getDecimalAccumulatedVolume() != null ? getDecimalAccumulatedVolume().longValue() : 0;
    }

    /**
     * If FIELD_UPTODATE is clear, it decodes from the buffer when the buffer bit is set or a
     * buffer is attached, otherwise from the text bytes. If neither source exists, the field keeps
     * its current value. Either way it then marks the field current without touching the storage
     * bits. The getters below follow the same pattern.
     */
    public QMLongDecimal getDecimalAccumulatedVolume() {
        if ((volumeState & FIELD_UPTODATE) == 0) {
            if (((volumeState & (BB_UPTODATE)) > 0 || isBBSet()))
                accumulatedVolume = getLongDecimal(bb, VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment,
                        VOLUME_BBOFFSET + longSymbolLengthAdjustment);
            else if (((volumeState & (BYTES_UPTODATE)) > 0 || bytesSet))
                accumulatedVolume = getLongDecimal(bytes, offset + VOLUME_OFFSET + longSymbolLengthAdjustment);

            volumeState |= FIELD_UPTODATE;
        }
        return accumulatedVolume;
    }

    /**
     * Tick and, below, RangeIndicator are stored as one char, read with getChar from the buffer
     * and as a single byte from the text form.
     */
    public Tick getTick() {
        if ((tickState & FIELD_UPTODATE) == 0) {
            if (((tickState & (BB_UPTODATE)) > 0 || isBBSet()))
                tick = Tick.valueOf(getChar(bb, TICKINDICATOR_BBOFFSET + longSymbolLengthAdjustment));
            else if (((tickState & (BYTES_UPTODATE)) > 0 || bytesSet))
                tick = Tick.valueOf((char) bytes[offset + TICKINDICATOR_OFFSET + longSymbolLengthAdjustment]);
            tickState |= FIELD_UPTODATE;
        }
        return tick;
    }

    public RangeIndicator getRangeIndicator() {
        if ((rangeIndicatorState & FIELD_UPTODATE) == 0) {
            if (((rangeIndicatorState & (BB_UPTODATE)) > 0 || isBBSet()))
                rangeIndicator = RangeIndicator.valueOf(getChar(bb, RANGEINDICATOR_BBOFFSET + longSymbolLengthAdjustment));
            else if (((rangeIndicatorState & (BYTES_UPTODATE)) > 0 || bytesSet))
                rangeIndicator = RangeIndicator.valueOf((char) bytes[offset + RANGEINDICATOR_OFFSET + longSymbolLengthAdjustment]);
            rangeIndicatorState |= FIELD_UPTODATE;
        }
        return rangeIndicator;
    }

    public Price getPrice() {
        if ((priceState & FIELD_UPTODATE) == 0) {
            if (((priceState & (BB_UPTODATE)) > 0 || isBBSet()))
                price = getPrice(bb, PRICE_BBOFFSET + longSymbolLengthAdjustment);
            else if (((priceState & (BYTES_UPTODATE)) > 0 || bytesSet))
                price = getPrice(bytes, offset + PRICE_OFFSET + longSymbolLengthAdjustment, 11);

            priceState |= FIELD_UPTODATE;
        }
        return price;
    }

    public Price getVWAP() {
        if ((vwapState & FIELD_UPTODATE) == 0) {
            if (((vwapState & (BB_UPTODATE)) > 0 || isBBSet()))
                vwap = getPrice(bb, VWAP_BBOFFSET + longSymbolLengthAdjustment);
            else if (((vwapState & (BYTES_UPTODATE)) > 0 || bytesSet))
                vwap = getPrice(bytes, offset + VWAP_OFFSET + longSymbolLengthAdjustment, 11);

            vwapState |= FIELD_UPTODATE;
        }
        return vwap;
    }

    /**
     * Returns 0 when no size is known, otherwise the decimal's intValue().
     */
    public int getSize() {
        return getDecimalSize() != null ? getDecimalSize().intValue() : 0;
    }

    public QMDecimal getDecimalSize() {
        if ((sizeState & FIELD_UPTODATE) == 0) {
            if (((sizeState & (BB_UPTODATE)) > 0 || isBBSet()))
                size = getDecimal(bb, SIZETYPE_BBOFFSET + longSymbolLengthAdjustment, SIZE_BBOFFSET + longSymbolLengthAdjustment);
            else if (((sizeState & (BYTES_UPTODATE)) > 0 || bytesSet))
                size = getDecimal(bytes, offset + SIZE_OFFSET + longSymbolLengthAdjustment);

            sizeState |= FIELD_UPTODATE;
        }
        return size;
    }

    public char getIndicator() {
        if ((indicatorState & FIELD_UPTODATE) == 0) {
            if (((indicatorState & (BB_UPTODATE)) > 0 || isBBSet()))
                indicator = getChar(bb, INDICATOR_BBOFFSET + longSymbolLengthAdjustment);
            else if (((indicatorState & (BYTES_UPTODATE)) > 0 || bytesSet))
                indicator = (char) bytes[offset + INDICATOR_OFFSET + longSymbolLengthAdjustment];

            indicatorState |= FIELD_UPTODATE;
        }
        return indicator;
    }

    /**
     * Each setter stores the value, sets the state to FIELD_UPTODATE alone, and writes straight
     * into bb and bytes if those exist. Because the BB and bytes bits stay clear, a later writeBB
     * or writeBytes encodes the same value again.
     */
    public void setIndicator(char indicator) {
        this.indicator = indicator;
        indicatorState = FIELD_UPTODATE;
        if (bb != null) putChar(getIndicator(), bb, INDICATOR_BBOFFSET + longSymbolLengthAdjustment);
        if (bytes != null)
            bytes[offset + INDICATOR_OFFSET + longSymbolLengthAdjustment] = (byte) getIndicator();
    }

    /**
     * Stored as an unsigned int in the buffer and as 10 decimal digits in the text record.
     */
    public long getSequenceNumber() {
        if ((sequenceState & FIELD_UPTODATE) == 0) {
            if (((sequenceState & (BB_UPTODATE)) > 0 || isBBSet()))
                sequenceNumber = getUnsignedInt(bb, SEQUENCENUMBER_BBOFFSET + longSymbolLengthAdjustment);
            else if (((sequenceState & (BYTES_UPTODATE)) > 0 || bytesSet))
                sequenceNumber = getUnsignedInt(bytes, offset + SEQUENCENUMBER_OFFSET + longSymbolLengthAdjustment, 10);

            sequenceState |= FIELD_UPTODATE;
        }
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        sequenceState = FIELD_UPTODATE;
        if (bb != null)
            putUnsignedInt(getSequenceNumber(), bb, SEQUENCENUMBER_BBOFFSET + longSymbolLengthAdjustment);
        if (bytes != null)
            putUnsignedInt(getSequenceNumber(), bytes, offset + SEQUENCENUMBER_OFFSET + longSymbolLengthAdjustment, 10);
    }

    /**
     * Decodes once and caches the string; setSellerID(byte[]) and resetTransientFields clear the
     * cache.
     */
    public String getSellerID() {
        if (sellerIDString == null) sellerIDString = toString(getSellerIDBytes());
        return sellerIDString;
    }

    public byte[] getSellerIDBytes() {
        if ((sellerIDState & FIELD_UPTODATE) == 0) {
            if (((sellerIDState & (BB_UPTODATE)) > 0 || isBBSet()))
                sellerID = getStringBytes(bb, SELLERID_BBOFFSET + longSymbolLengthAdjustment, 4);
            else if (((sellerIDState & (BYTES_UPTODATE)) > 0 || bytesSet))
                sellerID = getStringBytes(bytes, offset + SELLERID_OFFSET + longSymbolLengthAdjustment, 4);

            sellerIDState |= FIELD_UPTODATE;
        }
        return sellerID;
    }

    /**
     * The byte setter clears sellerIDString, so the given string is stored afterwards; reversing
     * these two lines would leave the cache null and force a re-decode.
     */
    public void setSellerID(String sellerID) {
        setSellerID(getBytesFast(sellerID));
        sellerIDString = sellerID;
    }

    /**
     * IDs occupy 4 bytes in both layouts; putString is given that width.
     */
    public void setSellerID(byte[] sellerID) {
        this.sellerIDString = null;
        this.sellerID = sellerID;
        sellerIDState = FIELD_UPTODATE;
        if (bb != null)
            putString(getSellerIDBytes(), bb, SELLERID_BBOFFSET + longSymbolLengthAdjustment, 4);
        if (bytes != null)
            putString(getSellerIDBytes(), bytes, offset + SELLERID_OFFSET + longSymbolLengthAdjustment, 4);
    }

    public String getBuyerID() {
        if (buyerIDString == null) buyerIDString = toString(getBuyerIDBytes());
        return buyerIDString;
    }

    public byte[] getBuyerIDBytes() {
        if ((buyerIDState & FIELD_UPTODATE) == 0) {
            if (((buyerIDState & (BB_UPTODATE)) > 0 || isBBSet()))
                buyerID = getStringBytes(bb, BUYERID_BBOFFSET + longSymbolLengthAdjustment, 4);
            else if (((buyerIDState & (BYTES_UPTODATE)) > 0 || bytesSet))
                buyerID = getStringBytes(bytes, offset + BUYERID_OFFSET + longSymbolLengthAdjustment, 4);

            buyerIDState |= FIELD_UPTODATE;
        }
        return buyerID;
    }

    /**
     * Same order as setSellerID(String): the byte setter clears the cache before the string is
     * stored.
     */
    public void setBuyerID(String buyerID) {
        setBuyerID(getBytesFast(buyerID));
        buyerIDString = buyerID;
    }

    public void setBuyerID(byte[] buyerID) {
        this.buyerIDString = null;
        this.buyerID = buyerID;
        buyerIDState = FIELD_UPTODATE;
        if (bb != null)
            putString(getBuyerIDBytes(), bb, BUYERID_BBOFFSET + longSymbolLengthAdjustment, 4);
        if (bytes != null)
            putString(getBuyerIDBytes(), bytes, offset + BUYERID_OFFSET + longSymbolLengthAdjustment, 4);
    }

    /**
     * Same caching scheme as the IDs, over the 6-byte conditions field.
     */
    public String getConditions() {
        if (conditionsString == null) conditionsString = toString(getConditionsBytes());
        return conditionsString;
    }

    public byte[] getConditionsBytes() {
        if ((conditionsState & FIELD_UPTODATE) == 0) {
            if (((conditionsState & (BB_UPTODATE)) > 0 || isBBSet()))
                conditions = getStringBytes(bb, CONDITIONS_BBOFFSET + longSymbolLengthAdjustment, CONDITIONS_LENGTH);
            else if (((conditionsState & (BYTES_UPTODATE)) > 0 || bytesSet))
                conditions = getStringBytes(bytes, offset + CONDITIONS_OFFSET + longSymbolLengthAdjustment, CONDITIONS_LENGTH);

            conditionsState |= FIELD_UPTODATE;
        }
        return conditions;
    }

    /**
     * Built from symbol, exchange code, timestamp, sequence number and match ID, each read through
     * its lazy getter. It stays cached until keyState loses FIELD_UPTODATE, which setAllStates can
     * do.
     */
    public TradeKey getKey() {
        if ((keyState & FIELD_UPTODATE) == 0) {
            key = new TradeKey(getSymbolBytes(), getExcodeBytes(), getLongTimestamp(), getSequenceNumber(), getMatchID());
            keyState |= FIELD_UPTODATE;
        }
        return key;
    }

    /**
     * Each is* test masks the decoded flags int; getFlags decodes it on first use.
     */
    public boolean isOpen() {
        return (getFlags() & OPEN_MASK) > 0;
    }

    public boolean isHigh() {
        return (getFlags() & HIGH_MASK) > 0;
    }

    public boolean isLow() {
        return (getFlags() & LOW_MASK) > 0;
    }

    public boolean isClose() {
        return (getFlags() & CLOSE_MASK) > 0;
    }

    public boolean isUpdateLast() {
        return (getFlags() & UPDATELAST_MASK) > 0;
    }

    public boolean isUpdateVolume() {
        return (getFlags() & UPDATEVOLUME_MASK) > 0;
    }

    public boolean isCancel() {
        return (getFlags() & CANCEL_MASK) > 0;
    }

    public boolean isFromBook() {
        return (getFlags() & FROMBOOK_MASK) > 0;
    }

    public boolean isATrade() {
        return (getFlags() & ISATRADE_MASK) > 0;
    }

    public boolean isIncrementVolume() {
        return (getFlags() & INCREMENTVOLUME_MASK) > 0;
    }

    public boolean isAfterHoursTrade() {
        return (getFlags() & ISAFTERHOURSTRADE_MASK) > 0;
    }

    public boolean isParticipantOnly() {
        return (getFlags() & ISPARTICIPANTONLY_MASK) > 0;
    }

    public boolean ignoreHighLow() {
        return (getFlags() & IGNOREHIGHLOW_MASK) > 0;
    }

    public boolean ignoreOpen() {
        return (getFlags() & IGNOREOPEN_MASK) > 0;
    }

    public boolean isBlockTrade() {
        return (getFlags() & ISBLOCKTRADE_MASK) > 0;
    }

    public boolean isTradeThroughExempt() {
        return (getFlags() & TRADETHROUGHEXEMPT_MASK) > 0;
    }

    public boolean isOutOfSequence() {
        return (getFlags() & OUTOFSEQUENCE_MASK) > 0;
    }

    public boolean isOddLot() {
        return (getFlags() & ODDLOT_MASK) > 0;
    }

    public boolean isCorrection() {
        return (getFlags() & CORRECTION_MASK) > 0;
    }

    /**
     * Of the four masks, only ISATRADE may be set: ISATRADE|HIGH masks to ISATRADE and passes,
     * while ISATRADE|CANCEL does not. The price must also be non-null and non-zero.
     */
    public boolean isOpenPrintEligible() {
        return ((getFlags() & (CANCEL_MASK | ISATRADE_MASK | ISAFTERHOURSTRADE_MASK | IGNOREOPEN_MASK))
                == ISATRADE_MASK && getPrice() != null && getPrice().doubleValue() != 0);
    }

    /**
     * True whenever IGNOREHIGHLOW is clear. When it is set, the trade counts only if it is
     * after-hours and its indicator is EXTENDED ('T'). An after-hours trade with indicator '@' and
     * IGNOREHIGHLOW set returns false.
     */
    public boolean isVWAPEligible() {
        return (getFlags() & IGNOREHIGHLOW_MASK) == 0 ||
                ((getFlags() & ISAFTERHOURSTRADE_MASK) == ISAFTERHOURSTRADE_MASK &&
                        (getIndicator() == Indicator.EXTENDED.id));
    }

    /**
     * The buffer holds the full long; the text form holds up to 15 digits, parsed with
     * getNonNullableLong.
     */
    public long getMatchID() {
        if ((matchIDState & FIELD_UPTODATE) == 0) {
            if (((matchIDState & (BB_UPTODATE)) > 0 || isBBSet()))
                matchID = getNonNullableLong(bb, MATCHID_BBOFFSET + longSymbolLengthAdjustment);
            else if (((matchIDState & (BYTES_UPTODATE)) > 0 || bytesSet))
                matchID = getNonNullableLong(bytes, offset + MATCHID_OFFSET + longSymbolLengthAdjustment, 15);

            matchIDState |= FIELD_UPTODATE;
        }
        return matchID;
    }

    public void setMatchID(long matchID) {
        this.matchID = matchID;
        matchIDState = FIELD_UPTODATE;
        if (bb != null) putLong(getMatchID(), bb, MATCHID_BBOFFSET + longSymbolLengthAdjustment);
        if (bytes != null)
            putLong(getMatchID(), bytes, offset + MATCHID_OFFSET + longSymbolLengthAdjustment, 15);
    }

    /**
     * isClose() runs getFlags() first, so flags is decoded before the CLOSE bit is ORed in and the
     * other bits survive. It does nothing if CLOSE is already set, otherwise it rewrites the whole
     * flag set to each attached store. flagsState is left unchanged.
     */
    public void setClosed() {
        if (!isClose()) {
            flags |= CLOSE_MASK;
            if (bb != null)
                putInt(getFlags(), bb, FLAGS_BBOFFSET + longSymbolLengthAdjustment);
            if (bytes != null) putYNBooleans();
        }
    }

    /**
     * For example, with flags 0x00010000, setFlag(CANCEL_MASK, true) gives 0x02010000, and
     * setFlag(ISATRADE_MASK, false) then gives 0x02000000.
     */
    public void setFlag(int flag, boolean value) {
        setFlags(value ? (getFlags() | flag) : (getFlags() & ~flag));
    }

    public void setFlags(int flags) {
        this.flags = flags;
        flagsState = FIELD_UPTODATE;
        if (bb != null)
            putInt(getFlags(), bb, FLAGS_BBOFFSET + longSymbolLengthAdjustment);
        // The text form has no single flags field, so all 19 Y/N bytes are rewritten.
        if (bytes != null) putYNBooleans();
    }

    public void setAccumulatedVolume(QMLongDecimal accumulatedVolume) {
        this.accumulatedVolume = accumulatedVolume;
        volumeState = FIELD_UPTODATE;
        if (bb != null)
            putLongDecimal(this.accumulatedVolume, bb, VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment,
                    VOLUME_BBOFFSET + longSymbolLengthAdjustment);
        if (bytes != null)
            putLongDecimal(this.accumulatedVolume, bytes, offset + VOLUME_OFFSET + longSymbolLengthAdjustment);
    }

    /**
     * Reuses the held QMLongDecimal by changing its value in place, so any other holder of that
     * same object sees the new value; it allocates only when none is held. Always returns true.
     */
    public boolean setAccumulatedVolume(long accumulatedVolume) {
        if (this.accumulatedVolume == null)
            setAccumulatedVolume(new QMLongDecimal(accumulatedVolume));
        else {
            this.accumulatedVolume.setValue(accumulatedVolume);
            setAccumulatedVolume(this.accumulatedVolume);
        }
        return true;
    }

    public void setPrice(Price price) {
        this.price = price;
        priceState = FIELD_UPTODATE;
        if (bb != null) putPrice(getPrice(), bb, PRICE_BBOFFSET + longSymbolLengthAdjustment);
        if (bytes != null)
            putPrice(getPrice(), bytes, offset + PRICE_OFFSET + longSymbolLengthAdjustment, 11);
    }

    public void setVWAP(Price vwap) {
        this.vwap = vwap;
        vwapState = FIELD_UPTODATE;
        if (bb != null) putPrice(getVWAP(), bb, VWAP_BBOFFSET + longSymbolLengthAdjustment);
        if (bytes != null)
            putPrice(getVWAP(), bytes, offset + VWAP_OFFSET + longSymbolLengthAdjustment, 11);
    }

    public void setSize(QMDecimal size) {
        this.size = size;
        sizeState = FIELD_UPTODATE;
        if (bb != null)
            putDecimal(this.size, bb, SIZETYPE_BBOFFSET + longSymbolLengthAdjustment,
                    SIZE_BBOFFSET + longSymbolLengthAdjustment);
        if (bytes != null) putDecimal(this.size, bytes, offset + SIZE_OFFSET + longSymbolLengthAdjustment);
    }

    /**
     * Same in-place reuse as the long volume setter; a QMDecimal passed in earlier is changed, not
     * replaced.
     */
    public void setSize(int size) {
        if (this.size == null)
            setSize(new QMDecimal(size));
        else {
            this.size.setValue(size);
            setSize(this.size);
        }
    }

    public void setTick(Tick tick) {
        this.tick = tick;
        tickState = FIELD_UPTODATE;
        if (bb != null) putChar(getTick().charValue(), bb, TICKINDICATOR_BBOFFSET + longSymbolLengthAdjustment);
        if (bytes != null)
            bytes[offset + TICKINDICATOR_OFFSET + longSymbolLengthAdjustment] = (byte) getTick().charValue();
    }

    public void setRangeIndicator(RangeIndicator rangeIndicator) {
        this.rangeIndicator = rangeIndicator;
        rangeIndicatorState = FIELD_UPTODATE;
        if (bb != null) putChar(getRangeIndicator().charValue(), bb, RANGEINDICATOR_BBOFFSET + longSymbolLengthAdjustment);
        if (bytes != null)
            bytes[offset + RANGEINDICATOR_OFFSET + longSymbolLengthAdjustment] = (byte) getRangeIndicator().charValue();
    }

    public void setConditions(String conditions) {
        setConditions(getBytesFast(conditions));
        this.conditionsString = conditions;
    }

    /**
     * Writes the argument directly and, unlike the other setters, also sets the BB and bytes bits
     * for the stores it wrote, so writeBB and writeBytes skip conditions afterwards.
     */
    public void setConditions(byte[] conditions) {
        this.conditionsString = null;
        this.conditions = conditions;
        conditionsState = FIELD_UPTODATE;
        if (bb != null) {
            putString(conditions, bb, CONDITIONS_BBOFFSET + longSymbolLengthAdjustment, CONDITIONS_LENGTH);
            conditionsState |= BB_UPTODATE;
        }
        if (bytes != null) {
            putString(conditions, bytes, offset + CONDITIONS_OFFSET + longSymbolLengthAdjustment, CONDITIONS_LENGTH);
            conditionsState |= BYTES_UPTODATE;
        }
    }

    /**
     * Indicator, tick and range indicator are joined with no separator, as are the 19 flag
     * letters, whose order differs from the text record layout.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString()).append(", ").append(getPrice()).append(", ").append(getDecimalSize()).append(", ").
                append(getIndicator()).append(getTick()).append(getRangeIndicator()).append(", ").
                append(getDecimalAccumulatedVolume()).append(", ").append(getSequenceNumber()).append(", ").append(getBuyerID()).
                append(", ").append(getSellerID()).append(", ").
                append(isOpen() ? 'Y' : 'N').append(isHigh() ? 'Y' : 'N').append(isLow() ? 'Y' : 'N').append(isClose() ? 'Y' : 'N').
                append(isUpdateLast() ? 'Y' : 'N').append(isUpdateVolume() ? 'Y' : 'N').append(isCancel() ? 'Y' : 'N').
                append(isFromBook() ? 'Y' : 'N').append(isOutOfSequence() ? 'Y' : 'N').append(isIncrementVolume() ? 'Y' : 'N').
                append(isATrade() ? 'Y' : 'N').append(isOddLot() ? 'Y' : 'N').append(isTradeThroughExempt() ? 'Y' : 'N').
                append(isAfterHoursTrade() ? 'Y' : 'N').append(ignoreHighLow() ? 'Y' : 'N').append(isParticipantOnly() ? 'Y' : 'N').
                append(isBlockTrade() ? 'Y' : 'N').append(ignoreOpen() ? 'Y' : 'N').append(isCorrection() ? 'Y' : 'N').
                append(", ").append(getMatchID()).append(", ").append(getVWAP()).
                append(", ").append(getConditions());
        return sb.toString();
    }

    /**
     * Worked example: timestamp 1700000000123 ms keeps 700000000123 after the modulo, and times
     * 10^7 that is 7000000001230000000. Sequence 12345 and match ID 678 give 345*100+78 = 34578,
     * times 100 = 3457800. An exchange hash remainder of 42 then gives 7000000001233457842. The
     * middle part is at most 99999*100, and the hash term lies between -99 and 99, since
     * Arrays.hashCode can be negative.
     */
    public long getTimeSequenceKey() {
        // Packs the timestamp, the sequence number and/or match ID, and an exchange hash into one long key.
        return getLongTimestamp() % 1000000000000L * TIMEKEY_SHIFT +
                (getSequenceNumber() > 0
                        ? (getSequenceNumber() % 1000 * 100 + getMatchID() % 100)
                        // no sequence number: use more digits of the match ID
                        : getMatchID() % 100000) * 100
                        + (getExcodeBytes() != null ? (Arrays.hashCode(getExcodeBytes()) % 100) : 0);

    }

    /**
     * Two trades are equal when their keys match; price, size, flags and the other non-key fields
     * take no part.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a plain Trade.
        if (o == null || getClass() != o.getClass()) return false;

        Trade trade = (Trade) o;

        return getKey() != null
                ? getKey().equals(trade.getKey())
                : trade.getKey() == null;
    }

    /**
     * Matches equals, since both rest on getKey().
     */
    public int hashCode() {
        return getKey() != null ? getKey().hashCode() : 0;
    }

    /**
     * Orders by key alone, the same key that equals uses.
     */
    public int compareTo(Trade obj) {
        return getKey().compareTo(obj.getKey());
    }

    /**
     * Sets every field state of this class, keyState included, to the same value after the
     * parent's states. A state containing FIELD_UPTODATE therefore also marks the key as built.
     */
    protected void setAllStates(byte state) {
        super.setAllStates(state);
        volumeState = tickState = flagsState = priceState = sizeState =
                indicatorState = sequenceState = buyerIDState = sellerIDState = keyState =
                        rangeIndicatorState = matchIDState = vwapState = conditionsState = state;
    }

    /**
     * Drops the cached strings so the String getters re-decode from the current field bytes.
     */
    protected void resetTransientFields() {
        super.resetTransientFields();
        buyerIDString = sellerIDString = conditionsString = null;
    }

    /**
     * The copy must be a Trade, or the cast throws ClassCastException. The cached strings are
     * shared so the copy need not decode them again.
     */
    protected void copyTransients(GenericDataMessage copy) {
        super.copyTransients(copy);
        Trade tm = (Trade) copy;
        tm.buyerIDString = buyerIDString;
        tm.sellerIDString = sellerIDString;
        tm.conditionsString = conditionsString;
    }
}
