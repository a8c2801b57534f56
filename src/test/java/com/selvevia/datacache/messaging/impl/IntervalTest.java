/*
 * Checks Interval, a price bar for one symbol: round trips through both forms, building from
 * trades with addTick, merging bars, and removing trades, prices and volume. The trade helper
 * fixes every trade field but time, price, size and flags. Each test therefore varies only what
 * the bar reacts to.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.QMDecimal;
import com.selvevia.datacache.data.RangeIndicator;
import com.selvevia.datacache.data.Tick;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class IntervalTest {

    /**
     * These flags mark a trade that both counts as a trade and adds volume, the case that moves
     * every bar field.
     */
    static final int COUNTS = Trade.ISATRADE_MASK | Trade.INCREMENTVOLUME_MASK;

    static Trade trade(long time, String price, int size, int flags) {
        return new Trade("XNAS", "USD", new Date(time), InstrumentType.EQUITY, "ACME", new Price(price), size,
                Trade.Indicator.REGULAR.id, Tick.NONE, flags, 0, 1, null, null, RangeIndicator.UNKNOWN, 0,
                null, null);
    }

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        // The getters confirm the argument order: symbol, open, low, high, last, volume, start,
        // open and last times, then VWAP.
        Interval built = new Interval("ACME", new Price("10.00"), new Price("9.50"), new Price("10.75"),
                new Price("10.25"), 400, TIME, TIME + 1000, TIME + 59000, new Price("10.125"));
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();

        for (Interval read : List.of(new Interval(bb), new Interval(bb, true), Interval.wrap(bb),
                new Interval(text, 0, true))) {
            assertEquals("ACME", read.getSymbol());
            assertNull(read.getExcode());
            assertNull(read.getInstrumentType());
            assertEquals(new Price("10.00"), read.getOpen());
            assertEquals(new Price("9.50"), read.getLow());
            assertEquals(new Price("10.75"), read.getHigh());
            assertEquals(new Price("10.25"), read.getLast());
            assertEquals(400, read.getVolume());
            // Trade value is not passed in; 4050 is the VWAP 10.125 times the volume 400.
            assertEquals(4050, read.getTradeValue());
            assertEquals(new Price("10.125"), read.getVWAP());
        }
        // Only the binary form is checked for equality and full times; the text form keeps the
        // millisecond remainder of a day.
        assertEquals(built, new Interval(bb));
        assertEquals(TIME, new Interval(bb).getStartTime());
        assertEquals(TIME + 1000, new Interval(bb).getOpenTime());
        assertEquals(TIME + 59000, new Interval(bb).getLastTime());
        // the text form keeps the times of day
        Interval fromText = new Interval(text, 0, true);
        assertEquals(TIME % 86400000, fromText.getStartTime());
        assertEquals((TIME + 1000) % 86400000, fromText.getOpenTime());
        assertEquals((TIME + 59000) % 86400000, fromText.getLastTime());
    }

    @Test
    void buildsABarFromTheTradesThatCount() {
        Interval bar = new Interval(TIME, trade(TIME + 1000, "10.00", 100, COUNTS));
        bar.addTick(trade(TIME + 2000, "10.50", 200, COUNTS));
        // A trade earlier than the bar's first becomes the open: 9.80 at TIME+500 replaces 10.00
        // at TIME+1000.
        bar.addTick(trade(TIME + 500, "9.80", 100, COUNTS));
        // a participant-only trade adds volume but leaves the prices alone
        bar.addTick(trade(TIME + 3000, "12.00", 50, COUNTS | Trade.ISPARTICIPANTONLY_MASK));
        // a trade that does not increment volume moves the prices only
        bar.addTick(trade(TIME + 4000, "11.00", 10, Trade.ISATRADE_MASK));
        // With false, the trade sets the last price and time but adds no volume or value, so
        // volume stays 450 = 100 + 200 + 100 + 50.
        bar.addTick(trade(TIME + 4000, "10.90", 10, COUNTS), false);

        assertEquals(new Price("9.80"), bar.getOpen());
        assertEquals(TIME + 500, bar.getOpenTime());
        assertEquals(new Price("11.00"), bar.getHigh());
        assertEquals(new Price("9.80"), bar.getLow());
        assertEquals(new Price("10.90"), bar.getLast());
        assertEquals(TIME + 4000, bar.getLastTime());
        assertEquals(450, bar.getVolume());
        // Trade value 4680 = 100×10.00 + 200×10.50 + 100×9.80 + 50×12.00, and VWAP = 4680 / 450 =
        // 10.4. High 11.00 comes from the non-volume trade, while the participant-only 12.00 is
        // excluded.
        assertEquals(4680, bar.getTradeValue());
        assertEquals(new Price("10.4"), bar.getVWAP());
        // The start time given to the constructor survives the buffer.
        assertEquals(TIME, new Interval(bar.getBB()).getStartTime());
    }

    @Test
    void mergesBarsAndRemovesTradesDownToZero() {
        Interval bar = new Interval(TIME, trade(TIME + 1000, "10.00", 100, COUNTS));
        bar.addTick(trade(TIME + 2000, "10.50", 100, COUNTS));
        Interval other = new Interval(TIME, trade(TIME + 100, "9.00", 100, COUNTS));
        other.addTick(trade(TIME + 5000, "11.00", 100, COUNTS));

        // Merging takes the earlier open (9.00) and the later last (11.00), widens low and high,
        // and sums volume and value: 1000 + 1050 + 900 + 1100 = 4050. Merging the empty bar
        // changes nothing.
        bar.merge(other);
        bar.merge(new Interval("ACME", TIME));
        assertEquals(new Price("9.00"), bar.getOpen());
        assertEquals(new Price("11.00"), bar.getLast());
        assertEquals(new Price("9.00"), bar.getLow());
        assertEquals(new Price("11.00"), bar.getHigh());
        assertEquals(400, bar.getVolume());
        assertEquals(4050, bar.getTradeValue());

        // Removing the 11.00 trade takes away 100 of volume and 1100 of value, leaving 300 and
        // 2950.
        bar.removeTrade(trade(TIME + 5000, "11.00", 100, COUNTS));
        assertEquals(300, bar.getVolume());
        assertEquals(2950, bar.getTradeValue());
        // last and high fall back to the middle of what is left
        assertEquals(new Price("9.00"), bar.getLow());
        assertEquals(new Price("9.00"), bar.getLast());
        assertEquals(new Price("9.00"), bar.getHigh());

        // Removing the price 9.00 clears the open. Removing more volume than remains leaves 0, and
        // the VWAP then reads 0.
        bar.removePrice(new Price("9.00"));
        assertNull(bar.getOpen());
        bar.removeVolume(new QMDecimal(1000));
        assertEquals(0, bar.getVolume());
        assertEquals(new Price(0), bar.getVWAP());
    }
}
