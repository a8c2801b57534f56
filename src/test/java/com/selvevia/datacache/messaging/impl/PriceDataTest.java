/*
 * Checks the price summary message in four areas: round trips through its binary and text forms,
 * including text at an offset; session resets on a message read from a buffer; derived averages,
 * ranges and changes; and a flags field shared by the state and annual bits. TIME and TIME_OF_DAY
 * are also imported by the other message tests in this package.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.Tick;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PriceDataTest {

    /** 2026-12-17 14:30:15.250 UTC */
    static final long TIME = 1797517815250L;
    /**
     * TIME_OF_DAY is TIME's milliseconds since midnight UTC, and it is what the text form gives
     * back for timestamps here.
     */
    static final long TIME_OF_DAY = TIME % 86400000L;

    static PriceData sample() {
        return new PriceData("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, "ACME",
                new Price("52.50"), Tick.UP, 15000, new Price("50.00"), new Price("50.25"), new Price("53.00"),
                new Price("49.75"), null, new Price("787500.00"), 20, new Date(TIME), "XNAS");
    }

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        PriceData built = sample();
        // These fields are set after construction, so the encoders must carry setter changes and
        // not just constructor values.
        built.setLastTradeSize(300);
        built.setPreMarketLast(new Price("51.00"));
        built.setPreMarketTradeTime(TIME - 3600000);
        built.setPreMarketVolume(900);
        built.setHaltStatus((byte) 3);
        built.setRegSHOStatus('N');
        built.setAnnualHigh(true);
        built.setState(PriceData.State.OPEN);
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();
        // The text is copied to offset 7 of a larger zero-filled array, which checks that the
        // reader starts at the given offset and ignores the bytes around the message.
        byte[] inLarger = new byte[text.length + 20];
        System.arraycopy(text, 0, inLarger, 7, text.length);

        // Three buffer readers and two text readers share one set of assertions, which differ only
        // in how timestamps come back.
        for (PriceData read : List.of(new PriceData(bb, true), new PriceData(bb, false), PriceData.wrap(bb))) {
            assertReadBack(read, true);
        }
        for (PriceData read : List.of(new PriceData(text, 0, true), new PriceData(inLarger, 7, false))) {
            assertReadBack(read, false);
        }
    }

    private static void assertReadBack(PriceData read, boolean binary) {
        assertEquals("ACME", read.getSymbol());
        assertEquals("XNAS", read.getExcode());
        assertEquals("USD", read.getCurrencyID());
        assertEquals(binary ? TIME : TIME_OF_DAY, read.getLongTimestamp());
        assertEquals(InstrumentType.EQUITY, read.getInstrumentType());
        assertEquals(new Price("52.50"), read.getLast());
        assertEquals(Tick.UP, read.getTick());
        assertEquals(15000, read.getAccumulatedVolume());
        assertEquals(new Price("50.00"), read.getPreviousClose());
        assertEquals(new Price("50.25"), read.getOpen());
        assertEquals(new Price("53.00"), read.getHigh());
        assertEquals(new Price("49.75"), read.getLow());
        assertNull(read.getClose());
        assertEquals(new Price("787500.00"), read.getAccumulatedTradeValue());
        assertEquals(20, read.getTicVolume());
        assertEquals(binary ? TIME : TIME_OF_DAY, read.getLongLastTradeTime());
        assertEquals("XNAS", read.getLastTradeExcode());
        assertEquals(300, read.getLastTradeSize());
        assertEquals(new Price("51.00"), read.getPreMarketLast());
        // The pre-market trade time was set 3600000 ms (one hour) before TIME, and the text form
        // keeps the same offset from TIME_OF_DAY.
        assertEquals(binary ? TIME - 3600000 : TIME_OF_DAY - 3600000, read.getLongPreMarketTradeTime());
        assertEquals(900, read.getPreMarketVolume());
        assertNull(read.getPostMarketLast());
        assertNull(read.getPostMarketTradeTime());
        // The accumulated price was never set, yet it reads as zero, while unset prices such as
        // the close read as null.
        assertEquals(new Price(0), read.getAccumulatedPrice());
        assertEquals(3, read.getHaltStatus());
        assertEquals('N', read.getRegSHOStatus());
        assertNull(read.getHaltIndicator());
        assertTrue(read.isAnnualHigh());
        assertFalse(read.isAnnualLow());
        assertEquals(PriceData.State.OPEN, read.getState());
    }

    @Test
    void sessionResetsRollTheDayOnAMessageReadFromTheWire() {
        PriceData built = sample();
        // The close is set before encoding so that resetRegular has a close to roll into the
        // previous close.
        built.setClose(new Price("51.00"));
        PriceData pd = new PriceData(built.getBB(), true);

        // resetPreMarket sets the state to PRE, clears tic volume, trade value and TWAP, and sets
        // the halt indicator to '-'.
        pd.resetPreMarket();
        assertEquals(PriceData.State.PRE, pd.getState());
        assertEquals(0, pd.getTicVolume());
        assertNull(pd.getAccumulatedTradeValue());
        assertNull(pd.getTWAP());
        assertEquals('-', pd.getHaltIndicator());
        pd.setPreMarketLast(new Price("51.51"));
        pd.setPreMarketVolume(700);
        // before the regular session the close, not the previous close, is the baseline
        assertEquals(new Price("0.51"), pd.getPreMarketChange());
        // 51.51 − 51.00 = 0.51, and 0.51 / 51.00 = 1.0 %.
        assertEquals(1.0f, pd.getPreMarketPercentChange(), 0.0001f);

        // resetRegular returns true here and moves the close of 51.00 into the previous close. It
        // clears close, open and high, carries the pre-market volume of 700 into the accumulated
        // volume and sets the state to OPEN.
        assertTrue(pd.resetRegular());
        assertEquals(new Price("51.00"), pd.getPreviousClose());
        assertNull(pd.getClose());
        assertNull(pd.getOpen());
        assertNull(pd.getHigh());
        assertEquals(700, pd.getAccumulatedVolume());
        assertEquals(PriceData.State.OPEN, pd.getState());
        // Change is last minus previous close: 52.50 − 51.00 = 1.50, and 1.50 / 51.00 = 2.9412 %.
        // The pre-market change stays 0.51 across the reset.
        assertEquals(new Price("1.50"), pd.getChange());
        assertEquals(2.9412f, pd.getPercentChange(), 0.0001f);
        assertEquals(new Price("0.51"), pd.getPreMarketChange());

        pd.setPostMarketLast(new Price("52.00"));
        // The post-market change is 52.00 − last 52.50 = −0.50, and −0.50 / 52.50 = −0.9524 %.
        assertEquals(new Price("-0.50"), pd.getPostMarketChange());
        assertEquals(-0.9524f, pd.getPostMarketPercentChange(), 0.0001f);
        // Clearing the post-market last also makes the derived post-market change null.
        pd.resetPostMarket();
        assertNull(pd.getPostMarketLast());
        assertNull(pd.getPostMarketChange());

        // With the close already null after resetRegular, resetPreviousClose returns false and
        // leaves the previous close at 51.00.
        assertFalse(pd.resetPreviousClose());
        assertEquals(new Price("51.00"), pd.getPreviousClose());

        // the setters wrote through to the message's buffer
        PriceData reread = new PriceData(pd.getBB(), true);
        assertEquals(new Price("51.00"), reread.getPreviousClose());
        assertNull(reread.getOpen());
        assertEquals(700, reread.getAccumulatedVolume());
        assertEquals(PriceData.State.OPEN, reread.getState());
        // Accumulated volume and pre-market volume are stored apart, so setting one to 900 leaves
        // the other at 700.
        pd.setAccumulatedVolume(900);
        assertEquals(700, pd.getPreMarketVolume());
    }

    @Test
    void derivesAveragesRangesAndChangeFromTheOpenWithoutAPreviousClose() {
        PriceData pd = sample();
        pd.setVWAPVolume(20000);
        pd.setVWAPTradeValue(new Price("1000000.00"));
        pd.setAccumulatedPrice(new Price("1005.00"));
        // VWAP is trade value over volume, 1000000.00 / 20000 = 50.00. TWAP is accumulated price
        // over tic volume, 1005.00 / 20 = 50.25.
        assertEquals(new Price("50.00"), pd.getVWAP());
        assertEquals(new Price("50.25"), pd.getTWAP());
        // High minus low is 53.00 − 49.75 = 3.25, and 3.25 / 49.75 = 6.5327 %. The open-to-last
        // range is (52.50 − 50.25) / 50.25 = 4.4776 %.
        assertEquals(new Price("3.25"), pd.getHighLowRange());
        assertEquals(6.5327f, pd.getHighLowRangePercent(), 0.0001f);
        assertEquals(4.4776f, pd.getOpenLastRangePercent(), 0.0001f);

        pd.setPreviousClose(null);
        // Without a previous close, change is measured from the open: 52.50 − 50.25 = 2.25, giving
        // the same 4.4776 %.
        assertEquals(new Price("2.25"), pd.getChange());
        assertEquals(4.4776f, pd.getPercentChange(), 0.0001f);

        // A zero VWAP volume gives a null VWAP instead of a division by zero, and a null low gives
        // a null range percent.
        pd.setVWAPVolume(0);
        pd.setLow(null);
        assertNull(pd.getVWAP());
        assertNull(pd.getHighLowRangePercent());
    }

    @Test
    void flagsKeepStateAndAnnualBitsApartInBothForms() {
        // Annual low is cleared after the state and total return are set, so clearing one bit must
        // leave the others, in memory and in both forms.
        PriceData pd = sample();
        pd.setAnnualLow(true);
        pd.setTotalReturn(true);
        pd.setState(PriceData.State.POST);
        pd.setAnnualLow(false);

        for (PriceData read : List.of(pd, new PriceData(pd.getBB()), new PriceData(pd.getBytes(), 0, true))) {
            assertEquals(PriceData.State.POST, read.getState());
            assertFalse(read.isAnnualLow());
            assertFalse(read.isAnnualHigh());
            assertTrue(read.isTotalReturn());
        }
    }
}
