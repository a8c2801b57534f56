/*
 * Summarises the trades of one symbol over an interval that begins at startTime: open, low, high
 * and last prices with their times, a volume, and a running trade value from which getVWAP derives
 * the average price. An interval is seeded by a constructor, grown with addTick, combined with
 * merge and reduced with removeTrade. Each field can live in three places: the Java field, a
 * ByteBuffer form and a fixed-width byte-string form. Getters decode a field lazily from whichever
 * form is set. Setters write through to both forms. writeBB and writeBytes fill in only the fields
 * that form does not yet hold.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.QMDecimal;
import com.selvevia.datacache.data.QMLongDecimal;
import com.selvevia.datacache.messaging.GenericDataMessage;
import com.selvevia.datacache.messaging.SymbolInfoKeyMessage;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Ordered by symbol and then start time. equals and hashCode use only the superclass key and the
 * start time, so prices and volume never affect equality.
 */
public class Interval extends SymbolInfoKeyMessage implements Comparable {
    public static final byte[] MSG_NAME = "Intvl".getBytes();
    public static final int MSG_TYPE = 15;
    private Price open;
    private Price low;
    private Price high;
    private Price last;
    private QMLongDecimal volume;
    private long startTime;
    private long openTime;
    private long lastTime;
    private long tradeValue;
    /**
     * Per-field state bits: 1 once the field is written to bb, 2 once it is written to the byte
     * string, 4 once the Java field holds the value. Setters reset a state to exactly 4.
     */
    private int openState;
    private int lowState;
    private int highState;
    private int lastState;
    private int volumeState;
    private int startTimeState;
    private int openTimeState;
    private int lastTimeState;
    private int tradeValueState;

    /**
     * Offsets in the byte-string form. Prices are written with width 11 (36, 47, 58, 69), the
     * three times as HHMMSSmmm with width 9 (95, 104, 113), and longs with width 15.
     */
    private static final int OPEN_OFFSET           = 36;
    private static final int LOW_OFFSET            = 47;
    private static final int HIGH_OFFSET           = 58;
    private static final int LAST_OFFSET           = 69;
    private static final int VOLUME_OFFSET         = 80;
    private static final int START_TIME_OFFSET     = 95;
    private static final int OPEN_TIME_OFFSET      = 104;
    private static final int LAST_TIME_OFFSET      = 113;
    private static final int TRADEVALUE_OFFSET     = 122;

    /**
     * Equals TRADEVALUE_OFFSET 122 plus the trade value's width of 15.
     */
    private static final short STR_LENGTH = 137;

    /**
     * ByteBuffer layout: the four prices take 5 bytes each from 30, volume takes 8 bytes at 50,
     * the three times and the trade value take 8 bytes each from 58, and the volume's type byte
     * comes last at 90, giving BB_LENGTH 91. Every offset is shifted by longSymbolLengthAdjustment
     * when used.
     */
    private static final int OPEN_BBOFFSET = 30;
    private static final int LOW_BBOFFSET = 35;
    private static final int HIGH_BBOFFSET = 40;
    private static final int LAST_BBOFFSET = 45;
    private static final int VOLUME_BBOFFSET = 50;
    private static final int START_TIME_BBOFFSET = 58;
    private static final int OPEN_TIME_BBOFFSET = 66;
    private static final int LAST_TIME_BBOFFSET = 74;
    private static final int TRADEVALUE_BBOFFSET = 82;
    private static final int VOLUMETYPE_BBOFFSET = 90;
    public static final int BB_LENGTH = 91;

