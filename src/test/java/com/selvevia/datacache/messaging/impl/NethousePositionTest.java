/*
 * Checks that a net house position, a market maker's buy and sell totals and block totals on a
 * symbol, survives the binary and text round trips. It also checks that equality, conflation key
 * and sort order follow symbol and market maker. position() fixes every other field and lets the
 * buy volume vary, to show that volumes don't affect identity.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.NetHouseData;
import com.selvevia.datacache.data.Price;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class NethousePositionTest {

    static NethousePosition position(String symbol, String marketMaker, long buyVolume) {
        // The sell volume 6000000000 is above the int maximum of 2147483647, so reading it back
        // checks that both forms hold it as a long.
        return new NethousePosition("XTSE", "CAD", new Date(TIME), InstrumentType.EQUITY, symbol, marketMaker,
                buyVolume, new Price("123456.78"), 12, 6000000000L, null, 9, 5000, new Price("50000.00"), 1,
                7000, new Price("70000.00"), 2);
    }

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        NethousePosition built = position("ACME", "RBC", 12345);
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();

        for (NethousePosition read : List.of(new NethousePosition(bb), new NethousePosition(bb, false),
                new NethousePosition(text, 0, true))) {
            // The same object is read through the NetHouseData interface for the shared totals and
            // directly for the block totals, so both views must agree on one message.
            NetHouseData data = read;
            assertEquals("ACME", read.getSymbol());
            assertEquals("RBC", data.getMarketMakerID());
            assertEquals(12345, data.getBuyVolume());
            assertEquals(new Price("123456.78"), data.getBuyValue());
            assertEquals(12, data.getBuyTransactions());
            assertEquals(6000000000L, data.getSellVolume());
            // A null sell value must read back as null, not as a zero price.
            assertNull(data.getSellValue());
            assertEquals(9, data.getSellTransactions());
            assertEquals(5000, read.getBuyBlockVolume());
            assertEquals(new Price("50000.00"), read.getBuyBlockValue());
            assertEquals(1, read.getBuyBlockTransactions());
            assertEquals(7000, read.getSellBlockVolume());
            assertEquals(new Price("70000.00"), read.getSellBlockValue());
            assertEquals(2, read.getSellBlockTransactions());
            assertEquals(built, read);
        }
    }

    @Test
    void positionsAreKeyedBySymbolAndMarketMakerAndOrderedByMarketMaker() {
        NethousePosition rbc = position("ACME", "RBC", 1);
        // Buy volumes 1 and 2 differ, yet equality and conflation key match.
        assertEquals(rbc, position("ACME", "RBC", 2));
        assertEquals(rbc.getConflationKey(), position("ACME", "RBC", 2).getConflationKey());
        // Changing only the market maker, or only the symbol, breaks equality.
        assertNotEquals(rbc, position("ACME", "TD", 1));
        assertNotEquals(rbc, position("BETA", "RBC", 1));

        List<NethousePosition> positions = new ArrayList<>(List.of(position("ACME", "TD", 1), rbc,
                position("BETA", "BMO", 1)));
        // The result BMO, RBC, TD puts the BETA entry first, though ACME sorts before BETA, so the
        // market maker ID, not the symbol, decides this order.
        Collections.sort(positions);
        assertEquals(List.of("BMO", "RBC", "TD"), positions.stream().map(NethousePosition::getMarketMakerID).toList());
    }
}
