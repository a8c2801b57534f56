/*
 * Checks a quote message read from its binary buffer by three readers and from its text bytes. It
 * then applies changes to a quote read from text and checks that they survive re-encoding in both
 * forms: reset conditions, a missing size, a tick and a special price. sample() leaves the ask
 * exchange and the consolidated tick null.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.QMDecimal;
import com.selvevia.datacache.data.Tick;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class QuoteTest {

    static Quote sample() {
        return new Quote("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, "ACME", 5, new Price("52.49"), "ARCX",
                7, new Price("52.51"), null, 'R', null, 100, 'A', 'B');
    }

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        Quote built = sample();
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();

        for (Quote read : List.of(new Quote(bb), new Quote(bb, false), Quote.wrap(bb), new Quote(text, 0, true))) {
            assertEquals("ACME", read.getSymbol());
            assertEquals("XNAS", read.getExcode());
            // The quote's text form keeps the full timestamp, unlike PriceData and MMQuote, which
            // give back only the time of day.
            assertEquals(TIME, read.getLongTimestamp());
            assertEquals(InstrumentType.EQUITY, read.getInstrumentType());
            assertEquals(5, read.getBidSize());
            assertEquals(new Price("52.49"), read.getBidPrice());
            assertEquals(52.49, read.getDoubleBidPrice());
            assertEquals("ARCX", read.getBidExcode());
            assertEquals(7, read.getAskSize());
            assertEquals(new Price("52.51"), read.getAskPrice());
            // A null ask exchange and a null tick must stay null rather than read back as empty or
            // default values.
            assertNull(read.getAskExcode());
            assertEquals('R', read.getIndicator());
            assertNull(read.getConsolidatedBidTick());
            assertEquals(100, read.getSharesPerSizeUnit());
            assertEquals('A', read.getBidCondition());
            assertEquals('B', read.getAskCondition());
            // 5 units × 100 = 500 shares on the bid, and 7 × 100 = 700 on the ask, returned as a
            // QMDecimal.
            assertEquals(500, read.getBidSizeInShares());
            assertEquals(new QMDecimal(700), read.getDecimalAskSizeInShares());
        }
    }

    @Test
    void conditionsResetAndAMissingSizeOrASpecialPriceReadBackFromEitherForm() {
        Quote quote = new Quote(sample().getBytes(), 0, false);
        // resetCondition sets both the bid and the ask condition to BIDASKCONDITION_UNKNOWN.
        quote.resetCondition();
        quote.setBidSize(null);
        quote.setConsolidatedBidTick(Tick.DOWN);
        quote.setAskPrice(Price.MARKET);

        for (Quote read : List.of(quote, new Quote(quote.getBB()), new Quote(quote.getBytes(), 0, true))) {
            assertEquals(Quote.BIDASKCONDITION_UNKNOWN, read.getBidCondition());
            assertEquals(Quote.BIDASKCONDITION_UNKNOWN, read.getAskCondition());
            // With the bid size null, the decimal shares getter returns null while the int getter
            // returns 0.
            assertNull(read.getDecimalBidSizeInShares());
            assertEquals(0, read.getBidSizeInShares());
            assertEquals(Tick.DOWN, read.getConsolidatedBidTick());
            // assertSame requires either form to decode Price.MARKET as the shared constant, so
            // callers can compare it by identity.
            assertSame(Price.MARKET, read.getAskPrice());
        }
    }
}
