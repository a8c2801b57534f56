/*
 * Represents a last-sale update for one symbol and converts it to and from a fixed-layout QMCI
 * binary record. encode writes a type byte and then each field at a fixed offset through
 * QmciWireformat. decode reads the fields back into a new instance but leaves the locate code
 * null, since the record has no slot for it; it is supplied later through setLocateCode. from
 * copies a PriceData message, including its locate code. Change, percent change and the Date form
 * of the timestamp are derived on first request and cached, and getBytes caches the encoded record
 * the same way.
 */
package com.selvevia.streamer.messages.qmci;

import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.Tick;
import com.selvevia.datacache.messaging.impl.PriceData;
import com.selvevia.streamer.messages.SymbolLocateable;

import java.nio.ByteBuffer;
import java.util.Date;

public class LastSale extends QmciMessage implements SymbolLocateable {
    public static final int MSG_TYPE = 104;

    private Long timestamp;
    private String symbol;
    private Integer locateCode;
    private Price last;
    private Price previousClose;
    private Long accumulatedVolume;
    private Tick tick;
    private String lastTradeExcode;

    /**
     * These caches are filled on the first getter call and depend only on last, previousClose and
     * timestamp; this class has no setters for those, so a cached value stays consistent.
     */
    private transient Price change;
    private transient Float percentChange;
    private transient Date timestampDate;


    private volatile ByteBuffer bb; //lazy holder to encoded bytes

    /**
     * Absolute offsets after the type byte: 1, 9, 35, 40, 45, 53 and 54. The symbol slot is 26
     * bytes wide.
     */
    private static final int TIMESTAMP_OFFSET = 1;
    private static final int SYMBOL_OFFSET = TIMESTAMP_OFFSET + 8;
    private static final int LAST_OFFSET = SYMBOL_OFFSET + QmciWireformat.SYMBOL_LENGTH_BYTES;
    private static final int PREVIOUS_CLOSE_OFFSET = LAST_OFFSET + 5;
    private static final int VOLUME_OFFSET = PREVIOUS_CLOSE_OFFSET + 5;
    private static final int TICK_OFFSET = VOLUME_OFFSET + 8;
    private static final int LASTTRADE_EXCODE_OFFSET = TICK_OFFSET + 1;

    /**
     * The total length is 54 plus the exchange code width from QmciWireformat.
     */
    private static final int LENGTH_BYTES = LASTTRADE_EXCODE_OFFSET + QmciWireformat.EXCODE_LENGTH_BYTES;


    public LastSale(Long timestamp,
                    String symbol,
                    Integer locateCode,
                    Price last,
                    Price previousClose,
                    Long accumulatedVolume,
                    Tick tick,
                    String lastTradeExcode) {
        this.timestamp = timestamp;
        this.symbol = symbol;
        this.locateCode = locateCode;
        this.last = last;
        this.previousClose = previousClose;
        this.accumulatedVolume = accumulatedVolume;
        this.tick = tick;
        this.lastTradeExcode = lastTradeExcode;
    }

