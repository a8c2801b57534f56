package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.QMDecimal;
import com.selvevia.datacache.data.QMLongDecimal;
import com.selvevia.datacache.data.Tick;
import com.selvevia.datacache.messaging.GenericDataMessage;
import com.selvevia.datacache.messaging.SymbolInfoKeyMessage;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class PriceData.
 */
public class PriceData extends SymbolInfoKeyMessage {

    /** The Constant MSG_NAME. */
    public static final byte[] MSG_NAME = "Price".getBytes();

    /** The Constant MSG_TYPE. */
    public static final int MSG_TYPE = 0x25;

    /** The last. */
    private Price last;
    
    /** The last trade time. */
    private long lastTradeTime = Long.MIN_VALUE;
    
    /** The previous close. */
    private Price previousClose;
    
    /** The open. */
    private Price open;
    
    /** The high. */
    private Price high;
    
    /** The low. */
    private Price low;
    
    /** The accumulated volume. */
    private QMLongDecimal totalVolume;
    
    /** The last update type. */
    private Tick tick;
    
    /** The last trade size. */
    private QMDecimal lastTradeSize;
    
    /** The total trade value. */
    private Price totalTradeValue;
    
    /** The close. */
    private Price close;
    
    /** The tic volume. */
    private long ticVolume;
    
    /** The halt indicator. */
    private Character haltIndicator;
    
    /** The halt status. */
    private byte haltStatus;
    
    /** The reg SHO status. */
    private Character regSHOStatus;
    
    /** The vwap volume. */
    private QMLongDecimal vwapVolume;
    
    /** The vwap trade value. */
    private Price vwapTradeValue;

    /** The last trade exchange code. */
    private byte[] lastTradeExcode;

    /** The change. */
    private transient Price change;
    
    /** The percent change. */
    private transient Float percentChange;

    /* Begin: Price calculation fields */

    /** The pre market change. */
    private transient Price preMarketChange;
    
    /** The pre market percent change. */
    private transient Float preMarketPercentChange;

    /** The post market change. */
    private transient Price postMarketChange;
    
    /** The post market percent change. */
    private transient Float postMarketPercentChange;

    /* End: Price calculation fields */

    /** The last trade excode string. */
    private transient String lastTradeExcodeString;

    /** The pre market last. */
    private Price preMarketLast;
    
    /** The pre market last trade time. */
    private long preMarketTradeTime = Long.MIN_VALUE;
    
    /** The pre market accumulated volume. */
    private QMLongDecimal preMarketVolume;

    /** The post market last. */
    private Price postMarketLast;
    
    /** The post market last trade time. */
    private long postMarketTradeTime = Long.MIN_VALUE;
    
    /** The post market accumulated volume. */
    private QMLongDecimal postMarketVolume;

    /** The accumulated price. */
    private Price accumulatedPrice;

    /** The flags. */
    private byte flags;

    /* State */

    /** The last state. */
    private int lastState;
    
    /** The prev close state. */
    private int prevCloseState;
    
    /** The open state. */
    private int openState;
    
    /** The high state. */
    private int highState;
    
    /** The low state. */
    private int lowState;
    
    /** The total volume state. */
    private int totalVolumeState;
    
    /** The trade time state. */
    private int tradeTimeState;
    
    /** The tick state. */
    private int tickState;
    
    /** The trade size state. */
    private int tradeSizeState;
    
    /** The total trade value state. */
    private int totalTradeValueState;
    
    /** The close state. */
    private int closeState;
    
    /** The tic volume state. */
    private int ticVolumeState;
    
    /** The halt indicator state. */
    private int haltIndicatorState;
    
    /** The halt status state. */
    private int haltStatusState;
    
    /** The reg SHO status state. */
    private int regSHOStatusState;
    
    /** The vwap volume state. */
    private int vwapVolumeState;
    
    /** The vwap trade value state. */
    private int vwapTradeValueState;

    /** The last trade excode state. */
    private int lastTradeExcodeState;

    /** The post market last state. */
    private int postMarketLastState;
    
    /** The post market trade time state. */
    private int postMarketTradeTimeState;
    
    /** The post market volume state. */
    private int postMarketVolumeState;

    /** The pre market last state. */
    private int preMarketLastState;
    
    /** The pre market trade time state. */
    private int preMarketTradeTimeState;
    
    /** The pre market volume state. */
    private int preMarketVolumeState;

    /** The accumulated price state. */
    private int accumulatedPriceState;

    /** The flags state. */
    private int flagsState;

    /* Offsets */

    /** The Constant LAST_OFFSET. */
    private static final int LAST_OFFSET = 36; // Price

    /** The Constant PREVCLOSE_OFFSET. */
    private static final int PREVCLOSE_OFFSET = 47; // Price

    /** The Constant OPEN_OFFSET. */
    private static final int OPEN_OFFSET = 58; // Price

    /** The Constant HIGH_OFFSET. */
    private static final int HIGH_OFFSET = 69; // Price

    /** The Constant LOW_OFFSET. */
    private static final int LOW_OFFSET = 80; // Price

    /** The Constant VOLUME_OFFSET. */
    private static final int VOLUME_OFFSET = 91; // Decimal, padded to 15

    /** The Constant LASTTIME_OFFSET. */
    private static final int LASTTIME_OFFSET = 106; // HHMMSSmmm / 9

    /** The Constant TICK_OFFSET. */
    private static final int TICK_OFFSET = 115;

    /** The Constant LAST_TRADESIZE_OFFSET. */
    private static final int LAST_TRADESIZE_OFFSET = 116; // Decimal

    /** The Constant VWAPVALUE_OFFSET. */
    private static final int VWAPVALUE_OFFSET = 126; // Price

    /** The Constant CLOSE_OFFSET. */
    private static final int CLOSE_OFFSET = 137; // Price

    /** The Constant TICVOLUME_OFFSET. */
    private static final int TICVOLUME_OFFSET = 148; // Long, padded to 15

    /** The Constant PRE_LAST_OFFSET. */
    private static final int PRE_LAST_OFFSET = 163; // Price

    /** The Constant PRE_LASTTIME_OFFSET. */
    private static final int PRE_LASTTIME_OFFSET = 174; // HHMMSSmmm / 9

    /** The Constant PRE_VOLUME_OFFSET. */
    private static final int PRE_VOLUME_OFFSET = 183; // Decimal, padded to 15

    /** The Constant POST_LAST_OFFSET. */
    private static final int POST_LAST_OFFSET = 198; // Price

    /** The Constant POST_LASTTIME_OFFSET. */
    private static final int POST_LASTTIME_OFFSET = 209; // HHMMSSmmm / 9

    /** The Constant POST_VOLUME_OFFSET. */
    private static final int POST_VOLUME_OFFSET = 218; // Decimal, padded to 15

    /** The Constant ACCPRICE_OFFSET. */
    private static final int ACCPRICE_OFFSET = 233; // Price

    /** The Constant HALTINDICATOR_OFFSET. */
    private static final int HALTINDICATOR_OFFSET = 244; // Char

    /** The Constant HALTSTATUS_OFFSET. */
    private static final int HALTSTATUS_OFFSET = 245; // Byte

    /** The Constant REGSHOSTATUS_OFFSET. */
    private static final int REGSHOSTATUS_OFFSET = 246; // Char

    /** The Constant VWAPVOLUME_OFFSET. */
    private static final int VWAPVOLUME_OFFSET = 247; // Decimal, padded to 15

    /** The Constant TRADEVALUE_OFFSET. */
    private static final int TRADEVALUE_OFFSET = 262; // Price

    /** The Constant FLAGS_OFFSET. */
    private static final int FLAGS_OFFSET = 273; // Byte, packed field

    /** The Constant LASTTRADE_EXCODE_OFFSET. */
    private static final int LASTTRADE_EXCODE_OFFSET = 274; // String(5)

    /** The Constant STR_LENGTH. */
    public static final short STR_LENGTH = 279;

    /** The Constant LAST_BBOFFSET. */
    private static final int LAST_BBOFFSET = 30; // Price
    
    /** The Constant PREVCLOSE_BBOFFSET. */
    private static final int PREVCLOSE_BBOFFSET = 35; // Price
    
    /** The Constant OPEN_BBOFFSET. */
    private static final int OPEN_BBOFFSET = 40; // Price
    
    /** The Constant HIGH_BBOFFSET. */
    private static final int HIGH_BBOFFSET = 45; // Price
    
    /** The Constant LOW_BBOFFSET. */
    private static final int LOW_BBOFFSET = 50; // Price
    
    /** The Constant VOLUME_BBOFFSET. */
    private static final int VOLUME_BBOFFSET = 55; // Long
    
    /** The Constant LASTTIME_BBOFFSET. */
    private static final int LASTTIME_BBOFFSET = 63; // Long
    
    /** The Constant TICK_BBOFFSET. */
    private static final int TICK_BBOFFSET = 71;
    
    /** The Constant LAST_TRADESIZE_BBOFFSET. */
    private static final int LAST_TRADESIZE_BBOFFSET = 72; // Integer
    
    /** The Constant VWAPVALUE_BBOFFSET. */
    private static final int VWAPVALUE_BBOFFSET = 76; // Price
    
    /** The Constant CLOSE_BBOFFSET. */
    private static final int CLOSE_BBOFFSET = 81; // Price
    
    /** The Constant TICVOLUME_BBOFFSET. */
    private static final int TICVOLUME_BBOFFSET = 86; // Long
    
    /** The Constant PRE_LAST_BBOFFSET. */
    private static final int PRE_LAST_BBOFFSET = 94; // Price
    
    /** The Constant PRE_LASTTIME_BBOFFSET. */
    private static final int PRE_LASTTIME_BBOFFSET = 99; // Long
    
    /** The Constant PRE_VOLUME_BBOFFSET. */
    private static final int PRE_VOLUME_BBOFFSET = 107; // Long
    
    /** The Constant POST_LAST_BBOFFSET. */
    private static final int POST_LAST_BBOFFSET = 115; // Price
    
    /** The Constant POST_LASTTIME_BBOFFSET. */
    private static final int POST_LASTTIME_BBOFFSET = 120; // Long
    
    /** The Constant POST_VOLUME_BBOFFSET. */
    private static final int POST_VOLUME_BBOFFSET = 128; // Long
    
    /** The Constant ACCPRICE_BBOFFSET. */
    private static final int ACCPRICE_BBOFFSET = 136; // Price
    
    /** The Constant HALTINDICATOR_BBOFFSET. */
    private static final int HALTINDICATOR_BBOFFSET = 141; // Char
    
    /** The Constant HALTSTATUS_BBOFFSET. */
    private static final int HALTSTATUS_BBOFFSET = 142; // Byte
    
    /** The Constant REGSHOSTATUS_BBOFFSET. */
    private static final int REGSHOSTATUS_BBOFFSET = 143; // Char
    
    /** The Constant VWAPVOLUME_BBOFFSET. */
    private static final int VWAPVOLUME_BBOFFSET = 144; // Long
    
    /** The Constant TRADEVALUE_BBOFFSET. */
    private static final int TRADEVALUE_BBOFFSET = 152; // Price
    
    /** The Constant FLAGS_BBOFFSET. */
    private static final int FLAGS_BBOFFSET = 157; // Packed field
    
    /** The Constant LASTTRADE_EXCODE_BBOFFSET. */
    private static final int LASTTRADE_EXCODE_BBOFFSET = 158; // String(5)
    
    /** The Constant VOLUMETYPE_BBOFFSET. */
    private static final int VOLUMETYPE_BBOFFSET = 163; // Type of the accumulated volume field
    
    /** The Constant PRE_VOLUMETYPE_BBOFFSET. */
    private static final int PRE_VOLUMETYPE_BBOFFSET = 164; // Type of the pre market volume field
    
