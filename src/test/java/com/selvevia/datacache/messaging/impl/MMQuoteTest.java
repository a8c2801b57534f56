/*
 * Checks that a market-maker quote keeps its fields through the binary and text forms, and that
 * its identity rests on symbol and market maker rather than on prices. The quote helper fixes
 * every field but the market maker ID, so tests can vary that alone.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME_OF_DAY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class MMQuoteTest {

    static MMQuote quote(String marketMaker) {
        return new MMQuote("XNAS", "USD", TIME, InstrumentType.EQUITY, "ACME", marketMaker, new Price("52.49"), 3,
                null, new Price("52.52"), 4, new Price("-0.01"), 'O', 100, 'A', 'B');
    }

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        MMQuote built = quote("GSCO");
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();

        for (MMQuote read : List.of(new MMQuote(bb), new MMQuote(bb, false), new MMQuote(text, 0, true))) {
            assertEquals("ACME", read.getSymbol());
            assertEquals("GSCO", read.getMarketMakerID());
            assertEquals(new Price("52.49"), read.getBidPrice());
            assertEquals(3, read.getBidSize());
            // The null bid change must stay null, not turn into zero, while the ask change keeps
            // its negative sign.
            assertNull(read.getBidChange());
            assertEquals(new Price("52.52"), read.getAskPrice());
            assertEquals(4, read.getAskSize());
            assertEquals(new Price("-0.01"), read.getAskChange());
            assertEquals('O', read.getIndicator());
            assertEquals(100, read.getSharesPerSizeUnit());
            // Sizes in shares are size units times shares per unit: 3 × 100 = 300 and 4 × 100 =
            // 400.
            assertEquals(300, read.getBidSizeInShares());
            assertEquals(400, read.getAskSizeInShares());
            assertEquals('A', read.getBidCondition());
            assertEquals('B', read.getAskCondition());
        }
        // The binary form keeps the full timestamp, while the text form reads back only
        // TIME_OF_DAY, its milliseconds since midnight UTC.
        assertEquals(TIME, new MMQuote(bb).getLongTimestamp());
        assertEquals(TIME_OF_DAY, new MMQuote(text, 0, true).getLongTimestamp());
    }

    @Test
    void eachMarketMakerOnASymbolIsItsOwnQuote() {
        MMQuote gsco = quote("GSCO");
        MMQuote read = new MMQuote(gsco.getBytes(), 0, true);
        // The bid price changes after the read, yet equality, hash code and conflation key must
        // match, so none of them depends on the bid price or on the form the quote came from.
        read.setBidPrice(new Price("52.40"));

        assertEquals(gsco, read);
        assertEquals(gsco.hashCode(), read.hashCode());
        assertEquals(gsco.getConflationKey(), read.getConflationKey());
        // Only the market maker differs here, and that alone splits both equality and the
        // conflation key.
        assertNotEquals(gsco, quote("MSCO"));
        assertNotEquals(gsco.getConflationKey(), quote("MSCO").getConflationKey());
    }
}
