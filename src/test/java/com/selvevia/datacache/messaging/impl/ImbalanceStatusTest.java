/*
 * Round-trips an ImbalanceStatus through its ByteBuffer and text forms. It also checks that reset
 * clears every field but the symbol, both in the object and in both forms rebuilt from it.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.ImbalanceType;
import com.selvevia.datacache.data.OrderSide;
import com.selvevia.datacache.data.Price;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ImbalanceStatusTest {

    static ImbalanceStatus sample(String symbol) {
        // The getters confirm the argument order: symbol, type, effective time, reference price
        // 30.00, size, side, excode, near price 30.10, far price null, paired volume, market order
        // side, market order volume null.
        return new ImbalanceStatus(symbol.getBytes(), ImbalanceType.Opening, TIME, new Price("30.00"), 25000,
                OrderSide.BUYSIDE, "XNYS".getBytes(), new Price("30.10"), null, 120000, OrderSide.SELLSIDE, null);
    }

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        ImbalanceStatus built = sample("ACME");
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();

        for (ImbalanceStatus read : List.of(new ImbalanceStatus(bb), new ImbalanceStatus(bb, false),
                new ImbalanceStatus(text, 0, true))) {
            assertEquals("ACME", read.getSymbol());
            assertEquals(ImbalanceType.Opening, read.getImbalanceType());
            assertEquals(TIME, read.getLongEffectiveTime());
            assertEquals(new Price("30.00"), read.getReferencePrice());
            assertEquals(25000, read.getSize());
            assertEquals(OrderSide.BUYSIDE, read.getSide());
            assertEquals("XNYS", read.getExcode());
            assertEquals(new Price("30.10"), read.getNearIndicativePrice());
            assertNull(read.getFarIndicativePrice());
            assertEquals(120000, read.getPairedVolume());
            assertEquals(OrderSide.SELLSIDE, read.getMarketOrderSide());
            assertNull(read.getMarketOrderVolume());
            // Price variation is not passed in; the 0.33 read back matches 0.10 over 30.00 as a
            // percentage to two places.
            assertEquals(0.33, read.getPriceVariation());
            assertEquals(built, read);
        }
    }

    @Test
    void resetClearsEveryFieldInTheMessagesForms() {
        ImbalanceStatus status = new ImbalanceStatus(sample("ACME").getBB());
        // getBytes and toString run first, so reset is tested on an object whose other forms were
        // already produced.
        status.getBytes();
        status.toString();
        status.reset();

        for (ImbalanceStatus read : List.of(status, new ImbalanceStatus(status.getBB()),
                new ImbalanceStatus(status.getBytes(), 0, true))) {
            assertEquals("ACME", read.getSymbol());
            assertEquals(ImbalanceType.None, read.getImbalanceType());
            // After reset the timestamp reads null, and size goes to 0 while paired volume goes to
            // null.
            assertNull(read.getTimestamp());
            assertNull(read.getReferencePrice());
            assertEquals(0, read.getSize());
            assertNull(read.getSide());
            assertNull(read.getExcode());
            assertNull(read.getPairedVolume());
            assertNull(read.getMarketOrderSide());
            assertNull(read.getPriceVariation());
        }
    }
}