    /** The Constant POST_VOLUMETYPE_BBOFFSET. */
    private static final int POST_VOLUMETYPE_BBOFFSET = 165; // Type of the post market volume field
    
    /** The Constant VWAP_VOLUMETYPE_BBOFFSET. */
    private static final int VWAP_VOLUMETYPE_BBOFFSET = 166; // Type of the vwap volume field
    
    /** The Constant LAST_TRADESIZETYPE_BBOFFSET. */
    private static final int LAST_TRADESIZETYPE_BBOFFSET = 167; // Type of the last trade size field

    /** The Constant BB_LENGTH. */
    public static final int BB_LENGTH = 168;

    /** The Constant ANNUAL_HIGH_FLAG. */
    private static final byte ANNUAL_HIGH_FLAG = 0x1;
    
    /** The Constant ANNUAL_LOW_FLAG. */
    private static final byte ANNUAL_LOW_FLAG = 0x2;
    
    /** The Constant TOTAL_RETURN_FLAG. */
    private static final byte TOTAL_RETURN_FLAG = 0x4;
    
    /**
     * The Enum State.
     */
    public enum State {
        
        /** The closed. */
        CLOSED((byte) 0x00),
        
        /** The open. */
        OPEN((byte) 0x8),
        
        /** The pre. */
        PRE((byte) 0x10),
        
        /** The post. */
        POST((byte) 0x18);

        /** The Constant FLAG_MASK. */
        public static final byte FLAG_MASK = 0x18;

        /**
         * Instantiates a new state.
         *
         * @param flag the flag
         */
        private State(byte flag) {
            this.flag = flag;
        }

        /** The flag. */
        private final byte flag;

        /** The state by flag. */
        private final static Map<Byte, State> stateByFlag = new HashMap<Byte, State>(values().length);

        static {
            // Filled in a static block because enum constants are constructed before the enum's
            // static fields are initialised, so the constructor cannot use the map.
            for (State s : values()) {
                stateByFlag.put(s.flag, s);
            }
        }

        /**
         * Value of.
         *
         * @param flag the flag
         * @return the state
         */
        public static State valueOf(byte flag) {
            // Overloads the String valueOf that every enum has. Any byte that is not exactly one
            // of the four flags gives null, so callers pass the value already masked with
            // FLAG_MASK.
            return stateByFlag.get(flag);
        }
    }

    /**
     * Instantiates a new price data.
     *
     * @param msgType the msg type
     * @param msgName the msg name
     */
    PriceData(int msgType, byte[] msgName) {
        // No state bits are set here, unlike the constructors that take field values.
        super(msgType, msgName, BB_LENGTH, STR_LENGTH, 0);
    }

    /**
     * Checks if is conflatable.
     *
     * @return true, if is conflatable
     */
    @Override
    public boolean isConflatable() {
        return true;
    }

