/*
 * Pins down how datacache data types order, compare and look up codes. It covers TradeKey sorting,
 * equality, hashing and text, and the code-to-constant lookups of InstrumentType, OrderSide, Tick,
 * ImbalanceType and RangeIndicator. For each lookup it checks which inputs give a constant, null,
 * a fallback or an exception.
 */
package com.selvevia.datacache.data;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CodesTest {

    /**
     * Passes null through for a missing symbol or exchange so the tests can check how null byte
     * arrays sort and compare.
     */
    static TradeKey key(String symbol, String excode, long time, long sequence, long matchID) {
        return new TradeKey(symbol != null ? symbol.getBytes() : null, excode != null ? excode.getBytes() : null,
                time, sequence, matchID);
    }

    @Test
    void tradeKeysSortBySymbolTimeSequenceThenExchange() {
        // A null symbol sorts ahead of every symbol, so this key comes first despite its late time
        // and sequence.
        TradeKey first = key(null, "XNAS", 9, 9, 0);
        TradeKey acmeEarly = key("ACME", "XNAS", 1, 5, 0);
        TradeKey acmeLowSequence = key("ACME", "XNAS", 2, 1, 0);
        // This key shares its symbol, time and sequence with acmeNasdaq, so only the exchange
        // decides, and ARCX sorts before XNAS.
        TradeKey acmeArca = key("ACME", "ARCX", 2, 3, 0);
        TradeKey acmeNasdaq = key("ACME", "XNAS", 2, 3, 0);
        TradeKey beta = key("BETA", null, 0, 0, 0);
        List<TradeKey> keys = new ArrayList<>(List.of(beta, acmeNasdaq, acmeArca, acmeLowSequence, acmeEarly, first));
        Collections.sort(keys);

        // The expected order is by symbol, then time, then sequence, then exchange.
        assertEquals(List.of(first, acmeEarly, acmeLowSequence, acmeArca, acmeNasdaq, beta), keys);
    }

    @Test
    void tradeKeysAreEqualOnAMatchIdOrTheSameSequence() {
        // A shared nonzero match ID makes keys equal, with equal hashes and a compareTo of 0, even
        // when their sequences differ.
        assertEquals(key("ACME", "XNAS", 1, 5, 42), key("ACME", "XNAS", 1, 6, 42));
        assertEquals(key("ACME", "XNAS", 1, 5, 42).hashCode(), key("ACME", "XNAS", 1, 6, 42).hashCode());
        assertEquals(key("ACME", null, 1, 5, 0), key("ACME", null, 1, 5, 0));
        // With match ID 0, keys are equal only when their sequence and exchange also match.
        assertNotEquals(key("ACME", "XNAS", 1, 5, 0), key("ACME", "XNAS", 1, 6, 0));
        assertNotEquals(key("ACME", "XNAS", 1, 5, 0), key("ACME", null, 1, 5, 0));
        assertEquals(0, key("ACME", "XNAS", 1, 5, 42).compareTo(key("ACME", "XNAS", 1, 6, 42)));
        // The text form leaves out the match ID and prints a missing exchange as null.
        assertEquals("TradeKey, ACME, null, 1, 5", key("ACME", null, 1, 5, 0).toString());
    }

    @Test
    void codesLookUpTheirConstants() {
        assertSame(InstrumentType.EQUITY, InstrumentType.valueOf(11));
        assertSame(InstrumentType.MUTUAL_FUND, InstrumentType.descriptionValueOf("Mutual Fund"));
        // For an unknown code, getXmlDescription returns the fallback, while valueOf throws.
        assertEquals("Rate", InstrumentType.getXmlDescription(99, "?"));
        assertEquals("?", InstrumentType.getXmlDescription(50, "?"));
        assertThrows(IllegalArgumentException.class, () -> InstrumentType.valueOf(50));
        assertTrue(InstrumentType.INDEX.isValuation() && InstrumentType.INDEX.processIVGreeks());
        assertTrue(InstrumentType.FUTURE.expires());

        // The lookup accepts lower-case 'b' and maps 'A' to the sell side. A space gives null, and
        // an unknown letter throws.
        assertSame(OrderSide.BUYSIDE, OrderSide.valueOf('b'));
        assertSame(OrderSide.SELLSIDE, OrderSide.valueOf('A'));
        assertSame(OrderSide.SELLSIDE, OrderSide.valueOf((byte) 'S'));
        assertNull(OrderSide.valueOf(' '));
        assertThrows(IllegalArgumentException.class, () -> OrderSide.valueOf('X'));
        assertTrue(OrderSide.SELLSIDE.compareTo(OrderSide.BUYSIDE) < 0);

        assertSame(Tick.UP, Tick.valueOf('+'));
        assertSame(Tick.DOWN, Tick.valueOf('d'));
        // Unlike OrderSide, a blank tick maps to the NONE constant rather than null.
        assertSame(Tick.NONE, Tick.valueOf(' '));
        assertThrows(IllegalArgumentException.class, () -> Tick.valueOf('x'));
        assertTrue(Tick.UP.compareTo(Tick.NONE) < 0);

        // Here unknown codes such as 42 or '?' fall back to Unknown or UNKNOWN instead of
        // throwing.
        assertSame(ImbalanceType.Halt, ImbalanceType.fromCode(7));
        assertSame(ImbalanceType.Unknown, ImbalanceType.fromCode(42));

        assertSame(RangeIndicator.INRANGE, RangeIndicator.valueOf('r'));
        assertSame(RangeIndicator.UNKNOWN, RangeIndicator.valueOf('?'));
    }
}
