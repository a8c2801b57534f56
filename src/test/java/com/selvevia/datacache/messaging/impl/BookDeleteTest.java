/*
 * Round-trips a BookDelete through its ByteBuffer and text forms, including text that sits at an
 * offset inside a larger array. Each reading is checked through the OrderKeyMessage view. The two
 * forms carry the timestamp differently.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.messaging.OrderKeyMessage;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME_OF_DAY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BookDeleteTest {

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        BookDelete built = new BookDelete("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, "ORD-9", "GSCO",
                "ACME", BookOrder.ORDERCHANGE_TYPE.DELETE);
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();
        // The text is copied 11 bytes into a bigger array so reading at a nonzero offset is
        // covered.
        byte[] inLarger = new byte[text.length + 11];
        System.arraycopy(text, 0, inLarger, 11, text.length);
        // a message over part of a larger array writes itself back in place
        new BookDelete(inLarger, 11, false).getBytes();

        for (BookDelete read : List.of(new BookDelete(bb), new BookDelete(bb, false), new BookDelete(text, 0, true),
                new BookDelete(inLarger, 11, false))) {
            OrderKeyMessage key = read;
            assertEquals("XNAS", key.getExcode());
            assertEquals("USD", key.getCurrencyID());
            assertEquals(InstrumentType.EQUITY, key.getInstrumentType());
            assertEquals("ORD-9", key.getOrderID());
            assertEquals("GSCO", key.getMarketMakerID());
            assertEquals("ACME", key.getSymbol());
            assertEquals(BookOrder.ORDERCHANGE_TYPE.DELETE, read.getBookDeleteType());
            // The order reference joins the excode and the order ID: XNAS + ORD-9.
            assertEquals("XNASORD-9", key.getOrderReference());
            // Every reading equals the built delete, and deletes are conflatable.
            assertEquals(built, read);
            assertTrue(read.isConflatable());
        }
        // The buffer keeps the full timestamp, while the text form keeps only the time of day.
        assertEquals(TIME, new BookDelete(bb).getLongTimestamp());
        assertEquals(TIME_OF_DAY, new BookDelete(text, 0, true).getLongTimestamp());
    }
}
