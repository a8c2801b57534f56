/*
 * Checks a trade message through its binary buffer, three buffer readers and text read at offset 0
 * and 3. It then covers how flags and indicator decide open-print and VWAP eligibility, and when
 * match ID or sequence number decides equality and order. sample() fixes every field but the
 * sequence and match ID.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.RangeIndicator;
import com.selvevia.datacache.data.Tick;
import com.selvevia.datacache.messaging.GenericDataMessage;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TradeTest {

    /**
     * FLAGS ORs four masks, so a sample trade reads as a trade that updates the last and is a high
     * and an odd lot, with every other flag bit clear.
     */
    static final int FLAGS = Trade.ISATRADE_MASK | Trade.UPDATELAST_MASK | Trade.HIGH_MASK | Trade.ODDLOT_MASK;

    static Trade sample(long sequence, long matchID) {
        return new Trade("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, "ACME", new Price("52.50"), 300,
                Trade.Indicator.REGULAR.id, Tick.UP, FLAGS, 15000, sequence, "MS", null, RangeIndicator.INRANGE,
                matchID, new Price("52.1234"), "@F");
    }

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        // The match ID is larger than 4 × STRING_MATCHID_MAX, and the sequence 4000000000 is above
        // the int maximum, so both test that large longs survive encoding.
        long matchID = 4 * GenericDataMessage.STRING_MATCHID_MAX + 123456789012345L;
        Trade built = sample(4000000000L, matchID);
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();
        // The text is copied to offset 3 of a larger array to check that the reader uses the given
        // start.
        byte[] inLarger = new byte[text.length + 3];
        System.arraycopy(text, 0, inLarger, 3, text.length);

        for (Trade read : List.of(new Trade(bb), new Trade(bb, false), Trade.wrap(bb), new Trade(text, 0),
                new Trade(inLarger, 3, false))) {
            assertEquals("ACME", read.getSymbol());
            assertEquals(TIME, read.getLongTimestamp());
            assertEquals(new Price("52.50"), read.getPrice());
            assertEquals(300, read.getSize());
            assertEquals('@', read.getIndicator());
            assertEquals(Tick.UP, read.getTick());
            assertEquals(FLAGS, read.getFlags());
            assertEquals(15000, read.getAccumulatedVolume());
            assertEquals(4000000000L, read.getSequenceNumber());
            assertEquals("MS", read.getBuyerID());
            assertNull(read.getSellerID());
            assertEquals(RangeIndicator.INRANGE, read.getRangeIndicator());
            assertEquals(new Price("52.1234"), read.getVWAP());
            assertEquals("@F", read.getConditions());
            assertTrue(read.isATrade() && read.isHigh() && read.isOddLot() && read.isUpdateLast());
            assertFalse(read.isLow() || read.isCancel() || read.isCorrection());
        }
        // The binary form keeps the whole match ID.
        assertEquals(matchID, new Trade(bb).getMatchID());
        // the text form keeps the match id's last 15 digits
        assertEquals(123456789012345L, new Trade(text, 0).getMatchID());
    }

    @Test
    void flagsDecideOpenPrintAndVWAPEligibility() {
        Trade trade = sample(1, 0);
        assertTrue(trade.isOpenPrintEligible());
        assertTrue(trade.isVWAPEligible());

        // Setting cancel and ignore-high-low takes away both open-print and VWAP eligibility.
        trade.setFlag(Trade.CANCEL_MASK, true);
        trade.setFlag(Trade.IGNOREHIGHLOW_MASK, true);
        assertFalse(trade.isOpenPrintEligible());
        assertFalse(trade.isVWAPEligible());

        // The after-hours flag together with the EXTENDED indicator makes the trade VWAP-eligible
        // again, while cancel is still set.
        trade.setFlag(Trade.ISAFTERHOURSTRADE_MASK, true);
        trade.setIndicator(Trade.Indicator.EXTENDED.id);
        assertTrue(trade.isVWAPEligible());

        trade.setFlag(Trade.CANCEL_MASK, false);
        // After cancel is cleared and setClosed is called, the close, after-hours and
        // ignore-high-low bits must survive text encoding, and the trade stays ineligible for the
        // open print.
        trade.setClosed();
        Trade read = new Trade(trade.getBytes(), 0);
        assertTrue(read.isClose() && read.isAfterHoursTrade() && read.ignoreHighLow());
        assertFalse(read.isCancel() || read.isOpenPrintEligible());
    }

    @Test
    void tradesKeyOnMatchIDWhenThereIsOne() {
        // With the same nonzero match ID 77, trades are equal and hash alike whatever their
        // sequence. With match ID 0, the sequence tells them apart and orders 1 before 2.
        assertEquals(sample(1, 77), sample(2, 77));
        assertEquals(sample(1, 77).hashCode(), sample(2, 77).hashCode());
        assertFalse(sample(1, 0).equals(sample(2, 0)));
        assertTrue(sample(1, 0).compareTo(sample(2, 0)) < 0);
    }
}