    /**
     * Instantiates a new price data.
     */
    public PriceData() {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, 0);
    }

    /**
     * Instantiates a new price data.
     *
     * @param buffy the buffy
     */
    public PriceData(ByteBuffer buffy) {
        // No FIELD_UPTODATE bits are set, so each getter decodes its field on first use from
        // whichever copy the superclass marks as set.
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, 0);
    }

    /**
     * Instantiates a new price data.
     *
     * @param buffy the buffy
     * @param copy the copy
     */
    public PriceData(ByteBuffer buffy, boolean copy) {
        this(MSG_TYPE, MSG_NAME, buffy, copy);
    }

    /**
     * Instantiates a new price data.
     *
     * @param buffy the buffy
     * @param offset the offset
     * @param copy the copy
     */
    public PriceData(byte[] buffy, int offset, boolean copy) {
        // Same lazy decoding as the ByteBuffer form, over the array starting at offset.
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, offset, copy, 0);
    }

    /**
     * Instantiates a new price data.
     *
     * @param excode the excode
     * @param currencyID the currency id
     * @param timestamp the timestamp
     * @param instrumentType the instrument type
     * @param symbol the symbol
     */
    public PriceData(String excode, String currencyID, Date timestamp, InstrumentType instrumentType, String symbol) {
        // A null Date becomes a null Long here, not Long.MIN_VALUE.
        this(getBytesFast(excode), getBytesFast(currencyID), timestamp != null ? timestamp.getTime() : null, instrumentType,
                getBytesFast(symbol));
    }

    /**
     * Instantiates a new price data.
     *
     * @param excode the excode
     * @param currencyID the currency id
     * @param timestamp the timestamp
     * @param instrumentType the instrument type
     * @param symbol the symbol
     */
    public PriceData(byte[] excode, byte[] currencyID, Long timestamp, InstrumentType instrumentType, byte[] symbol) {
        this(MSG_TYPE, MSG_NAME, excode, currencyID, timestamp, instrumentType, symbol);
    }

    /**
     * Instantiates a new price data.
     *
     * @param msgType the msg type
     * @param msgName the msg name
     * @param excode the excode
     * @param currencyID the currency id
     * @param timestamp the timestamp
     * @param instrumentType the instrument type
     * @param symbol the symbol
     */
    protected PriceData(int msgType, byte[] msgName, byte[] excode, byte[] currencyID, Long timestamp, InstrumentType instrumentType,
            byte[] symbol) {
        super(msgType, msgName, BB_LENGTH, STR_LENGTH, excode, currencyID, timestamp, instrumentType, symbol, 0);
        // Only tick gets a value. Prices and volumes stay null, times stay Long.MIN_VALUE, and
        // flags stay 0, which getState reads as CLOSED.
        tick = Tick.NONE;
        // FIELD_UPTODATE on every field marks the constructor's values as current and keeps the
        // getters from decoding the buffers. No BB_UPTODATE or BYTES_UPTODATE bit is set, so the
        // first writeBB and writeBytes encode every field.
        setAllStates(FIELD_UPTODATE);
    }

    /**
     * Instantiates a new price data.
     *
     * @param excode the excode
     * @param currencyID the currency id
     * @param timestamp the timestamp
     * @param instrumentType the instrument type
     * @param symbol the symbol
     * @param last the last
     * @param tick the update type
     * @param totalVolume the accumulated volume
     * @param previousClose the previous close
     * @param open the open
     * @param high the high
     * @param low the low
     * @param close the close
     * @param totalTradeValue the total trade value
     * @param ticVolume the tic volume
     * @param lastTradeTime the last trade time
     * @param lastTradeExcode the last trade exchange code
     */
    public PriceData(String excode, String currencyID, Date timestamp, InstrumentType instrumentType, String symbol,
            Price last, Tick tick, long totalVolume, Price previousClose, Price open, Price high, Price low, Price close,
            Price totalTradeValue, long ticVolume, Date lastTradeTime, String lastTradeExcode) {
        // A null trade time is passed on as a null Long; the full constructor turns it into
        // Long.MIN_VALUE.
        this(getBytesFast(excode), getBytesFast(currencyID), timestamp != null ? timestamp.getTime() : null, instrumentType,
                getBytesFast(symbol), last, tick, totalVolume, previousClose, open, high, low, close, totalTradeValue,
                ticVolume, lastTradeTime != null ? lastTradeTime.getTime() : null, getBytesFast(lastTradeExcode));
    }

    /**
     * Instantiates a new price data.
     *
     * @param excode the excode
     * @param currencyID the currency id
     * @param timestamp the timestamp
     * @param instrumentType the instrument type
     * @param symbol the symbol
     * @param last the last
     * @param tick the update type
     * @param totalVolume the accumulated volume
     * @param previousClose the previous close
     * @param open the open
     * @param high the high
     * @param low the low
     * @param close the close
     * @param totalTradeValue the total trade value
     * @param ticVolume the tic volume
     * @param lastTradeTime the last trade time
     * @param lastTradeExcode the last trade excode
     */
    public PriceData(byte[] excode, byte[] currencyID, Long timestamp, InstrumentType instrumentType, byte[] symbol,
            Price last, Tick tick, long totalVolume, Price previousClose, Price open, Price high, Price low, Price close,
            Price totalTradeValue, long ticVolume, Long lastTradeTime, byte[] lastTradeExcode) {
        // The primitive volume is wrapped in a new QMLongDecimal. The QMLongDecimal overload keeps
        // the caller's object instead.
        this(MSG_TYPE, MSG_NAME, excode, currencyID, timestamp, instrumentType, symbol, last, tick, new QMLongDecimal(
                totalVolume), previousClose, open, high, low, close, totalTradeValue, ticVolume, lastTradeTime,
                lastTradeExcode);
    }

    /**
     * Instantiates a new price data.
     *
     * @param excode the excode
     * @param currencyID the currency id
     * @param timestamp the timestamp
     * @param instrumentType the instrument type
     * @param symbol the symbol
     * @param last the last
     * @param tick the update type
     * @param totalVolume the accumulated volume
     * @param previousClose the previous close
     * @param open the open
     * @param high the high
     * @param low the low
     * @param close the close
     * @param totalTradeValue the total trade value
     * @param ticVolume the tic volume
     * @param lastTradeTime the last trade time
     * @param lastTradeExcode the last trade excode
     */
    public PriceData(byte[] excode, byte[] currencyID, Long timestamp, InstrumentType instrumentType, byte[] symbol,
            Price last, Tick tick, QMLongDecimal totalVolume, Price previousClose, Price open, Price high, Price low,
            Price close, Price totalTradeValue, long ticVolume, Long lastTradeTime, byte[] lastTradeExcode) {
        this(MSG_TYPE, MSG_NAME, excode, currencyID, timestamp, instrumentType, symbol, last, tick, totalVolume,
                previousClose, open, high, low, close, totalTradeValue, ticVolume, lastTradeTime, lastTradeExcode);
    }

    /**
     * Instantiates a new price data.
     *
     * @param msgType the msg type
     * @param msgName the msg name
     * @param excode the excode
     * @param currencyID the currency id
     * @param timestamp the timestamp
     * @param instrumentType the instrument type
     * @param symbol the symbol
     * @param last the last
     * @param tick the update type
     * @param totalVolume the accumulated volume
     * @param previousClose the previous close
     * @param open the open
     * @param high the high
     * @param low the low
     * @param close the close
     * @param totalTradeValue the total trade value
     * @param ticVolume the tic volume
     * @param lastTradeTime the last trade time
     * @param lastTradeExcode the last trade excode
     */
    protected PriceData(int msgType, byte[] msgName, byte[] excode, byte[] currencyID, Long timestamp,
            InstrumentType instrumentType, byte[] symbol, Price last, Tick tick, QMLongDecimal totalVolume,
            Price previousClose, Price open, Price high, Price low, Price close, Price totalTradeValue, long ticVolume,
            Long lastTradeTime, byte[] lastTradeExcode) {
        super(msgType, msgName, BB_LENGTH, STR_LENGTH, excode, currencyID, timestamp, instrumentType, symbol, 0);
        this.last = last;
        this.tick = tick;
        // Stored by reference. QMLongDecimal has setValue, so a caller that later mutates this
        // object changes the in-memory volume without touching the buffers.
        this.totalVolume = totalVolume;
        this.previousClose = previousClose;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.totalTradeValue = totalTradeValue;
        this.ticVolume = ticVolume;
        // Accumulated price starts at zero rather than null, so getTWAP then depends only on tic
        // volume being positive.
        accumulatedPrice = new Price(0);
        // Long.MIN_VALUE marks a missing trade time; getLastTradeTime turns it back into null.
        this.lastTradeTime = lastTradeTime != null ? lastTradeTime : Long.MIN_VALUE;
        this.lastTradeExcode = lastTradeExcode;
        setAllStates(FIELD_UPTODATE);
    }

    /**
     * Instantiates a new price data.
     *
     * @param msgType the msg type
     * @param msgName the msg name
     * @param buffy the buffy
     * @param copy the copy
     */
    protected PriceData(int msgType, byte[] msgName, ByteBuffer buffy, boolean copy) {
        super(msgType, msgName, BB_LENGTH, STR_LENGTH, buffy, copy, 0);
    }

    /**
     * Wrap.
     *
     * @param bb the bb
     * @return the price data
     */
    public static PriceData wrap(ByteBuffer bb) {
        return new PriceData(bb, true);
    }

    /**
     * Copy transients.
     *
     * @param copy the copy
     */
    @Override
    protected void copyTransients(GenericDataMessage copy) {
        super.copyTransients(copy);

        // The copy gets the same cached Price and Float objects, so it returns these derived
        // values without recomputing them. Flags are copied along with them even though that field
        // is not transient.
        PriceData copyPD = (PriceData) copy;

        copyPD.flags = this.flags;

        copyPD.change = change;
        copyPD.percentChange = percentChange;
        copyPD.preMarketChange = preMarketChange;
        copyPD.preMarketPercentChange = preMarketPercentChange;
        copyPD.postMarketChange = postMarketChange;
        copyPD.postMarketPercentChange = postMarketPercentChange;
        copyPD.lastTradeExcodeString = lastTradeExcodeString;
    }

    /**
     * Reset transient fields.
     */
    @Override
    protected void resetTransientFields() {
        super.resetTransientFields();
        // Drops every derived value and the cached excode string so they are rebuilt from the
        // fields on next access.
        change = null;
        percentChange = null;
        preMarketChange = null;
        preMarketPercentChange = null;
        postMarketChange = null;
        postMarketPercentChange = null;
        lastTradeExcodeString = null;
    }

    /**
     * Reset previous close.
     *
     * @return true, if successful
     */
    public boolean resetPreviousClose() {
        boolean changed = false;
        // Close moves into previous close only when it is present, and close is cleared either
        // way. With a null close, the existing previous close is kept and the result is false.
        if (getClose() != null) {
            setPreviousClose(getClose());
            changed = true;
        }
        setClose(null);
        return changed;

    }

    /**
     * Reset regular.
     *
     * @return true, if successful
     */
    public boolean resetRegular() {
        // Previous close must be rolled first. resetPreviousClose reads close before clearing it,
        // and it drops the change caches through setPreviousClose. The return value reflects only
        // the close, open, high and low steps; the other resets below always run and do not affect
        // it.
        boolean changed = resetPreviousClose();
        if (getOpen() != null) {
            setOpen(null);
            changed = true;
        }
        if (getHigh() != null) {
            setHigh(null);
            changed = true;
        }
        if (getLow() != null) {
            setLow(null);
            changed = true;
        }
        /* Set accumulated volume to a copy of pre market volume at start of regular hours */
        QMLongDecimal preMarketVolume = getDecimalPreMarketVolume();
        setAccumulatedVolume(preMarketVolume == null ? null : new QMLongDecimal(preMarketVolume.getBase(), preMarketVolume.getDivisor()));

        // The VWAP totals restart for the regular session. Tic volume, accumulated trade value and
        // accumulated price are not touched here; only resetPreMarket restarts them.
        setVWAPVolume(0);
        setVWAPTradeValue(null);
        setTick(Tick.NONE);
        setPostMarketVolume(0);
        setPostMarketLast(null);
        setPostMarketTradeTime(Long.MIN_VALUE);
        // Cleared directly rather than through setters; the next getter call recomputes them from
        // the new values.
        change = null;
        percentChange = null;
        postMarketChange = null;
        postMarketPercentChange = null;
        setAnnualHigh(false);
        setAnnualLow(false);
        // State is set last. setAnnualHigh, setAnnualLow and setState each re-read the flags
        // through getFlags, so all three bit changes are kept together.
        setState(State.OPEN);
        return changed;
    }

    /**
     * Reset post market.
     */
    public void resetPostMarket() {
        // Leaves the state flag and the regular-session fields alone.
        setPostMarketVolume(0);
        setPostMarketLast(null);
        setPostMarketTradeTime(Long.MIN_VALUE);
        postMarketChange = null;
        postMarketPercentChange = null;
    }

    /**
     * Reset pre market.
     */
    public void resetPreMarket() {
        // Tic volume, accumulated trade value and accumulated price restart here. With accumulated
        // price null, getTWAP returns null until new values arrive.
        setTicVolume(0);
        setAccumulatedTradeValue(null);
        setAccumulatedPrice(null);
        setPreMarketVolume(0);
        setPreMarketLast(null);
        setPreMarketTradeTime(Long.MIN_VALUE);
        preMarketChange = null;
        preMarketPercentChange = null;

        // The halt and Reg SHO fields are reset only here, not in resetRegular, so values set
        // during pre-market carry into regular hours.
        setHaltIndicator('-');
        setHaltStatus((byte) 3);
        setRegSHOStatus('-');
        setState(State.PRE);
    }

    /**
     * Write bb.
     */
    @Override
    protected void writeBB() {
        super.writeBB();
        // Only fields whose BB_UPTODATE is clear are encoded. Each getter first brings the value
        // into its field from whichever copy is current, so a message that so far exists only as
        // byte-array data is converted field by field into the binary layout. In that layout a
        // Price takes 5 bytes (LAST 30 to PREVCLOSE 35), a Long 8 (VOLUME 55 to LASTTIME 63), the
        // trade size 4 (72 to 76) and the excode 5. The five type bytes at 163 to 167 close the
        // record, so BB_LENGTH is 168. Every offset is shifted by longSymbolLengthAdjustment. A
        // new field needs its offsets, a state int, a block here and in writeBytes, and a line in
        // setAllStates.
        if ((lastState & BB_UPTODATE) == 0) {
            putPrice(getLast(), bb, LAST_BBOFFSET + longSymbolLengthAdjustment);
            lastState |= BB_UPTODATE;
        }
        if ((prevCloseState & BB_UPTODATE) == 0) {
            putPrice(getPreviousClose(), bb, PREVCLOSE_BBOFFSET + longSymbolLengthAdjustment);
            prevCloseState |= BB_UPTODATE;
        }
        if ((openState & BB_UPTODATE) == 0) {
            putPrice(getOpen(), bb, OPEN_BBOFFSET + longSymbolLengthAdjustment);
            openState |= BB_UPTODATE;
        }
        if ((highState & BB_UPTODATE) == 0) {
            putPrice(getHigh(), bb, HIGH_BBOFFSET + longSymbolLengthAdjustment);
            highState |= BB_UPTODATE;
        }
        if ((lowState & BB_UPTODATE) == 0) {
            putPrice(getLow(), bb, LOW_BBOFFSET + longSymbolLengthAdjustment);
            lowState |= BB_UPTODATE;
        }
        if ((totalVolumeState & BB_UPTODATE) == 0) {
            // Each volume has a separate type byte (VOLUMETYPE at 163) beside its 8-byte value,
            // and must be read back with the same pair of offsets.
            putLongDecimal(getDecimalAccumulatedVolume(), bb, VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, VOLUME_BBOFFSET + longSymbolLengthAdjustment);
            totalVolumeState |= BB_UPTODATE;
        }
        if ((tradeTimeState & BB_UPTODATE) == 0) {
            putLong(getLongLastTradeTime(), bb, LASTTIME_BBOFFSET + longSymbolLengthAdjustment);
            tradeTimeState |= BB_UPTODATE;
        }
        if ((tickState & BB_UPTODATE) == 0) {
            // A null tick is passed on as a null Character here and written as a space in
            // writeBytes. getTick turns a null Character or a space back into null.
            putCharacter(getTick() != null ? getTick().charValue() : null, bb, TICK_BBOFFSET + longSymbolLengthAdjustment);
            tickState |= BB_UPTODATE;
        }
        if ((tradeSizeState & BB_UPTODATE) == 0) {
            putDecimal(getDecimalLastTradeSize(), bb, LAST_TRADESIZETYPE_BBOFFSET + longSymbolLengthAdjustment, LAST_TRADESIZE_BBOFFSET + longSymbolLengthAdjustment);
            tradeSizeState |= BB_UPTODATE;
        }
        if ((totalTradeValueState & BB_UPTODATE) == 0) {
            putPrice(getAccumulatedTradeValue(), bb, TRADEVALUE_BBOFFSET + longSymbolLengthAdjustment);
            totalTradeValueState |= BB_UPTODATE;
        }
        if ((closeState & BB_UPTODATE) == 0) {
            putPrice(getClose(), bb, CLOSE_BBOFFSET + longSymbolLengthAdjustment);
            closeState |= BB_UPTODATE;
        }
        if ((ticVolumeState & BB_UPTODATE) == 0) {
            putLong(getTicVolume(), bb, TICVOLUME_BBOFFSET + longSymbolLengthAdjustment);
            ticVolumeState |= BB_UPTODATE;
        }
        if ((preMarketLastState & BB_UPTODATE) == 0) {
            putPrice(getPreMarketLast(), bb, PRE_LAST_BBOFFSET + longSymbolLengthAdjustment);
            preMarketLastState |= BB_UPTODATE;
        }
        if ((preMarketTradeTimeState & BB_UPTODATE) == 0) {
            putLong(getLongPreMarketTradeTime(), bb, PRE_LASTTIME_BBOFFSET + longSymbolLengthAdjustment);
            preMarketTradeTimeState |= BB_UPTODATE;
        }
        if ((preMarketVolumeState & BB_UPTODATE) == 0) {
            putLongDecimal(getDecimalPreMarketVolume(), bb, PRE_VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, PRE_VOLUME_BBOFFSET + longSymbolLengthAdjustment);
            preMarketVolumeState |= BB_UPTODATE;
        }
        if ((postMarketLastState & BB_UPTODATE) == 0) {
            putPrice(getPostMarketLast(), bb, POST_LAST_BBOFFSET + longSymbolLengthAdjustment);
            postMarketLastState |= BB_UPTODATE;
        }
        if ((postMarketTradeTimeState & BB_UPTODATE) == 0) {
            putLong(getLongPostMarketTradeTime(), bb, POST_LASTTIME_BBOFFSET + longSymbolLengthAdjustment);
            postMarketTradeTimeState |= BB_UPTODATE;
        }
        if ((postMarketVolumeState & BB_UPTODATE) == 0) {
            putLongDecimal(getDecimalPostMarketVolume(), bb, POST_VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, POST_VOLUME_BBOFFSET + longSymbolLengthAdjustment);
            postMarketVolumeState |= BB_UPTODATE;
        }
        if ((accumulatedPriceState & BB_UPTODATE) == 0) {
            putPrice(getAccumulatedPrice(), bb, ACCPRICE_BBOFFSET + longSymbolLengthAdjustment);
            accumulatedPriceState |= BB_UPTODATE;
        }
        if ((haltIndicatorState & BB_UPTODATE) == 0) {
            putCharacter(getHaltIndicator(), bb, HALTINDICATOR_BBOFFSET + longSymbolLengthAdjustment);
            haltIndicatorState |= BB_UPTODATE;
        }
        if ((haltStatusState & BB_UPTODATE) == 0) {
            putByte(getHaltStatus(), bb, HALTSTATUS_BBOFFSET + longSymbolLengthAdjustment);
            haltStatusState |= BB_UPTODATE;
        }
        if ((regSHOStatusState & BB_UPTODATE) == 0) {
            putCharacter(getRegSHOStatus(), bb, REGSHOSTATUS_BBOFFSET + longSymbolLengthAdjustment);
            regSHOStatusState |= BB_UPTODATE;
        }
        if ((vwapVolumeState & BB_UPTODATE) == 0) {
            putLongDecimal(getDecimalVWAPVolume(), bb, VWAP_VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, VWAPVOLUME_BBOFFSET + longSymbolLengthAdjustment);
            vwapVolumeState |= BB_UPTODATE;
        }
        if ((vwapTradeValueState & BB_UPTODATE) == 0) {
            putPrice(getVWAPTradeValue(), bb, VWAPVALUE_BBOFFSET + longSymbolLengthAdjustment);
            vwapTradeValueState |= BB_UPTODATE;
        }
        if ((flagsState & BB_UPTODATE) == 0) {
            putByte(getFlags(), bb, FLAGS_BBOFFSET + longSymbolLengthAdjustment);
            flagsState |= BB_UPTODATE;
        }
        if ((lastTradeExcodeState & BB_UPTODATE) == 0) {
            putString(getLastTradeExcodeBytes(), bb, LASTTRADE_EXCODE_BBOFFSET + longSymbolLengthAdjustment, 5);
            lastTradeExcodeState |= BB_UPTODATE;
        }
    }

    /**
     * Write bytes.
     */
    @Override
    protected void writeBytes() {
        super.writeBytes();
        // The byte-array layout has fixed widths. A Price takes 11 characters (LAST 36 to
        // PREVCLOSE 47) and volumes take 15 (VOLUME 91 to LASTTIME 106). Times take 9 as HHMMSSmmm
        // (106 to 115) and the trade size 10 (116 to 126). Tick, halt, Reg SHO and flags take one
        // position each, and the excode takes 5, ending at STR_LENGTH 279. Positions are relative
        // to offset plus longSymbolLengthAdjustment, so the widths passed below must match the
        // gaps between the constants.
        if ((lastState & BYTES_UPTODATE) == 0) {
            putPrice(getLast(), bytes, offset + LAST_OFFSET + longSymbolLengthAdjustment, 11);
            lastState |= BYTES_UPTODATE;
        }
        if ((prevCloseState & BYTES_UPTODATE) == 0) {
            putPrice(getPreviousClose(), bytes, offset + PREVCLOSE_OFFSET + longSymbolLengthAdjustment, 11);
            prevCloseState |= BYTES_UPTODATE;
        }
        if ((openState & BYTES_UPTODATE) == 0) {
            putPrice(getOpen(), bytes, offset + OPEN_OFFSET + longSymbolLengthAdjustment, 11);
            openState |= BYTES_UPTODATE;
        }
        if ((highState & BYTES_UPTODATE) == 0) {
            putPrice(getHigh(), bytes, offset + HIGH_OFFSET + longSymbolLengthAdjustment, 11);
            highState |= BYTES_UPTODATE;
        }
        if ((lowState & BYTES_UPTODATE) == 0) {
            putPrice(getLow(), bytes, offset + LOW_OFFSET + longSymbolLengthAdjustment, 11);
            lowState |= BYTES_UPTODATE;
        }
        if ((totalVolumeState & BYTES_UPTODATE) == 0) {
            putLongDecimal(getDecimalAccumulatedVolume(), bytes, offset + VOLUME_OFFSET + longSymbolLengthAdjustment);
            totalVolumeState |= BYTES_UPTODATE;
        }
        if ((tradeTimeState & BYTES_UPTODATE) == 0) {
            putHHMMSSmmmTimestamp(getLongLastTradeTime(), bytes, offset + LASTTIME_OFFSET + longSymbolLengthAdjustment);
            tradeTimeState |= BYTES_UPTODATE;
        }
        if ((tickState & BYTES_UPTODATE) == 0) {
            bytes[offset + TICK_OFFSET + longSymbolLengthAdjustment] = (byte) (getTick() != null ? getTick().charValue() : ' ');
            tickState |= BYTES_UPTODATE;
        }
        if ((tradeSizeState & BYTES_UPTODATE) == 0) {
            putDecimal(getDecimalLastTradeSize(), bytes, offset + LAST_TRADESIZE_OFFSET + longSymbolLengthAdjustment);
            tradeSizeState |= BYTES_UPTODATE;
        }
        if ((totalTradeValueState & BYTES_UPTODATE) == 0) {
            putPrice(getAccumulatedTradeValue(), bytes, offset + TRADEVALUE_OFFSET + longSymbolLengthAdjustment, 11);
            totalTradeValueState |= BYTES_UPTODATE;
        }
        if ((closeState & BYTES_UPTODATE) == 0) {
            putPrice(getClose(), bytes, offset + CLOSE_OFFSET + longSymbolLengthAdjustment, 11);
            closeState |= BYTES_UPTODATE;
        }
        if ((ticVolumeState & BYTES_UPTODATE) == 0) {
            putLong(getTicVolume(), bytes, offset + TICVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
            ticVolumeState |= BYTES_UPTODATE;
        }
        if ((preMarketLastState & BYTES_UPTODATE) == 0) {
            putPrice(getPreMarketLast(), bytes, offset + PRE_LAST_OFFSET + longSymbolLengthAdjustment, 11);
            preMarketLastState |= BYTES_UPTODATE;
        }
        if ((preMarketTradeTimeState & BYTES_UPTODATE) == 0) {
            putHHMMSSmmmTimestamp(getLongPreMarketTradeTime(), bytes, offset + PRE_LASTTIME_OFFSET + longSymbolLengthAdjustment);
            preMarketTradeTimeState |= BYTES_UPTODATE;
        }
        if ((preMarketVolumeState & BYTES_UPTODATE) == 0) {
            putLongDecimal(getDecimalPreMarketVolume(), bytes, offset + PRE_VOLUME_OFFSET + longSymbolLengthAdjustment);
            preMarketVolumeState |= BYTES_UPTODATE;
        }
        if ((postMarketLastState & BYTES_UPTODATE) == 0) {
            putPrice(getPostMarketLast(), bytes, offset + POST_LAST_OFFSET + longSymbolLengthAdjustment, 11);
            postMarketLastState |= BYTES_UPTODATE;
        }
        if ((postMarketTradeTimeState & BYTES_UPTODATE) == 0) {
            putHHMMSSmmmTimestamp(getLongPostMarketTradeTime(), bytes, offset + POST_LASTTIME_OFFSET + longSymbolLengthAdjustment);
            postMarketTradeTimeState |= BYTES_UPTODATE;
        }
        if ((postMarketVolumeState & BYTES_UPTODATE) == 0) {
            putLongDecimal(getDecimalPostMarketVolume(), bytes, offset + POST_VOLUME_OFFSET + longSymbolLengthAdjustment);
            postMarketVolumeState |= BYTES_UPTODATE;
        }
        if ((accumulatedPriceState & BYTES_UPTODATE) == 0) {
            putPrice(getAccumulatedPrice(), bytes, offset + ACCPRICE_OFFSET + longSymbolLengthAdjustment, 11);
            accumulatedPriceState |= BYTES_UPTODATE;
        }
        if ((haltIndicatorState & BYTES_UPTODATE) == 0) {
            bytes[offset + HALTINDICATOR_OFFSET + longSymbolLengthAdjustment] = (byte) (getHaltIndicator() != null ? getHaltIndicator().charValue()
                    : ' ');
            haltIndicatorState |= BYTES_UPTODATE;
        }
        if ((haltStatusState & BYTES_UPTODATE) == 0) {
            bytes[offset + HALTSTATUS_OFFSET + longSymbolLengthAdjustment] = getHaltStatus();
            haltStatusState |= BYTES_UPTODATE;
        }
        if ((regSHOStatusState & BYTES_UPTODATE) == 0) {
            bytes[offset + REGSHOSTATUS_OFFSET + longSymbolLengthAdjustment] = (byte) (getRegSHOStatus() != null ? getRegSHOStatus().charValue()
                    : ' ');
            regSHOStatusState |= BYTES_UPTODATE;
        }
        if ((vwapVolumeState & BYTES_UPTODATE) == 0) {
            putLongDecimal(getDecimalVWAPVolume(), bytes, offset + VWAPVOLUME_OFFSET + longSymbolLengthAdjustment);
            vwapVolumeState |= BYTES_UPTODATE;
        }
        if ((vwapTradeValueState & BYTES_UPTODATE) == 0) {
            putPrice(getVWAPTradeValue(), bytes, offset + VWAPVALUE_OFFSET + longSymbolLengthAdjustment, 11);
            vwapTradeValueState |= BYTES_UPTODATE;
        }
        if ((flagsState & BYTES_UPTODATE) == 0) {
            // The byte-array form stores the flags offset by 0x30 so they land on printable
            // characters. For example, 0x00 becomes '0', 0x09 (OPEN plus annual high) becomes '9',
            // and 0x12 (PRE plus annual low) becomes 'B'. getFlags and setFlags must apply the
            // same offset.
            bytes[offset + FLAGS_OFFSET + longSymbolLengthAdjustment] = (byte) (getFlags() + 0x30);
            flagsState |= BYTES_UPTODATE;
        }
        if ((lastTradeExcodeState & BYTES_UPTODATE) == 0) {
            putString(getLastTradeExcodeBytes(), bytes, offset + LASTTRADE_EXCODE_OFFSET + longSymbolLengthAdjustment, 5);
            lastTradeExcodeState |= BYTES_UPTODATE;
        }
    }

    /**
     * Gets the halt indicator.
     *
     * @return halt indicator
     */
    public Character getHaltIndicator() {
        // Every getter below decodes lazily in the same way. While FIELD_UPTODATE is clear, the
        // Java field is stale. It is read from the binary buffer when that copy is current or fully
        // set, otherwise from the byte array, and FIELD_UPTODATE is then set so later calls return
        // the field without decoding. The binary copy wins when both are valid. If neither source
        // applies, the field keeps its constructor value.
        if ((haltIndicatorState & FIELD_UPTODATE) == 0) {
            if ((haltIndicatorState & BB_UPTODATE) > 0 || isBBSet()) {
                haltIndicator = getCharacter(bb, HALTINDICATOR_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((haltIndicatorState & BYTES_UPTODATE) > 0 || bytesSet) {
                haltIndicator = getCharacter(bytes, offset + HALTINDICATOR_OFFSET + longSymbolLengthAdjustment);
            }

            haltIndicatorState |= FIELD_UPTODATE;
        }

        return haltIndicator;
    }

    /**
     * Gets the halt status.
     *
     * @return halt status
     */
    public byte getHaltStatus() {
        if ((haltStatusState & FIELD_UPTODATE) == 0) {
            if ((haltStatusState & BB_UPTODATE) > 0 || isBBSet()) {
                haltStatus = getByte(bb, HALTSTATUS_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((haltStatusState & BYTES_UPTODATE) > 0 || bytesSet) {
                haltStatus = bytes[offset + HALTSTATUS_OFFSET + longSymbolLengthAdjustment];
            }

            haltStatusState |= FIELD_UPTODATE;
        }

        return haltStatus;
    }

    /**
     * Gets the reg sho status.
     *
     * @return reg SHO status
     */
    public Character getRegSHOStatus() {
        if ((regSHOStatusState & FIELD_UPTODATE) == 0) {
            if ((regSHOStatusState & BB_UPTODATE) > 0 || isBBSet()) {
                regSHOStatus = getCharacter(bb, REGSHOSTATUS_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((regSHOStatusState & BYTES_UPTODATE) > 0 || bytesSet) {
                regSHOStatus = getCharacter(bytes, offset + REGSHOSTATUS_OFFSET + longSymbolLengthAdjustment);
            }

            regSHOStatusState |= FIELD_UPTODATE;
        }

        return regSHOStatus;
    }

    /**
     * Gets the vWAP.
     *
     * @return the vWAP
     */
    public Price getVWAP() {
        if (getVWAPTradeValue() != null && getVWAPVolume() > 0) {
            // Trade value divided by volume. Returns null when there is no trade value or the
            // volume is zero or below, so it never divides by zero. Example: 1,000,000.00 over
            // 20,000 shares gives 50.00.
            return new Price(getVWAPTradeValue().doubleValue() / getDecimalVWAPVolume().doubleValue());
        }
        return null;
    }

    /**
     * Gets the tWAP.
     *
     * @return the tWAP
     */
    public Price getTWAP() {
        if (getAccumulatedPrice() != null && getTicVolume() > 0) {
            // Sum of tick prices divided by tic volume. Example: an accumulated price of 1,005.00
            // over 20 ticks gives 50.25. Returns null when there is no accumulated price or no
            // ticks.
            return new Price(getAccumulatedPrice().doubleValue() / getTicVolume());
        }
        return null;
    }

    /**
     * Gets the accumulated price.
     *
     * @return the accumulated price
     */
    public Price getAccumulatedPrice() {
        if ((accumulatedPriceState & FIELD_UPTODATE) == 0) {
            if ((accumulatedPriceState & BB_UPTODATE) > 0 || isBBSet()) {
                accumulatedPrice = getPrice(bb, ACCPRICE_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((accumulatedPriceState & BYTES_UPTODATE) > 0 || bytesSet) {
                accumulatedPrice = getPrice(bytes, offset + ACCPRICE_OFFSET + longSymbolLengthAdjustment, 11);
            }
            accumulatedPriceState |= FIELD_UPTODATE;
        }

        return accumulatedPrice;
    }

    /**
     * Gets the last.
     *
     * @return the last
     */
    public Price getLast() {
        if ((lastState & FIELD_UPTODATE) == 0) {
            if ((lastState & BB_UPTODATE) > 0 || isBBSet()) {
                last = getPrice(bb, LAST_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((lastState & BYTES_UPTODATE) > 0 || bytesSet) {
                last = getPrice(bytes, offset + LAST_OFFSET + longSymbolLengthAdjustment, 11);
            }

            lastState |= FIELD_UPTODATE;
        }

        return last;
    }

    /**
     * Gets the high.
     *
     * @return the high
     */
    public Price getHigh() {
        if ((highState & FIELD_UPTODATE) == 0) {
            if ((highState & BB_UPTODATE) > 0 || isBBSet()) {
                high = getPrice(bb, HIGH_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((highState & BYTES_UPTODATE) > 0 || bytesSet) {
                high = getPrice(bytes, offset + HIGH_OFFSET + longSymbolLengthAdjustment, 11);
            }
            highState |= FIELD_UPTODATE;
        }

        return high;
    }

    /**
     * Gets the low.
     *
     * @return the low
     */
    public Price getLow() {
        if ((lowState & FIELD_UPTODATE) == 0) {
            if ((lowState & BB_UPTODATE) > 0 || isBBSet()) {
                low = getPrice(bb, LOW_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((lowState & BYTES_UPTODATE) > 0 || bytesSet) {
                low = getPrice(bytes, offset + LOW_OFFSET + longSymbolLengthAdjustment, 11);
            }

            lowState |= FIELD_UPTODATE;
        }

        return low;
    }

    /**
     * Gets the previous close.
     *
     * @return the previous close
     */
    public Price getPreviousClose() {
        if ((prevCloseState & FIELD_UPTODATE) == 0) {
            if ((prevCloseState & BB_UPTODATE) > 0 || isBBSet()) {
                previousClose = getPrice(bb, PREVCLOSE_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((prevCloseState & BYTES_UPTODATE) > 0 || bytesSet) {
                previousClose = getPrice(bytes, offset + PREVCLOSE_OFFSET + longSymbolLengthAdjustment, 11);
            }
            prevCloseState |= FIELD_UPTODATE;
        }

        return previousClose;
    }

    /**
     * Gets the open.
     *
     * @return the open
     */
    public Price getOpen() {
        if ((openState & FIELD_UPTODATE) == 0) {
            if ((openState & BB_UPTODATE) > 0 || isBBSet()) {
                open = getPrice(bb, OPEN_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((openState & BYTES_UPTODATE) > 0 || bytesSet) {
                open = getPrice(bytes, offset + OPEN_OFFSET + longSymbolLengthAdjustment, 11);
            }
            openState |= FIELD_UPTODATE;
        }

        return open;
    }

    /**
     * Sets the last.
     *
     * @param last the last
     * @return true, if successful
     */
    public boolean setLast(Price last) {
        this.last = last;
        // Assigning FIELD_UPTODATE alone, rather than OR-ing it in, marks the field as the only
        // current copy and clears BB_UPTODATE and BYTES_UPTODATE. The next writeBB or writeBytes
        // therefore encodes it again, even though it is also written through just below. The getter
        // calls here return the new field directly because FIELD_UPTODATE is already set.
        lastState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getLast(), bb, LAST_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getLast(), bytes, offset + LAST_OFFSET + longSymbolLengthAdjustment, 11);
        }
        // Last feeds change, percent change and the post-market pair, so those caches are dropped.
        // The pre-market values do not read last and are kept.
        change = null;
        percentChange = null;
        postMarketChange = null;
        postMarketPercentChange = null;
        return true;
    }

    /**
     * Sets the accumulated price.
     *
     * @param accumulatedPrice the new accumulated price
     */
    public void setAccumulatedPrice(Price accumulatedPrice) {
        this.accumulatedPrice = accumulatedPrice;
        accumulatedPriceState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getAccumulatedPrice(), bb, ACCPRICE_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getAccumulatedPrice(), bytes, offset + ACCPRICE_OFFSET + longSymbolLengthAdjustment, 11);
        }
    }

    /**
     * Sets the previous close.
     *
     * @param previousClose the previous close
     * @return true, if successful
     */
    public boolean setPreviousClose(Price previousClose) {
        this.previousClose = previousClose;
        prevCloseState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getPreviousClose(), bb, PREVCLOSE_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getPreviousClose(), bytes, offset + PREVCLOSE_OFFSET + longSymbolLengthAdjustment, 11);
        }
        // Previous close is a baseline for change and the pre-market pair. The post-market values
        // are measured from last and are kept.
        change = null;
        percentChange = null;
        preMarketChange = null;
        preMarketPercentChange = null;
        return true;
    }

    /**
     * Sets the open.
     *
     * @param open the open
     * @return true, if successful
     */
    public boolean setOpen(Price open) {
        this.open = open;
        openState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getOpen(), bb, OPEN_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getOpen(), bytes, offset + OPEN_OFFSET + longSymbolLengthAdjustment, 11);
        }
        return true;
    }

    /**
     * Sets the high.
     *
     * @param high the high
     * @return true, if successful
     */
    public boolean setHigh(Price high) {
        this.high = high;
        highState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getHigh(), bb, HIGH_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getHigh(), bytes, offset + HIGH_OFFSET + longSymbolLengthAdjustment, 11);
        }
        return true;
    }

    /**
     * Sets the low.
     *
     * @param low the low
     * @return true, if successful
     */
    public boolean setLow(Price low) {
        this.low = low;
        lowState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getLow(), bb, LOW_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getLow(), bytes, offset + LOW_OFFSET + longSymbolLengthAdjustment, 11);
        }
        return true;
    }

    /**
     * Gets the accumulated volume.
     *
     * @return the accumulated volume
     */
    public long getAccumulatedVolume() {
        // A null volume reads as 0 here; getDecimalAccumulatedVolume tells null apart from zero.
        return getDecimalAccumulatedVolume() != null ? getDecimalAccumulatedVolume().longValue() : 0;
    }

    /**
     * Gets the accumulated volume.
     *
     * @return the accumulated volume
     */
    public QMLongDecimal getDecimalAccumulatedVolume() {
        if ((totalVolumeState & FIELD_UPTODATE) == 0) {
            if ((totalVolumeState & BB_UPTODATE) > 0 || isBBSet()) {
                totalVolume = getLongDecimal(bb, VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, VOLUME_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((totalVolumeState & BYTES_UPTODATE) > 0 || bytesSet) {
                totalVolume = getLongDecimal(bytes, offset + VOLUME_OFFSET + longSymbolLengthAdjustment);
            }
            totalVolumeState |= FIELD_UPTODATE;
        }

        return totalVolume;
    }

    /**
     * Sets the accumulated volume.
     *
     * @param accumulatedVolume the new accumulated volume
     */
    public void setAccumulatedVolume(QMLongDecimal accumulatedVolume) {
        this.totalVolume = accumulatedVolume;
        totalVolumeState = FIELD_UPTODATE;
        if (bb != null) {
            putLongDecimal(totalVolume, bb, VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, VOLUME_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putLongDecimal(totalVolume, bytes, offset + VOLUME_OFFSET + longSymbolLengthAdjustment);
        }
    }

    /**
     * Sets the accumulated volume.
     *
     * @param accumulatedVolume the new accumulated volume
     * @return true, if successful
     */
    public boolean setAccumulatedVolume(long accumulatedVolume) {

        if (totalVolume == null) {
            setAccumulatedVolume(new QMLongDecimal(accumulatedVolume));
        } else {
            // The existing QMLongDecimal is changed in place and then written through again. Any
            // reference already handed out by getDecimalAccumulatedVolume sees the new value.
            totalVolume.setValue(accumulatedVolume);
            setAccumulatedVolume(totalVolume);
        }

        return true;
    }

    /**
     * Gets the vWAP volume.
     *
     * @return the vWAP volume
     */
    public long getVWAPVolume() {
        return getDecimalVWAPVolume() != null ? getDecimalVWAPVolume().longValue() : 0;
    }

    /**
     * Gets the vWAP volume.
     *
     * @return the vWAP volume
     */
    public QMLongDecimal getDecimalVWAPVolume() {
        if ((vwapVolumeState & FIELD_UPTODATE) == 0) {
            if ((vwapVolumeState & BB_UPTODATE) > 0 || isBBSet()) {
                vwapVolume = getLongDecimal(bb, VWAP_VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, VWAPVOLUME_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((vwapVolumeState & BYTES_UPTODATE) > 0 || bytesSet) {
                vwapVolume = getLongDecimal(bytes, offset + VWAPVOLUME_OFFSET + longSymbolLengthAdjustment);
            }

            vwapVolumeState |= FIELD_UPTODATE;
        }

        return vwapVolume;
    }

    /**
     * Sets the vWAP volume.
     *
     * @param vwapVolume the new vWAP volume
     */
    public void setVWAPVolume(QMLongDecimal vwapVolume) {
        this.vwapVolume = vwapVolume;
        vwapVolumeState = FIELD_UPTODATE;
        if (bb != null) {
            putLongDecimal(this.vwapVolume, bb, VWAP_VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, VWAPVOLUME_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putLongDecimal(this.vwapVolume, bytes, offset + VWAPVOLUME_OFFSET + longSymbolLengthAdjustment);
        }
    }

    /**
     * Sets the vWAP volume.
     *
     * @param vwapVolume the new vWAP volume
     */
    public void setVWAPVolume(long vwapVolume) {
        if (this.vwapVolume == null) {
            setVWAPVolume(new QMLongDecimal(vwapVolume));
        } else {
            // Reused in place, as in setAccumulatedVolume(long), so earlier references from
            // getDecimalVWAPVolume see the change.
            this.vwapVolume.setValue(vwapVolume);
            setVWAPVolume(this.vwapVolume);
        }
    }

    /**
     * Gets the last trade time.
     *
     * @return the last trade time
     */
    public Date getLastTradeTime() {
        long longTimestamp = getLongLastTradeTime();
        // Long.MIN_VALUE is the marker for no time and is returned as null.
        return longTimestamp != Long.MIN_VALUE ? new Date(longTimestamp) : null;
    }

    /**
     * Gets the long last trade time.
     *
     * @return the long last trade time
     */
    public long getLongLastTradeTime() {
        if ((tradeTimeState & FIELD_UPTODATE) == 0) {
            if ((tradeTimeState & BB_UPTODATE) > 0 || isBBSet()) {
                lastTradeTime = getNonNullableLong(bb, LASTTIME_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((tradeTimeState & BYTES_UPTODATE) > 0 || bytesSet) {
                // The byte-array form has only nine HHMMSSmmm digits, for example 093015250 for
                // 09:30:15.250, and no room for a date. The binary form keeps the full long.
                lastTradeTime = getNonNullableLongHHMMSSmmmTimestamp(bytes, offset + LASTTIME_OFFSET + longSymbolLengthAdjustment);
            }
            tradeTimeState |= FIELD_UPTODATE;
        }

        return lastTradeTime;
    }

    /**
     * Sets the last trade time.
     *
     * @param lastTradeTime the new last trade time
     */
    public void setLastTradeTime(Date lastTradeTime) {
        // A null Date is stored as Long.MIN_VALUE because the field is a primitive long.
        setLastTradeTime(lastTradeTime != null ? lastTradeTime.getTime() : Long.MIN_VALUE);
    }

    /**
     * Sets the last trade time.
     *
     * @param lastTradeTime the new last trade time
     */
    public void setLastTradeTime(long lastTradeTime) {
        this.lastTradeTime = lastTradeTime;
        tradeTimeState = FIELD_UPTODATE;
        if (bb != null) {
            putLong(getLongLastTradeTime(), bb, LASTTIME_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putHHMMSSmmmTimestamp(getLongLastTradeTime(), bytes, offset + LASTTIME_OFFSET + longSymbolLengthAdjustment);
        }
    }

    /**
     * Gets the last trade excode.
     *
     * @return the last trade excode
     */
    public String getLastTradeExcode() {
        if (lastTradeExcodeString == null) {
            // Cached until setLastTradeExcode(byte[]) or resetTransientFields clears it.
            lastTradeExcodeString = toString(getLastTradeExcodeBytes());
        }
        return lastTradeExcodeString;
    }

    /**
     * Gets the last trade exchange code.
     *
     * @return the last trade exchange code
     */
    public byte[] getLastTradeExcodeBytes() {
        if ((lastTradeExcodeState & FIELD_UPTODATE) == 0) {
            if ((lastTradeExcodeState & BB_UPTODATE) > 0 || isBBSet()) {
                lastTradeExcode = getStringBytes(bb, LASTTRADE_EXCODE_BBOFFSET + longSymbolLengthAdjustment, 5);
            } else if ((lastTradeExcodeState & BYTES_UPTODATE) > 0 || bytesSet) {
                lastTradeExcode = getStringBytes(bytes, offset + LASTTRADE_EXCODE_OFFSET + longSymbolLengthAdjustment, 5);
            }
            lastTradeExcodeState |= FIELD_UPTODATE;
        }

        return lastTradeExcode;
    }

    /**
     * Sets the last trade excode.
     *
     * @param lastTradeExcode the new last trade excode
     */
    public void setLastTradeExcode(String lastTradeExcode) {
        // Order matters here. The byte[] setter clears lastTradeExcodeString, so the given string
        // is cached only after that setter returns, which spares getLastTradeExcode a conversion.
        setLastTradeExcode(getBytesFast(lastTradeExcode));
        lastTradeExcodeString = lastTradeExcode;
    }

    /**
     * Sets the last trade excode.
     *
     * @param lastTradeExcode the new last trade excode
     */
    public void setLastTradeExcode(byte[] lastTradeExcode) {
        this.lastTradeExcodeString = null;
        this.lastTradeExcode = lastTradeExcode;
        lastTradeExcodeState = FIELD_UPTODATE;
        if (bb != null) {
            putString(lastTradeExcode, bb, LASTTRADE_EXCODE_BBOFFSET + longSymbolLengthAdjustment, 5);
            // Unlike the other setters, BB_UPTODATE and BYTES_UPTODATE are set after writing, so
            // writeBB and writeBytes skip this field. Exactly 5 positions are written in both forms.
            lastTradeExcodeState |= BB_UPTODATE;
        }
        if (bytes != null) {
            putString(lastTradeExcode, bytes, offset + LASTTRADE_EXCODE_OFFSET + longSymbolLengthAdjustment, 5);
            lastTradeExcodeState |= BYTES_UPTODATE;
        }
    }

    /**
     * Gets the update type.
     *
     * @return the update type
     */
    public Tick getTick() {
        // Any exception while decoding, including one from Tick.valueOf, is swallowed before
        // FIELD_UPTODATE is set. Tick then keeps its earlier value, and the next call tries to
        // decode again.
        try {
            if ((tickState & FIELD_UPTODATE) == 0) {
                if ((tickState & BB_UPTODATE) > 0 || isBBSet()) {
                    Character c = getCharacter(bb, TICK_BBOFFSET + longSymbolLengthAdjustment);
                    tick = (c != null) ? Tick.valueOf(c.charValue()) : null;
                } else if ((tickState & BYTES_UPTODATE) > 0 || bytesSet) {
                    final char c = (char) bytes[offset + TICK_OFFSET + longSymbolLengthAdjustment];
                    // A null tick is written to the byte array as a space, so a space maps back to
                    // null instead of going through Tick.valueOf.
                    tick = (c != ' ') ? Tick.valueOf(c) : null;
                }
                tickState |= FIELD_UPTODATE;
            }
        } catch (Exception e) {
        }

        return tick;
    }

    /**
     * Sets the update type.
     *
     * @param tick the new update type
     */
    public void setTick(Tick tick) {
        this.tick = tick;
        tickState = FIELD_UPTODATE;
        if (bb != null) {
            putCharacter(getTick() != null ? getTick().charValue() : null, bb, TICK_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            bytes[offset + TICK_OFFSET + longSymbolLengthAdjustment] = (byte) (getTick() != null ? getTick().charValue() : ' ');
        }
    }

    /**
     * Sets the halt indicator.
     *
     * @param haltIndicator the new halt indicator
     */
    public void setHaltIndicator(Character haltIndicator) {
        this.haltIndicator = haltIndicator;
        haltIndicatorState = FIELD_UPTODATE;
        if (bb != null) {
            putCharacter(haltIndicator, bb, HALTINDICATOR_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            bytes[offset + HALTINDICATOR_OFFSET + longSymbolLengthAdjustment] = (byte) (getHaltIndicator() != null ? getHaltIndicator().charValue()
                    : ' ');
        }
    }

    /**
     * Sets the halt status.
     *
     * @param haltStatus the new halt status
     */
    public void setHaltStatus(byte haltStatus) {
        this.haltStatus = haltStatus;
        haltStatusState = FIELD_UPTODATE;
        if (bb != null) {
            putByte(getHaltStatus(), bb, HALTSTATUS_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            bytes[offset + HALTSTATUS_OFFSET + longSymbolLengthAdjustment] = getHaltStatus();
        }
    }

    /**
     * Sets the reg sho status.
     *
     * @param regSHOStatus the new reg SHO status
     */
    public void setRegSHOStatus(Character regSHOStatus) {
        this.regSHOStatus = regSHOStatus;
        regSHOStatusState = FIELD_UPTODATE;
        if (bb != null) {
            putCharacter(regSHOStatus, bb, REGSHOSTATUS_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            bytes[offset + REGSHOSTATUS_OFFSET + longSymbolLengthAdjustment] = (byte) (getRegSHOStatus() != null ? getRegSHOStatus().charValue()
                    : ' ');
        }
    }

    /**
     * Gets the last trade size.
     *
     * @return the last trade size
     */
    public int getLastTradeSize() {
        // Null reads as 0, and the decimal is narrowed to int.
        return getDecimalLastTradeSize() != null ? getDecimalLastTradeSize().intValue() : 0;
    }

    /**
     * Gets the decimal last trade size.
     *
     * @return the decimal last trade size
     */
    public QMDecimal getDecimalLastTradeSize() {
        if ((tradeSizeState & FIELD_UPTODATE) == 0) {
            if ((tradeSizeState & BB_UPTODATE) > 0 || isBBSet()) {
                lastTradeSize = getDecimal(bb, LAST_TRADESIZETYPE_BBOFFSET + longSymbolLengthAdjustment, LAST_TRADESIZE_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((tradeSizeState & BYTES_UPTODATE) > 0 || bytesSet) {
                lastTradeSize = getDecimal(bytes, offset + LAST_TRADESIZE_OFFSET + longSymbolLengthAdjustment);
            }
            tradeSizeState |= FIELD_UPTODATE;
        }

        return lastTradeSize;
    }

    /**
     * Sets the last trade size.
     *
     * @param lastTradeSize the new last trade size
     */
    public void setLastTradeSize(QMDecimal lastTradeSize) {
        this.lastTradeSize = lastTradeSize;
        tradeSizeState = FIELD_UPTODATE;
        if (bb != null) {
            putDecimal(this.lastTradeSize, bb, LAST_TRADESIZETYPE_BBOFFSET + longSymbolLengthAdjustment, LAST_TRADESIZE_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putDecimal(this.lastTradeSize, bytes, offset + LAST_TRADESIZE_OFFSET + longSymbolLengthAdjustment);
        }
    }

    /**
     * Sets the last trade size.
     *
     * @param lastTradeSize the new last trade size
     */
    public void setLastTradeSize(int lastTradeSize) {
        if (this.lastTradeSize == null) {
            setLastTradeSize(new QMDecimal(lastTradeSize));
        } else {
            // Reused in place, so earlier references from getDecimalLastTradeSize see the change.
            this.lastTradeSize.setValue(lastTradeSize);
            setLastTradeSize(this.lastTradeSize);
        }
    }

    /**
     * Gets the total trade value.
     *
     * @return the total trade value
     */
    public Price getAccumulatedTradeValue() {
        if ((totalTradeValueState & FIELD_UPTODATE) == 0) {
            if ((totalTradeValueState & BB_UPTODATE) > 0 || isBBSet()) {
                totalTradeValue = getPrice(bb, TRADEVALUE_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((totalTradeValueState & BYTES_UPTODATE) > 0 || bytesSet) {
                totalTradeValue = getPrice(bytes, offset + TRADEVALUE_OFFSET + longSymbolLengthAdjustment, 11);
            }
            totalTradeValueState |= FIELD_UPTODATE;
        }
        return totalTradeValue;
    }

    /**
     * Sets the total trade value.
     *
     * @param totalTradeValue the new total trade value
     * @return true, if successful
     */
    public boolean setAccumulatedTradeValue(Price totalTradeValue) {
        this.totalTradeValue = totalTradeValue;
        totalTradeValueState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getAccumulatedTradeValue(), bb, TRADEVALUE_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getAccumulatedTradeValue(), bytes, offset + TRADEVALUE_OFFSET + longSymbolLengthAdjustment, 11);
        }
        return true;
    }

    /**
     * Gets the vWAP trade value.
     *
     * @return the vWAP trade value
     */
    public Price getVWAPTradeValue() {
        if ((vwapTradeValueState & FIELD_UPTODATE) == 0) {

            if ((vwapTradeValueState & BB_UPTODATE) > 0 || isBBSet()) {
                vwapTradeValue = getPrice(bb, VWAPVALUE_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((vwapTradeValueState & BYTES_UPTODATE) > 0 || bytesSet) {
                vwapTradeValue = getPrice(bytes, offset + VWAPVALUE_OFFSET + longSymbolLengthAdjustment, 11);
            }

            vwapTradeValueState |= FIELD_UPTODATE;
        }

        return vwapTradeValue;
    }

    /**
     * Sets the vWAP trade value.
     *
     * @param vwapTradeValue the new vWAP trade value
     */
    public void setVWAPTradeValue(Price vwapTradeValue) {
        this.vwapTradeValue = vwapTradeValue;
        vwapTradeValueState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getVWAPTradeValue(), bb, VWAPVALUE_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getVWAPTradeValue(), bytes, offset + VWAPVALUE_OFFSET + longSymbolLengthAdjustment, 11);
        }
    }

    /**
     * Gets the close.
     *
     * @return the close
     */
    public Price getClose() {
        if ((closeState & FIELD_UPTODATE) == 0) {
            if ((closeState & BB_UPTODATE) > 0 || isBBSet()) {
                close = getPrice(bb, CLOSE_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((closeState & BYTES_UPTODATE) > 0 || bytesSet) {
                close = getPrice(bytes, offset + CLOSE_OFFSET + longSymbolLengthAdjustment, 11);
            }

            closeState |= FIELD_UPTODATE;
        }

        return close;
    }

    /**
     * Sets the close.
     *
     * @param close the close
     * @return true, if successful
     */
    public boolean setClose(Price close) {
        this.close = close;
        closeState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getClose(), bb, CLOSE_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getClose(), bytes, offset + CLOSE_OFFSET + longSymbolLengthAdjustment, 11);
        }
        return true;
    }

    /**
     * Gets the tic volume.
     *
     * @return the tic volume
     */
    public long getTicVolume() {
        if ((ticVolumeState & FIELD_UPTODATE) == 0) {

            if ((ticVolumeState & BB_UPTODATE) > 0 || isBBSet()) {
                ticVolume = getNonNullableLong(bb, TICVOLUME_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((ticVolumeState & BYTES_UPTODATE) > 0 || bytesSet) {
                ticVolume = getNonNullableLong(bytes, offset + TICVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
            }

            ticVolumeState |= FIELD_UPTODATE;
        }

        return ticVolume;
    }

    /**
     * Sets the tic volume.
     *
     * @param ticVolume the new tic volume
     */
    public void setTicVolume(long ticVolume) {
        this.ticVolume = ticVolume;
        ticVolumeState = FIELD_UPTODATE;
        if (bb != null) {
            putLong(getTicVolume(), bb, TICVOLUME_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putLong(getTicVolume(), bytes, offset + TICVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
        }
    }

    /**
     * Gets the post market last.
     *
     * @return the post market last
     */
    public Price getPostMarketLast() {
        if ((postMarketLastState & FIELD_UPTODATE) == 0) {

            if ((postMarketLastState & BB_UPTODATE) > 0 || isBBSet()) {
                postMarketLast = getPrice(bb, POST_LAST_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((postMarketLastState & BYTES_UPTODATE) > 0 || bytesSet) {
                postMarketLast = getPrice(bytes, offset + POST_LAST_OFFSET + longSymbolLengthAdjustment, 11);
            }

            postMarketLastState |= FIELD_UPTODATE;
        }

        return postMarketLast;
    }

    /**
     * Sets the post market last.
     *
     * @param postMarketLast the new post market last
     */
    public void setPostMarketLast(Price postMarketLast) {
        this.postMarketLast = postMarketLast;
        postMarketLastState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getPostMarketLast(), bb, POST_LAST_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getPostMarketLast(), bytes, offset + POST_LAST_OFFSET + longSymbolLengthAdjustment, 11);
        }
        // Only the post-market caches read this value.
        postMarketChange = null;
        postMarketPercentChange = null;

    }

    /**
     * Gets the post market volume.
     *
     * @return the post market volume
     */
    public long getPostMarketVolume() {
        return getDecimalPostMarketVolume() != null ? getDecimalPostMarketVolume().longValue() : 0;
    }

    /**
     * Gets the post market volume.
     *
     * @return the post market volume
     */
    public QMLongDecimal getDecimalPostMarketVolume() {
        if ((postMarketVolumeState & FIELD_UPTODATE) == 0) {

            if ((postMarketVolumeState & BB_UPTODATE) > 0 || isBBSet()) {
                postMarketVolume = getLongDecimal(bb, POST_VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, POST_VOLUME_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((postMarketVolumeState & BYTES_UPTODATE) > 0 || bytesSet) {
                postMarketVolume = getLongDecimal(bytes, offset + POST_VOLUME_OFFSET + longSymbolLengthAdjustment);
            }

            postMarketVolumeState |= FIELD_UPTODATE;
        }

        return postMarketVolume;
    }

    /**
     * Sets the post market volume.
     *
     * @param postMarketVolume the new post market volume
     */
    public void setPostMarketVolume(QMLongDecimal postMarketVolume) {
        this.postMarketVolume = postMarketVolume;
        postMarketVolumeState = FIELD_UPTODATE;
        if (bb != null) {
            putLongDecimal(this.postMarketVolume, bb, POST_VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, POST_VOLUME_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putLongDecimal(this.postMarketVolume, bytes, offset + POST_VOLUME_OFFSET + longSymbolLengthAdjustment);
        }
    }

    /**
     * Sets the post market volume.
     *
     * @param postMarketVolume the new post market volume
     */
    public void setPostMarketVolume(long postMarketVolume) {
        if (this.postMarketVolume == null) {
            setPostMarketVolume(new QMLongDecimal(postMarketVolume));
        } else {
            this.postMarketVolume.setValue(postMarketVolume);
            setPostMarketVolume(this.postMarketVolume);
        }
    }

    /**
     * Gets the post market trade time.
     *
     * @return the post market trade time
     */
    public Date getPostMarketTradeTime() {
        long longTimestamp = getLongPostMarketTradeTime();
        return longTimestamp != Long.MIN_VALUE ? new Date(longTimestamp) : null;

    }

    /**
     * Gets the long post market trade time.
     *
     * @return the long post market trade time
     */
    public long getLongPostMarketTradeTime() {
        if ((postMarketTradeTimeState & FIELD_UPTODATE) == 0) {

            if ((postMarketTradeTimeState & BB_UPTODATE) > 0 || isBBSet()) {
                postMarketTradeTime = getNonNullableLong(bb, POST_LASTTIME_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((postMarketTradeTimeState & BYTES_UPTODATE) > 0 || bytesSet) {
                postMarketTradeTime = getNonNullableLongHHMMSSmmmTimestamp(bytes, offset + POST_LASTTIME_OFFSET + longSymbolLengthAdjustment);
            }

            postMarketTradeTimeState |= FIELD_UPTODATE;
        }

        return postMarketTradeTime;
    }

    /**
     * Sets the post market trade time.
     *
     * @param postMarketTradeTime the new post market trade time
     */
    public void setPostMarketTradeTime(long postMarketTradeTime) {
        this.postMarketTradeTime = postMarketTradeTime;
        postMarketTradeTimeState = FIELD_UPTODATE;
        if (bb != null) {
            putLong(getLongPostMarketTradeTime(), bb, POST_LASTTIME_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putHHMMSSmmmTimestamp(getLongPostMarketTradeTime(), bytes, offset + POST_LASTTIME_OFFSET + longSymbolLengthAdjustment);
        }
    }

    /**
     * Gets the post market change.
     *
     * @return the post market change
     */
    public Price getPostMarketChange() {
        if (postMarketChange == null) {
            Price last = getLast();

            if (getPostMarketLast() != null && last != null) {
                // Measured against the regular-session last, not previous close. Example: last
                // 50.00 and post-market last 49.50 give -0.50.
                postMarketChange = getPostMarketLast().subtract(last);
            }
        }

        return postMarketChange;
    }

    /**
     * Gets the post market percent change.
     *
     * @return the post market percent change
     */
    public Float getPostMarketPercentChange() {
        if (postMarketPercentChange == null) {
            Price last = getLast();

            if (last != null && getPostMarketLast() != null && last.doubleValue() > 0) {
                // Example: -0.50 / 50.00 * 100 = -1.0. A last of zero or below leaves the cache
                // null, so it is tried again on each call.
                postMarketPercentChange = (float) (getPostMarketLast().subtract(last).doubleValue() / last.doubleValue() * 100.0);
            }
        }

        return postMarketPercentChange;
    }

    /**
     * Gets the pre market last.
     *
     * @return the pre market last
     */
    public Price getPreMarketLast() {
        if ((preMarketLastState & FIELD_UPTODATE) == 0) {

            if ((preMarketLastState & BB_UPTODATE) > 0 || isBBSet()) {
                preMarketLast = getPrice(bb, PRE_LAST_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((preMarketLastState & BYTES_UPTODATE) > 0 || bytesSet) {
                preMarketLast = getPrice(bytes, offset + PRE_LAST_OFFSET + longSymbolLengthAdjustment, 11);
            }

            preMarketLastState |= FIELD_UPTODATE;
        }

        return preMarketLast;
    }

    /**
     * Sets the pre market last.
     *
     * @param preMarketLast the new pre market last
     */
    public void setPreMarketLast(Price preMarketLast) {
        this.preMarketLast = preMarketLast;
        preMarketLastState = FIELD_UPTODATE;
        if (bb != null) {
            putPrice(getPreMarketLast(), bb, PRE_LAST_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putPrice(getPreMarketLast(), bytes, offset + PRE_LAST_OFFSET + longSymbolLengthAdjustment, 11);
        }
        // Only the pre-market caches read this value.
        preMarketChange = null;
        preMarketPercentChange = null;
    }

    /**
     * Gets the pre market volume.
     *
     * @return the pre market volume
     */
    public long getPreMarketVolume() {
        return getDecimalPreMarketVolume() != null ? getDecimalPreMarketVolume().longValue() : 0;
    }

    /**
     * Gets the pre market volume.
     *
     * @return the pre market volume
     */
    public QMLongDecimal getDecimalPreMarketVolume() {
        if ((preMarketVolumeState & FIELD_UPTODATE) == 0) {
            if ((preMarketVolumeState & BB_UPTODATE) > 0 || isBBSet()) {
                preMarketVolume = getLongDecimal(bb, PRE_VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, PRE_VOLUME_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((preMarketVolumeState & BYTES_UPTODATE) > 0 || bytesSet) {
                preMarketVolume = getLongDecimal(bytes, offset + PRE_VOLUME_OFFSET + longSymbolLengthAdjustment);
            }
            preMarketVolumeState |= FIELD_UPTODATE;
        }

        return preMarketVolume;
    }

    /**
     * Sets the pre market volume.
     *
     * @param preMarketVolume the new pre market volume
     */
    public void setPreMarketVolume(QMLongDecimal preMarketVolume) {
        this.preMarketVolume = preMarketVolume;
        preMarketVolumeState = FIELD_UPTODATE;
        if (bb != null) {
            putLongDecimal(this.preMarketVolume, bb, PRE_VOLUMETYPE_BBOFFSET + longSymbolLengthAdjustment, PRE_VOLUME_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putLongDecimal(this.preMarketVolume, bytes, offset + PRE_VOLUME_OFFSET + longSymbolLengthAdjustment);
        }
    }

    /**
     * Sets the pre market volume.
     *
     * @param preMarketVolume the new pre market volume
     */
    public void setPreMarketVolume(long preMarketVolume) {
        if (this.preMarketVolume == null) {
            setPreMarketVolume(new QMLongDecimal(preMarketVolume));
        } else {
            this.preMarketVolume.setValue(preMarketVolume);
            setPreMarketVolume(this.preMarketVolume);
        }
    }

    /**
     * Gets the pre market trade time.
     *
     * @return the pre market trade time
     */
    public Date getPreMarketTradeTime() {
        long longTimestamp = getLongPreMarketTradeTime();
        return longTimestamp != Long.MIN_VALUE ? new Date(longTimestamp) : null;
    }

    /**
     * Gets the long pre market trade time.
     *
     * @return the long pre market trade time
     */
    public long getLongPreMarketTradeTime() {
        if ((preMarketTradeTimeState & FIELD_UPTODATE) == 0) {

            if ((preMarketTradeTimeState & BB_UPTODATE) > 0 || isBBSet()) {
                preMarketTradeTime = getNonNullableLong(bb, PRE_LASTTIME_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((preMarketTradeTimeState & BYTES_UPTODATE) > 0 || bytesSet) {
                preMarketTradeTime = getNonNullableLongHHMMSSmmmTimestamp(bytes, offset + PRE_LASTTIME_OFFSET + longSymbolLengthAdjustment);
            }

            preMarketTradeTimeState |= FIELD_UPTODATE;
        }

        return preMarketTradeTime;
    }

    /**
     * Sets the pre market trade time.
     *
     * @param preMarketTradeTime the new pre market trade time
     */
    public void setPreMarketTradeTime(long preMarketTradeTime) {
        this.preMarketTradeTime = preMarketTradeTime;
        preMarketTradeTimeState = FIELD_UPTODATE;
        if (bb != null) {
            putLong(getLongPreMarketTradeTime(), bb, PRE_LASTTIME_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            putHHMMSSmmmTimestamp(getLongPreMarketTradeTime(), bytes, offset + PRE_LASTTIME_OFFSET + longSymbolLengthAdjustment);
        }
    }

    /**
     * Gets the pre market change.
     *
     * @return the pre market change
     */
    public Price getPreMarketChange() {
        if (preMarketChange == null) {
            Price preMarketLast = getPreMarketLast();

            if (preMarketLast != null) {
                // In PRE state a non-null close takes precedence as the baseline. resetPreMarket
                // leaves close in place; only resetRegular moves it into previous close. In any
                // other state, or with no close, previous close is used. Example: close 50.00 and
                // pre-market last 50.75 give 0.75.
                if (getState().equals(State.PRE) && getClose() != null) {
                    preMarketChange = preMarketLast.subtract(getClose());
                } else if (getPreviousClose() != null) {
                    preMarketChange = preMarketLast.subtract(getPreviousClose());
                }
            }
        }

        return preMarketChange;
    }

    /**
     * Gets the pre market percent change.
     *
     * @return the pre market percent change
     */
    public Float getPreMarketPercentChange() {
        if (preMarketPercentChange == null) {
            Price preMarketLast = getPreMarketLast();
            if (preMarketLast != null) {
                if (getState().equals(State.PRE) && getClose() != null && getClose().doubleValue() > 0) {
                    // Uses the same baseline order as getPreMarketChange, but skips a baseline of
                    // zero or below so there is no division by it. Example: (50.75 - 50.00) /
                    // 50.00 * 100 = 1.5.
                    preMarketPercentChange = (float) (preMarketLast.subtract(getClose()).doubleValue() / getClose().doubleValue() * 100.0);
                } else if (getPreviousClose() != null && getPreviousClose().doubleValue() > 0) {
                    preMarketPercentChange = (float) (preMarketLast.subtract(getPreviousClose()).doubleValue()
                            / getPreviousClose().doubleValue() * 100.0);
                }
            }
        }

        return preMarketPercentChange;
    }

    /**
     * Gets the change.
     *
     * @return the change
     */
    public Price getChange() {
        if (change == null) {
            Price last = getLast();

            if (last != null) {
                // Previous close is the baseline; open is used only when previous close is null.
                // Example: last 52.50 against previous close 50.00 gives 2.50. The result stays
                // cached until setLast, setPreviousClose or resetRegular clears it.
                if (getPreviousClose() != null) {
                    change = last.subtract(getPreviousClose());
                } else if (getOpen() != null) {
                    change = last.subtract(getOpen());
                }
            }
        }
        return change;
    }

    /**
     * Gets the high low range.
     *
     * @return the high low range
     */
    public Price getHighLowRange() {
        return (getHigh() != null && getLow() != null) ? getHigh().subtract(getLow()) : null;
    }

    /**
     * Gets the high low range percent.
     *
     * @return the high low range percent
     */
    public Float getHighLowRangePercent() {
        Price highLowRange = getHighLowRange();
        // Not cached. getLow is dereferenced only after getHighLowRange has confirmed it is
        // non-null. Example: high 52.00 and low 50.00 give 2.00 / 50.00 * 100 = 4.0.
        return (highLowRange != null && getLow().doubleValue() > 0) ? (float) (highLowRange.doubleValue() / getLow().doubleValue() * 100.0)
                : null;
    }

    /**
     * Gets the open last range percent.
     *
     * @return the open last range percent
     */
    public Float getOpenLastRangePercent() {
        // Not cached. Example: last 51.00 and open 50.00 give 2.0. Returns null when either price
        // is missing or open is zero or below.
        return (getLast() != null && getOpen() != null && getOpen().doubleValue() > 0) ? (float) (getLast().subtract(getOpen()).doubleValue()
                / getOpen().doubleValue() * 100.0) : null;
    }

    /**
     * Gets the percent change.
     *
     * @return the percent change
     */
    public Float getPercentChange() {
        if (percentChange == null) {
            Price last = getLast();

            if (last != null) {
                // Same baseline order as getChange, skipping a baseline of zero or below. Example:
                // (52.50 - 50.00) / 50.00 * 100 = 5.0. A null result is not cached, so it is
                // computed again on the next call.
                if (getPreviousClose() != null && getPreviousClose().doubleValue() > 0) {
                    percentChange = (float) (last.subtract(getPreviousClose()).doubleValue() / getPreviousClose().doubleValue() * 100.0);
                } else if (getOpen() != null && getOpen().doubleValue() > 0) {
                    percentChange = (float) (last.subtract(getOpen()).doubleValue() / getOpen().doubleValue() * 100.0);
                }
            }
        }

        return percentChange;
    }

    /**
     * Gets the flags.
     *
     * @return the flags
     */
    public byte getFlags() {
        if ((flagsState & FIELD_UPTODATE) == 0) {
            if ((flagsState & BB_UPTODATE) > 0 || isBBSet()) {
                flags = getByte(bb, FLAGS_BBOFFSET + longSymbolLengthAdjustment);
            } else if ((flagsState & BYTES_UPTODATE) > 0 || bytesSet) {
                // Reverses the 0x30 offset added on write, so a stored '9' reads back as 0x09.
                flags = (byte) (bytes[offset + FLAGS_OFFSET + longSymbolLengthAdjustment] - 0x30);
            }

            flagsState |= FIELD_UPTODATE;
        }

        return flags;
    }

    /**
     * Sets the flags.
     *
     * @param flags the new flags
     */
    public void setFlags(byte flags) {
        this.flags = flags;
        flagsState = FIELD_UPTODATE;
        if (bb != null) {
            putByte(getFlags(), bb, FLAGS_BBOFFSET + longSymbolLengthAdjustment);
        }
        if (bytes != null) {
            bytes[offset + FLAGS_OFFSET + longSymbolLengthAdjustment] = (byte) (getFlags() + 0x30);
        }
    }

    /**
     * Sets the state.
     *
     * @param s the new state
     */
    public void setState(State s) {
        // Clears the 0x18 bits and ORs in the new state's flag, keeping the annual high, annual
        // low and total return bits (0x07). Example: flags 0x09 (OPEN plus annual high) with POST
        // gives 0x09 & ~0x18 = 0x01, then 0x01 | 0x18 = 0x19.
        setFlags((byte) (getFlags() & ~State.FLAG_MASK | s.flag));
    }

    /**
     * Gets the state.
     *
     * @return the state
     */
    public State getState() {
        // Masking leaves only 0x00, 0x08, 0x10 or 0x18, and all four are keys in the map, so this
        // never returns null.
        return State.valueOf((byte) (getFlags() & State.FLAG_MASK));
    }

    /**
     * Checks if is annual high.
     *
     * @return true, if is annual high
     */
    public boolean isAnnualHigh() {
        return (getFlags() & ANNUAL_HIGH_FLAG) > 0;
    }

    /**
     * Checks if is annual low.
     *
     * @return true, if is annual low
     */
    public boolean isAnnualLow() {
        return (getFlags() & ANNUAL_LOW_FLAG) > 0;
    }

    /**
     * Sets the annual high.
     *
     * @param annualHigh the new annual high
     */
    public void setAnnualHigh(boolean annualHigh) {
        // Read-modify-write through getFlags, so the state bits and the other flags survive while
        // only 0x01 changes.
        setFlags((byte) (annualHigh ? getFlags() | ANNUAL_HIGH_FLAG : getFlags() & (~ANNUAL_HIGH_FLAG)));
    }

    /**
     * Sets the annual low.
     *
     * @param annualLow the new annual low
     */
    public void setAnnualLow(boolean annualLow) {
        setFlags((byte) (annualLow ? getFlags() | ANNUAL_LOW_FLAG : getFlags() & (~ANNUAL_LOW_FLAG)));
    }

    /**
     * Checks if is total return.
     *
     * @return true, if is total return
     */
    public boolean isTotalReturn() {
        return (getFlags() & TOTAL_RETURN_FLAG) > 0;
    }

    /**
     * Sets the total return.
     *
     * @param totalReturn the new total return
     */
    public void setTotalReturn(boolean totalReturn) {
        setFlags((byte) (totalReturn ? getFlags() | TOTAL_RETURN_FLAG : getFlags() & (~TOTAL_RETURN_FLAG)));
    }

    /**
     * In the PriceData a lastTradeTime of Long.MIN_VALUE is equivalent to NULL for date
     * fields.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // Every getter called here decodes and caches its field and sets its FIELD_UPTODATE bit,
        // and the derived getters fill their caches. Printing a message therefore changes its
        // internal state but not its values.
        return super.toString() + ", " + getLast() + ", " + getPreviousClose() + ", " + getHigh() + ", " + getLow() + ", " + getOpen()
                + ", " + getDecimalAccumulatedVolume() + ", " + getLastTradeTime() + ", " + getTick() + ", " + getDecimalLastTradeSize()
                + ", " + getAccumulatedTradeValue() + ", " + getClose() + ", " + getTicVolume() + ", " + getChange() + ", "
                + getPercentChange() + ", " + getPreMarketLast() + ", " + getPreMarketTradeTime() + ", " + getDecimalPreMarketVolume()
                + ", " + getPreMarketChange() + ", " + getPreMarketPercentChange() + ", " + getPostMarketLast() + ", "
                + getPostMarketTradeTime() + ", " + getDecimalPostMarketVolume() + ", " + getPostMarketChange() + ", "
                + getPostMarketPercentChange() + ", " + getAccumulatedPrice() + ", " + getHaltIndicator() + ", " + getHaltStatus()
                + ", " + getRegSHOStatus() + ", " + getDecimalVWAPVolume() + ", " + getVWAPTradeValue() + ", "
                + (isAnnualHigh() ? "Y" : "N") + (isAnnualLow() ? "Y" : "N") + ", " + getLastTradeExcode() + ", " + getState();
    }

    /**
     * Reduced form of toString.
     *
     * @return the string
     */
    public String toShortString() {
        return getSymbol() + ", " + getTimestamp() + ", " + getLast() + ", " + getLastTradeTime() + ", " + getOpen() + ", " + getHigh()
                + ", " + getLow() + ", " + getClose() + ", " + getDecimalAccumulatedVolume() + ", " + getPreviousClose() + ", "
                + getChange() + ", " + getLastTradeExcode();
    }

    /**
     * Sets the all states.
     *
     * @param state the new all states
     */
    @Override
    protected void setAllStates(byte state) {
        // The superclass runs first, then every field gets the same state. Any new field must be
        // added here to follow the same state as the rest.
        super.setAllStates(state);
        lastState = state;
        prevCloseState = state;
        openState = state;
        highState = state;
        lowState = state;
        totalVolumeState = state;
        tradeTimeState = state;
        tickState = state;
        tradeSizeState = state;
        totalTradeValueState = state;
        closeState = state;
        ticVolumeState = state;
        haltIndicatorState = state;
        haltStatusState = state;
        regSHOStatusState = state;
        vwapVolumeState = state;
        vwapTradeValueState = state;
        preMarketLastState = state;
        preMarketTradeTimeState = state;
        preMarketVolumeState = state;
        postMarketLastState = state;
        postMarketTradeTimeState = state;
        postMarketVolumeState = state;
        accumulatedPriceState = state;
        flagsState = state;
        lastTradeExcodeState = state;
    }

}