    public Long getAccumulatedVolume() {
        return accumulatedVolume;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    /**
     * Once getBytes has run, a new symbol is not reflected in the cached bytes.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }


    public Integer getLocateCode() {
        return locateCode;
    }

    @Override
    public void setLocateCode(Integer locateCode) {
        this.locateCode = locateCode;
    }

    public Price getLast() {
        return last;
    }


    public Price getPreviousClose() {
        return previousClose;
    }


    public Tick getTick() {
        return tick;
    }

    public Price getChange() {
        // Stays null while either price is missing; with last 10.50 and previous close 10.00 the
        // cached change is 0.50.
        if (change == null && getLast() != null && getPreviousClose() != null) {
            change = getLast().subtract(getPreviousClose());
        }
        return change;
    }

    public Float getPercentChange() {
        // Requires a positive previous close so there is no division by zero; 10.50 against 10.00
        // gives 5.0, stored as a float percentage.
        if (percentChange == null && getLast() != null && getPreviousClose() != null && getPreviousClose().doubleValue() > 0) {
            percentChange = (float) (getLast().subtract(getPreviousClose()).doubleValue() / getPreviousClose().doubleValue() * 100);
        }
        return percentChange;
    }


    public Long getLongTimestamp() {
        return timestamp;
    }

    public Date getTimestamp() {
        // The long timestamp is taken as epoch milliseconds, as Date(long) expects.
        if (timestampDate == null && getLongTimestamp() != null) {
            timestampDate = new Date(timestamp);
        }
        return timestampDate;
    }


    public String getLastTradeExcode() {
        return lastTradeExcode;
    }

    @Override
    public int getMessageType() {
        return MSG_TYPE;
    }

    @Override
    public int getBytesLength() {
        return LENGTH_BYTES;
    }

    @Override
    public ByteBuffer getBytes() {
        if (bb == null) {
            // rewound before it is published, so another thread never sees it mid-encode
            bb = encode(this).rewind();
        }
        return bb;
    }

    public static ByteBuffer encode(LastSale msg) {
        // The byte order comes from QmciWireformat, matching decode; the locate code and derived
        // values are not written.
        ByteBuffer bb = ByteBuffer.allocate(LENGTH_BYTES).order(QmciWireformat.BYTE_ORDER);
        // The relative put places the type at index 0; the remaining fields use explicit offsets.
        bb.put((byte) MSG_TYPE);
        QmciWireformat.putLong(bb, msg.timestamp, TIMESTAMP_OFFSET);
        QmciWireformat.putString(bb, msg.symbol, SYMBOL_OFFSET, QmciWireformat.SYMBOL_LENGTH_BYTES);
        QmciWireformat.putPrice(bb, msg.last, LAST_OFFSET);
        QmciWireformat.putPrice(bb, msg.previousClose, PREVIOUS_CLOSE_OFFSET);
        QmciWireformat.putLong(bb, msg.accumulatedVolume, VOLUME_OFFSET);
        QmciWireformat.putTick(bb, msg.tick, TICK_OFFSET);
        QmciWireformat.putString(bb, msg.lastTradeExcode, LASTTRADE_EXCODE_OFFSET, QmciWireformat.EXCODE_LENGTH_BYTES);
        return bb;
    }

    public static LastSale decode(ByteBuffer bb) {
        // Reads by offset only and does not check the type byte.
        return new LastSale(
                QmciWireformat.getLong(bb, TIMESTAMP_OFFSET),
                QmciWireformat.getString(bb, SYMBOL_OFFSET, QmciWireformat.SYMBOL_LENGTH_BYTES),
                null, // locate code is not transmitted in the LS message
                QmciWireformat.getPrice(bb, LAST_OFFSET),
                QmciWireformat.getPrice(bb, PREVIOUS_CLOSE_OFFSET),
                QmciWireformat.getLong(bb, VOLUME_OFFSET),
                QmciWireformat.getTick(bb, TICK_OFFSET),
                QmciWireformat.getString(bb, LASTTRADE_EXCODE_OFFSET, QmciWireformat.EXCODE_LENGTH_BYTES)
        );
    }

    public static LastSale from(PriceData msg) {
        // Stores whatever the PriceData getters return without copying it.
        return new LastSale(msg.getLongTimestamp(),
                msg.getSymbol(),
                msg.getLocateCode(),
                msg.getLast(),
                msg.getPreviousClose(),
                msg.getAccumulatedVolume(),
                msg.getTick(),
                msg.getLastTradeExcode());
    }

    public LastSale duplicate() {
        // The copy shares the same Price and Tick instances but starts with empty derived caches
        // and no encoded buffer, so its first getBytes encodes afresh.
        return new LastSale(this.timestamp, this.symbol, this.locateCode, this.last, this.previousClose,
                this.accumulatedVolume, this.tick, this.lastTradeExcode);
    }
}