    public Interval() {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, 0);
    }

    /**
     * Nothing is decoded here: all states stay 0, so each getter decodes its own field on first
     * use.
     */
    public Interval(ByteBuffer bb) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bb, 0);
    }

    public Interval(ByteBuffer bb, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bb, copy, 0);
    }

    public Interval(byte[] bytes, int offset, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, offset, copy, 0);
    }

    /**
     * vwap must be non-null. Only the product is stored, truncated to a long. For example, vwap
     * 10.5 and volume 100 give trade value 1050, and getVWAP later returns 1050 / 100 = 10.5.
     */
    public Interval(final String symbol, final Price open, final Price low, final Price high, final Price last, final long volume, final long startTime, final long openTime, final long lastTime, final Price vwap) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, null, null, new Date(startTime), null, symbol, 0);

        this.open = open;
        this.low = low;
        this.high = high;
        this.last = last;
        this.volume = new QMLongDecimal(volume);
        this.startTime = startTime;
        this.openTime = openTime;
        this.lastTime = lastTime;
        this.tradeValue = (long) (vwap.doubleValue() * this.volume.doubleValue());
        setAllStates((byte) 4);
    }

    public static final Interval wrap(ByteBuffer bb){
        return new Interval(bb, false);
    }

    /**
     * Prices stay null and open and last times stay 0, with volume zero. All states are set to 4,
     * so getters return these values without decoding. Because open and last are null, the first
     * addTick or merge sets them.
     */
    public Interval(final String symbol, final long startTime) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, null, null, new Date(startTime), null, symbol, 0);
        this.startTime = startTime;

        this.volume = new QMLongDecimal(0L);
        setAllStates((byte) 4);
    }

    /**
     * value must be non-null, since its doubleValue is read. All four prices share this value and
     * all three times equal startTime. Trade value comes out as 0 because the volume is still
     * zero.
     */
    public Interval(final String symbol, final long startTime, final Price value) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, null, null, new Date(startTime), null, symbol, 0);
        this.startTime = startTime;
        this.openTime = startTime;
        this.lastTime = startTime;
        this.open = value;
        this.low = open;
        this.high = open;
        this.last = open;
        this.volume = new QMLongDecimal(0L);
        this.tradeValue = (long) (open.doubleValue() * volume.doubleValue());
        setAllStates((byte) 4);
    }

    public Interval(long startTime, Trade trade) {
        this(startTime, trade, true);
    }

    /**
     * Takes the exchange, currency, instrument type and symbol from the trade. Since every price
     * starts null, the addTick call sets all four prices to the trade price when the trade
     * qualifies; otherwise they stay null. With includeVolume false, volume and trade value remain
     * zero.
     */
    public Interval(long startTime, Trade trade, boolean includeVolume) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, trade.getExcode(), trade.getCurrencyID(), new Date(startTime), trade.getInstrumentType(), trade.getSymbol(), 0);
        this.startTime = startTime;

        this.volume = new QMLongDecimal(0L);
        setAllStates((byte) 4);

        this.addTick(trade, includeVolume);
    }

    @Override
    public ConflationKey getConflationKey() {
        // The key drops milliseconds and keeps the start time in seconds modulo 1,000,000,000. For
        // example, symbol XYZ with startTime 2,000,123,456 gives key XYZ2000123, so intervals
        // starting within the same second conflate together.
        return new ConflationKey(getClass(), getSymbol() + Long.toString((getStartTime() / 1000) % 1000000000));
    }

    @Override
    public boolean isConflatable() {
        return true;
    }

    @Override
    protected void writeBB() {
        // The superclass fields are written first. Each field below is then written only while its
        // bit 1 is clear, and setting the bit makes later calls skip it until a setter resets the
        // state.
        super.writeBB();

        if((openState & 1) == 0){
            putPrice(getOpen(), bb, OPEN_BBOFFSET +longSymbolLengthAdjustment);
            openState |= 1;
        }

        if((lowState & 1) == 0){
            putPrice(getLow(), bb, LOW_BBOFFSET +longSymbolLengthAdjustment);
            lowState |= 1;
        }

        if((highState & 1) == 0){
            putPrice(getHigh(), bb, HIGH_BBOFFSET +longSymbolLengthAdjustment);
            highState |= 1;
        }

        if((lastState & 1) == 0){
            putPrice(getLast(), bb, LAST_BBOFFSET +longSymbolLengthAdjustment);
            lastState |= 1;
        }

        if((volumeState & 1) == 0){
            // The volume's value goes at offset 50 and its type byte apart at offset 90.
            putLongDecimal(getDecimalVolume(), bb, VOLUMETYPE_BBOFFSET +longSymbolLengthAdjustment, VOLUME_BBOFFSET +longSymbolLengthAdjustment);
            volumeState |= 1;
        }

        if((startTimeState & 1) == 0){
            putLong(getStartTime(), bb, START_TIME_BBOFFSET +longSymbolLengthAdjustment);
            startTimeState |= 1;
        }

        if((openTimeState & 1) == 0){
            putLong(getOpenTime(), bb, OPEN_TIME_BBOFFSET +longSymbolLengthAdjustment);
            openTimeState |= 1;
        }

        if((lastTimeState & 1) == 0){
            putLong(getLastTime(), bb, LAST_TIME_BBOFFSET +longSymbolLengthAdjustment);
            lastTimeState |= 1;
        }

        if((tradeValueState & 1) == 0){
            putLong(getTradeValue(), bb, TRADEVALUE_BBOFFSET +longSymbolLengthAdjustment);
            tradeValueState |= 1;
        }
    }

    /**
     * This method will merge another interval into this one. This not designed to be used
     * to compute VWAP at the moment, but the Volume and Value will always be merged.
     *
     * @param otherInterval the other interval.
     */
    public void merge(Interval otherInterval) {
        // Open comes from whichever interval opened earlier, and last from whichever traded later.
        // On equal last times the other interval wins. A price the other interval lacks is kept.
        if (otherInterval.getOpen() != null && (getOpen() == null || otherInterval.getOpenTime() < getOpenTime())) {
            setOpenTime(otherInterval.getOpenTime());
            setOpen(otherInterval.getOpen());
        }

        if (otherInterval.getLast() != null && (getLast() == null || otherInterval.getLastTime() >= getLastTime())) {
            setLastTime(otherInterval.getLastTime());
            setLast(otherInterval.getLast());
        }

        // Low and high take the more extreme price. On equal prices this interval's value is kept,
        // and for open an equal open time also keeps this interval's open, because the test is
        // strict.
        if (otherInterval.getLow() != null && (getLow() == null || otherInterval.getLow().lessThan(getLow()))) {
            setLow(otherInterval.getLow());
        }

        if (otherInterval.getHigh() != null && (getHigh() == null || otherInterval.getHigh().greaterThan(getHigh()))) {
            setHigh(otherInterval.getHigh());
        }

        // Volume and trade value are always summed, even when the other interval has no prices.
        setVolume(getDecimalVolume().addAndSet(otherInterval.getDecimalVolume()));
        setTradeValue(otherInterval.getTradeValue() + getTradeValue());
    }

    public void addTick(Trade trade) {
        addTick(trade, true);
    }

    public void addTick(Trade trade, boolean includeVolume) {
        Price value = trade.getPrice();
        long time = trade.getLongTimestamp();

        // Prices move only for valuation instruments, or when the trade is flagged as a trade and
        // not as participant only, and is VWAP eligible. Volume is handled separately below.
        if (trade.getInstrumentType().isValuation() || ((trade.getFlags() & (Trade.ISATRADE_MASK | Trade.ISPARTICIPANTONLY_MASK)) == Trade.ISATRADE_MASK && trade.isVWAPEligible())) {
            if (value != null) {
                // The test uses >=, so among ticks with equal times the later call becomes last.
                // Open uses a strict <, so the first of equal-time ticks stays open. A first tick
                // sets all four prices, since each starts null.
                if (getLast() == null || time >= getLastTime()) {
                    setLastTime(time);
                    setLast(value);
                }

                if (getOpen() == null || time < getOpenTime()) {
                    setOpenTime(time);
                    setOpen(value);
                }

                if (getLow() == null || value.lessThan(getLow())) {
                    setLow(value);
                }

                if (getHigh() == null || value.greaterThan(getHigh())) {
                    setHigh(value);
                }
            }
        }

        // Volume and trade value grow only when includeVolume is true and the trade increments
        // volume, whether or not the price was used above.
        if (includeVolume && (trade.getFlags() & Trade.INCREMENTVOLUME_MASK) > 0) {
            setVolume(getDecimalVolume().addAndSet(trade.getDecimalSize()));

            if (value != null) {
                // The product is added to the running total and the sum is truncated on every
                // tick. For example, a total of 1000 plus size 10 at price 2.55 gives 1025.5,
                // stored as 1025.
                setTradeValue((long) (getTradeValue() + trade.getDecimalSize().doubleValue() * value.doubleValue()));
            }
        }
    }

    @Override
    public void writeBytes() {
        // Mirrors writeBB for the byte string, using bit 2. Times are written in HHMMSSmmm form
        // here, while bb keeps the full long.
        super.writeBytes();

        if((openState & 2) == 0){
            putPrice(getOpen(), bytes, offset + OPEN_OFFSET +longSymbolLengthAdjustment, 11);
            openState |= 2;
        }

        if((lowState & 2) == 0){
            putPrice(getLow(), bytes, offset + LOW_OFFSET +longSymbolLengthAdjustment, 11);
            lowState |= 2;
        }

        if((highState & 2) == 0){
            putPrice(getHigh(), bytes, offset + HIGH_OFFSET +longSymbolLengthAdjustment, 11);
            highState |= 2;
        }

        if((lastState & 2) == 0){
            putPrice(getLast(), bytes, offset + LAST_OFFSET +longSymbolLengthAdjustment, 11);
            lastState |= 2;
        }

        if((volumeState & 2) == 0){
            putLongDecimal(getDecimalVolume(), bytes, offset + VOLUME_OFFSET +longSymbolLengthAdjustment);
            volumeState |= 2;
        }

        if((startTimeState & 2) == 0){
            putHHMMSSmmmTimestamp(getStartTime(), bytes, offset + START_TIME_OFFSET +longSymbolLengthAdjustment);
            startTimeState |= 2;
        }

        if((openTimeState & 2) == 0){
            putHHMMSSmmmTimestamp(getOpenTime(), bytes, offset + OPEN_TIME_OFFSET +longSymbolLengthAdjustment);
            openTimeState |= 2;
        }

        if((lastTimeState & 2) == 0){
            putHHMMSSmmmTimestamp(getLastTime(), bytes, offset + LAST_TIME_OFFSET +longSymbolLengthAdjustment);
            lastTimeState |= 2;
        }

        if((tradeValueState & 2) == 0){
            putLong(getTradeValue(), bytes, offset + TRADEVALUE_OFFSET +longSymbolLengthAdjustment, 15);
            tradeValueState |= 2;
        }
    }

    /**
     * Appends to the superclass text, in this order: start date, open, open date, last, last date,
     * high, low, volume, trade value and VWAP. High comes before low.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());

        sb.append(", ");
        sb.append(new Date(getStartTime()));
        sb.append(", ");
        sb.append(getOpen());
        sb.append(", ");
        sb.append(new Date(getOpenTime()));
        sb.append(", ");
        sb.append(getLast());
        sb.append(", ");
        sb.append(new Date(getLastTime()));
        sb.append(", ");
        sb.append(getHigh());
        sb.append(", ");
        sb.append(getLow());
        sb.append(", ");
        sb.append(getDecimalVolume());
        sb.append(", ");
        sb.append(getTradeValue());
        sb.append(", ");
        sb.append(getVWAP());

        return sb.toString();
    }

    /**
     * Volume and trade value are reduced before the prices are repaired. The trade's price must be
     * non-null, because removeTradeValue reads its doubleValue. Open and last times are left
     * unchanged.
     */
    public void removeTrade(final Trade trade) {
        this.removeVolume(trade.getDecimalSize());
        this.removeTradeValue(trade.getDecimalSize(), trade.getPrice());
        this.removePrice(trade.getPrice());
    }

    /**
     * Each of the four prices equal to the removed price is cleared and then rebuilt from what
     * remains. Open and last are refilled first, so the low and high rebuilds can use them. For
     * example, with open 10, low 9, high 12 and last 11, removing 12 sets high to open 10, then
     * raises it to last 11. If all four equal the price, they all end up null.
     */
    public void removePrice(final Price price) {
        if (getOpen() != null && getOpen().equals(price)) {
            setOpen(null);
        }

        if (getLow() != null && getLow().equals(price)) {
            setLow(null);
        }

        if (getHigh() != null && getHigh().equals(price)) {
            setHigh(null);
        }

        if (getLast() != null && getLast().equals(price)) {
            setLast(null);
        }

        // getMidPoint is read again for last, after open has been refilled, so last can fall back
        // to the new open.
        if (getOpen() == null) {
            setOpen(getMidPoint());
        }

        if (getLast() == null) {
            setLast(getMidPoint());
        }

        // A missing low starts at open and is then lowered to high or last if either is below it.
        if (getLow() == null) {
            setLow(getOpen());

            if (getHigh() != null && getHigh().lessThan(getLow())) {
                setLow(getHigh());
            }

            if (getLast() != null && getLast().lessThan(getLow())) {
                setLow(getLast());
            }
        }

        // A missing high starts at open and is then raised to low or last if either is above it.
        if (getHigh() == null) {
            setHigh(getOpen());

            if (getLow() != null && getLow().greaterThan(getHigh())) {
                setHigh(getLow());
            }

            if (getLast() != null && getLast().greaterThan(getHigh())) {
                setHigh(getLast());
            }
        }
    }

    /**
     * Falls back in order: Price.average of high and low when both exist, then high, low, last and
     * finally open, which may also be null.
     */
    private Price getMidPoint() {
        final Price midPoint;

        if (getHigh() != null && getLow() != null) {
            midPoint = Price.average(getHigh(),getLow());
        } else if (getHigh() != null) {
            midPoint = getHigh();
        } else if (getLow() != null) {
            midPoint = getLow();
        } else if (getLast() != null) {
            midPoint = getLast();
        } else {
            midPoint = getOpen();
        }

        return midPoint;
    }

    /**
     * For example, volume 5 minus 8 gives -3, which is reset to 0.
     */
    public void removeVolume(final QMDecimal volume) {
        QMLongDecimal newVolume = this.getDecimalVolume().subtractAndSet(volume);

        // Volume never goes below zero
        if (newVolume.doubleValue() < 0) {
            newVolume.setValue(0L);
        }

        this.setVolume(newVolume);
    }

    private void removeTradeValue(final QMDecimal volume, final Price price) {
        // The product is subtracted, truncated toward zero, then floored at 0. For example, 1000 -
        // 3 × 400.5 = -201.5, which becomes -201 and then 0.
        this.setTradeValue(Math.max((long) (this.getTradeValue() - volume.doubleValue() * price.doubleValue()), 0L));
    }

    /**
     * A null or zero volume yields a zero Price rather than a division by zero. Otherwise the
     * result is trade value divided by volume; for example, 1025 / 100 gives 10.25. The truncation
     * of trade value carries into this result.
     */
    public Price getVWAP() {
        if (this.getDecimalVolume() == null || this.getDecimalVolume().doubleValue() == 0) {
            return new Price(0);
        } else {
            return new Price((getTradeValue() / this.getDecimalVolume().doubleValue()));
        }
    }

    /**
     * Setting the state to exactly 4 clears bits 1 and 2, and the new value is written straight
     * into whichever of bb and bytes exist. The same pattern applies to every setter below.
     */
    public void setTradeValue(long value) {
        this.tradeValue = value;
        this.tradeValueState = 4;
        if(bb != null) putLong(getTradeValue(), bb, TRADEVALUE_BBOFFSET +longSymbolLengthAdjustment);
        if(bytes != null) putLong(getTradeValue(), bytes, offset + TRADEVALUE_OFFSET +longSymbolLengthAdjustment, 15);
    }

    public void setVolume(QMLongDecimal volume) {
        this.volume = volume;
        this.volumeState = 4;
        if(bb != null) putLongDecimal(this.volume, bb, VOLUMETYPE_BBOFFSET +longSymbolLengthAdjustment, VOLUME_BBOFFSET +longSymbolLengthAdjustment);
        if(bytes != null) putLongDecimal(this.volume, bytes, offset + VOLUME_OFFSET +longSymbolLengthAdjustment);
    }

    /**
     * Keeps the existing QMLongDecimal object and calls setValue on it. A new object is created
     * only when the field is null.
     */
    public void setVolume(long volume) {
        if(this.volume == null ) this.volume = new QMLongDecimal(volume);
        else this.volume.setValue(volume);
        this.volumeState = 4;
        if(bb != null) putLongDecimal(this.volume, bb, VOLUMETYPE_BBOFFSET +longSymbolLengthAdjustment, VOLUME_BBOFFSET +longSymbolLengthAdjustment);
        if(bytes != null) putLongDecimal(this.volume, bytes, offset + VOLUME_OFFSET +longSymbolLengthAdjustment);
    }

    /**
     * When bit 4 is clear, decodes from bb if bit 1 is set or the buffer is set, otherwise from
     * the byte string if bit 2 is set or bytesSet. Bit 4 is set even when neither form applies, so
     * the field is not decoded again. The other getters follow the same pattern.
     */
    public Price getOpen() {

        if((openState & 4) == 0){
            if ((openState & 1) > 0 || isBBSet())
                this.open = getPrice(bb, OPEN_BBOFFSET +longSymbolLengthAdjustment);
            else if ((openState & 2) > 0 || bytesSet)
                this.open = getPrice(bytes, offset + OPEN_OFFSET +longSymbolLengthAdjustment, 11);
            openState |= 4;
        }
        return open;
    }

    /**
     * getOpen returns the field just assigned, because the state is already 4.
     */
    public void setOpen(Price open) {
        this.open = open;
        this.openState = 4;
        if(bb != null) putPrice(getOpen(), bb, OPEN_BBOFFSET +longSymbolLengthAdjustment);
        if(bytes != null) putPrice(getOpen(), bytes, offset + OPEN_OFFSET +longSymbolLengthAdjustment, 11);
    }

    public Price getLow() {
        if((lowState & 4) == 0){
            if ((lowState & 1) > 0 || isBBSet())
                this.low = getPrice(bb, LOW_BBOFFSET +longSymbolLengthAdjustment);
            else if ((lowState & 2) > 0 || bytesSet)
                this.low = getPrice(bytes, offset + LOW_OFFSET +longSymbolLengthAdjustment, 11);
            lowState |= 4;
        }
        return low;
    }

    public void setLow(Price low) {
        this.low = low;
        this.lowState = 4;
        if(bb != null) putPrice(getLow(), bb, LOW_BBOFFSET +longSymbolLengthAdjustment);
        if(bytes != null) putPrice(getLow(), bytes, offset + LOW_OFFSET +longSymbolLengthAdjustment, 11);
    }

    public Price getHigh() {
        if((highState & 4) == 0){
            if ((highState & 1) > 0 || isBBSet())
                this.high = getPrice(bb, HIGH_BBOFFSET +longSymbolLengthAdjustment);
            else if ((highState & 2) > 0 || bytesSet)
                this.high = getPrice(bytes, offset + HIGH_OFFSET +longSymbolLengthAdjustment, 11);
            highState |= 4;
        }
        return high;
    }

    public void setHigh(Price high) {
        this.high = high;
        this.highState = 4;
        if(bb != null) putPrice(getHigh(), bb, HIGH_BBOFFSET +longSymbolLengthAdjustment);
        if(bytes != null) putPrice(getHigh(), bytes, offset + HIGH_OFFSET +longSymbolLengthAdjustment, 11);
    }

    public Price getLast() {
        if((lastState & 4) == 0){
            if ((lastState & 1) > 0 || isBBSet())
                this.last = getPrice(bb, LAST_BBOFFSET +longSymbolLengthAdjustment);
            else if ((lastState & 2) > 0 || bytesSet)
                this.last = getPrice(bytes, offset + LAST_OFFSET +longSymbolLengthAdjustment, 11);
            lastState |= 4;
        }
        return last;
    }

    public void setLast(Price last) {
        this.last = last;
        this.lastState = 4;
        if(bb != null) putPrice(getLast(), bb, LAST_BBOFFSET +longSymbolLengthAdjustment);
        if(bytes != null) putPrice(getLast(), bytes, offset + LAST_OFFSET +longSymbolLengthAdjustment, 11);
    }

    /**
     * Reads a non-nullable long at width 15 from the byte string.
     */
    public long getTradeValue() {
        if((tradeValueState & 4) == 0){
            if ((tradeValueState & 1) > 0 || isBBSet())
                this.tradeValue = getNonNullableLong(bb, TRADEVALUE_BBOFFSET +longSymbolLengthAdjustment);
            else if ((tradeValueState & 2) > 0 || bytesSet)
                this.tradeValue = getNonNullableLong(bytes, offset + TRADEVALUE_OFFSET +longSymbolLengthAdjustment, 15);
            tradeValueState |= 4;
        }
        return tradeValue;
    }

    /**
     * Returns 0 when there is no volume object, else its longValue.
     */
    public long getVolume() {
        return getDecimalVolume() != null ? getDecimalVolume().longValue() : 0L;
    }

    public QMLongDecimal getDecimalVolume() {
        if((volumeState & 4) == 0){
            if ((volumeState & 1) > 0 || isBBSet())
                this.volume = getLongDecimal(bb, VOLUMETYPE_BBOFFSET +longSymbolLengthAdjustment, VOLUME_BBOFFSET +longSymbolLengthAdjustment);
            else if ((volumeState & 2) > 0 || bytesSet)
                this.volume = getLongDecimal(bytes, offset + VOLUME_OFFSET +longSymbolLengthAdjustment);
            volumeState |= 4;
        }
        return this.volume;
    }

    /**
     * The buffer holds a plain long, while the byte string is read back through the HHMMSSmmm
     * timestamp reader. The same holds for openTime and lastTime.
     */
    public long getStartTime() {
        if((startTimeState & 4) == 0){
            if ((startTimeState & 1) > 0 || isBBSet())
                this.startTime = getNonNullableLong(bb, START_TIME_BBOFFSET +longSymbolLengthAdjustment);
            else if ((startTimeState & 2) > 0 || bytesSet)
                this.startTime = getNonNullableLongHHMMSSmmmTimestamp(bytes, offset + START_TIME_OFFSET +longSymbolLengthAdjustment);
            startTimeState |= 4;
        }
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        this.startTimeState = 4;
        if(bb != null) putLong(getStartTime(), bb, START_TIME_BBOFFSET +longSymbolLengthAdjustment);
        if(bytes != null) putHHMMSSmmmTimestamp(getStartTime(), bytes, offset + START_TIME_OFFSET +longSymbolLengthAdjustment);
    }

    public long getOpenTime() {
        if((openTimeState & 4) == 0){
            if ((openTimeState & 1) > 0 || isBBSet())
                this.openTime = getNonNullableLong(bb, OPEN_TIME_BBOFFSET +longSymbolLengthAdjustment);
            else if ((openTimeState & 2) > 0 || bytesSet)
                this.openTime = getNonNullableLongHHMMSSmmmTimestamp(bytes, offset + OPEN_TIME_OFFSET +longSymbolLengthAdjustment);
            openTimeState |= 4;
        }
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
        this.openTimeState = 4;
        if(bb != null) putLong(getOpenTime(), bb, OPEN_TIME_BBOFFSET +longSymbolLengthAdjustment);
        if(bytes != null) putHHMMSSmmmTimestamp(getOpenTime(), bytes, offset + OPEN_TIME_OFFSET +longSymbolLengthAdjustment);
    }

    public long getLastTime() {
        if((lastTimeState & 4) == 0){
            if ((lastTimeState & 1) > 0 || isBBSet())
                this.lastTime = getNonNullableLong(bb, LAST_TIME_BBOFFSET +longSymbolLengthAdjustment);
            else if ((lastTimeState & 2) > 0 || bytesSet)
                this.lastTime = getNonNullableLongHHMMSSmmmTimestamp(bytes, offset + LAST_TIME_OFFSET +longSymbolLengthAdjustment);
            lastTimeState |= 4;
        }
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
        this.lastTimeState = 4;
        if(bb != null) putLong(getLastTime(), bb, LAST_TIME_BBOFFSET +longSymbolLengthAdjustment);
        if(bytes != null) putHHMMSSmmmTimestamp(getLastTime(), bytes, offset + LAST_TIME_OFFSET +longSymbolLengthAdjustment);
    }

    @Override
    public boolean equals(final Object o) {
        // && binds tighter than ||, so any object other than this itself must have the same class,
        // be equal by the superclass, and have the same start time.
        return this == o
                || !(o == null || getClass() != o.getClass())
                && super.equals(o)
                && getStartTime() == ((Interval) o).getStartTime();

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit start time into 32 bits by XOR-ing its high and low halves, keeping the
        // hash consistent with equals.
        result = 31 * result + (int) (getStartTime() ^ (getStartTime() >>> 32));
        return result;
    }

    @Override
    public int compareTo(Object obj) {
        // obj must be an Interval, or the cast throws ClassCastException. The time part returns 1,
        // -1 or 0 rather than the raw difference.
        final Interval that = (Interval) obj;
        int symbolCompare = this.getSymbol().compareTo(that.getSymbol());
        if (symbolCompare != 0) {
            return symbolCompare;
        } else {
            return this.getStartTime() - that.getStartTime() > 0L ? 1 : this.getStartTime() < that.getStartTime() ? -1 : 0;
        }
    }

    @Override
    protected void setAllStates(byte state){
        // Constructors pass 4 so that every field counts as loaded and no getter decodes from
        // buffers that were never written.
        super.setAllStates(state);
        this.volumeState = state;
        this.openState = state;
        this.lowState = state;
        this.highState = state;
        this.lastState = state;
        this.startTimeState = state;
        this.openTimeState = state;
        this.lastTimeState = state;
        this.tradeValueState = state;
    }
}
