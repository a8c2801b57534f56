/*
 * Round-trips a DerivativeInfo through its ByteBuffer and text forms, including the static wrap. A
 * second test checks that changing the root symbol and resetting for the pre-market rewrite the
 * buffer without disturbing the other fields.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.Price;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DerivativeInfoTest {

    /** 2027-01-15 00:00 UTC */
    static final long EXPIRY = 1799971200000L;

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        // The symbol is longer than the root and holds spaces, and a null delivery must stay null
        // in every form.
        DerivativeInfo built = new DerivativeInfo("ACME  270115C00050000", "ACME", new Date(EXPIRY), 125000,
                null, 100, 'C', new Price("0.01"));
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();

        for (DerivativeInfo read : List.of(new DerivativeInfo(bb), new DerivativeInfo(bb, false),
                DerivativeInfo.wrap(bb), new DerivativeInfo(text, 0, true))) {
            assertEquals("ACME  270115C00050000", read.getSymbol());
            assertEquals("ACME", read.getRootSymbol());
            assertEquals(new Date(EXPIRY), read.getExpiration());
            assertEquals(125000, read.getOpenInterest());
            assertNull(read.getDelivery());
            assertEquals(100, read.getContractSize());
            assertEquals('C', read.getCallPutIndicator());
            assertEquals(new Price("0.01"), read.getMinTickSize());
        }
    }

    @Test
    void rootSymbolIsSetWithoutLosingTheLongSymbol() {
        DerivativeInfo info = new DerivativeInfo(new DerivativeInfo("ACME  270115C00050000", "ACME", new Date(TIME),
                0, new Date(TIME), 100, 'P', new Price("0.05")).getBB());
        // The root is lengthened and resetPreMarket runs before rereading the buffer. The long
        // symbol is intact, the new root is in place, open interest stays at its starting 0, and
        // delivery is unchanged.
        info.setRootSymbol("ACMEX");
        info.resetPreMarket();

        DerivativeInfo read = new DerivativeInfo(info.getBB());
        assertEquals("ACME  270115C00050000", read.getSymbol());
        assertEquals("ACMEX", read.getRootSymbol());
        assertEquals(0, read.getOpenInterest());
        assertEquals(new Date(TIME), read.getDelivery());
    }
}
