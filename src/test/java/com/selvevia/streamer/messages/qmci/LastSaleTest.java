/*
 * Round-trips LastSale messages and provides two helpers that the other message tests import: the
 * shared millisecond timestamp TIME, and assertLayout, which checks a message's getBytes against
 * its encoded form and returns it for decoding. The second test builds a LastSale from a PriceData
 * read back from its own bytes. It then checks the derived change fields and that duplicate copies
 * both the bytes and the locate code.
 */
package com.selvevia.streamer.messages.qmci;

import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.Tick;
import com.selvevia.datacache.messaging.impl.PriceData;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

class LastSaleTest {

    static final long TIME = 1797517815250L;

    /** getBytes holds the encoded bytes, little-endian, of the message's length, its type first. */
    static ByteBuffer assertLayout(QmciMessage message, ByteBuffer encoded) {
        ByteBuffer bytes = message.getBytes();
        assertEquals(ByteOrder.LITTLE_ENDIAN, bytes.order());
        assertEquals(0, bytes.position());
        assertEquals(message.getBytesLength(), bytes.limit());
        // The type byte is masked to 0..255, so a type above 127 is not compared as a negative
        // number.
        assertEquals(message.getMessageType(), bytes.get(0) & 0xFF);
        // rewind returns the encoded buffer at position 0, and ByteBuffer.equals compares the
        // remaining bytes, so both buffers are compared from the start.
        assertEquals(encoded.rewind(), bytes);
        return bytes;
    }

    @Test
    void encodesAndDecodesEveryField() {
        // A volume of 6000000000 is above the int range, so the round trip shows that the volume
        // field keeps 64 bits.
        LastSale sale = new LastSale(TIME, "ACME.WARRANT.2027", 7, new Price("10.50"), new Price("10.00"), 6000000000L,
                Tick.DOWN, null);
        ByteBuffer bytes = assertLayout(sale, LastSale.encode(sale));
        // The absolute get reads the timestamp right after the type byte without moving the
        // position, so decode still starts at byte 0.
        assertEquals(TIME, bytes.getLong(1));

        LastSale decoded = LastSale.decode(bytes);
        assertEquals(TIME, decoded.getLongTimestamp());
        assertEquals(new Date(TIME), decoded.getTimestamp());
        assertEquals("ACME.WARRANT.2027", decoded.getSymbol());
        assertNull(decoded.getLocateCode());
        assertEquals(new Price("10.50"), decoded.getLast());
        assertEquals(new Price("10.00"), decoded.getPreviousClose());
        assertEquals(6000000000L, decoded.getAccumulatedVolume());
        assertEquals(Tick.DOWN, decoded.getTick());
        assertNull(decoded.getLastTradeExcode());
        assertEquals(new Price("0.50"), decoded.getChange());
        // Change is 10.50 - 10.00 = 0.50, and 0.50 / 10.00 * 100 gives the 5.0 percent.
        assertEquals(5.0f, decoded.getPercentChange());
    }

    @Test
    void carriesAPriceDataOverAndDuplicates() {
        PriceData pd = new PriceData("XNAS", "USD", new Date(TIME), null, "ACME", new Price("9.00"), Tick.UP, 300,
                new Price("0"), null, null, null, null, null, 1, null, "XNAS");
        PriceData read = new PriceData(pd.getBB());
        read.setLocateCode(12);
        LastSale sale = LastSale.from(read);

        assertEquals(TIME, sale.getLongTimestamp());
        assertEquals("ACME", sale.getSymbol());
        assertEquals(12, sale.getLocateCode());
        assertEquals(new Price("9.00"), sale.getLast());
        assertEquals(300, sale.getAccumulatedVolume());
        assertEquals(Tick.UP, sale.getTick());
        assertEquals("XNAS", sale.getLastTradeExcode());
        // With a previous close of 0, the change is 9.00 - 0 = 9.00.
        assertEquals(new Price("9.00"), sale.getChange());
        // no percent change over a zero previous close
        assertNull(sale.getPercentChange());

        // Decode leaves the locate code null, but duplicate carries it over along with identical
        // bytes.
        LastSale copy = sale.duplicate();
        assertNotSame(sale, copy);
        assertEquals(sale.getBytes(), copy.getBytes());
        assertEquals(12, copy.getLocateCode());
    }
}
