/*
 * Checks how messages conflate and compare: symbol messages, book orders with their deletes, and
 * interval bars, plus which message kinds are conflatable at all. The last test checks that copy
 * duplicates values and transient fields but gives the copy its own buffer. Samples come from the
 * other message tests' helpers.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.ImbalanceType;
import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.OrderSide;
import com.selvevia.datacache.data.Price;
import org.junit.jupiter.api.Test;

import java.util.Date;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConflationTest {

    @Test
    void symbolMessagesConflateBySymbol() {
        PriceData acme = PriceDataTest.sample();
        // later is decoded from a separate sample and given a different last price. It still
        // shares the key and stays equal, so equality and hash follow the key fields, not the
        // prices.
        PriceData later = new PriceData(PriceDataTest.sample().getBB());
        later.setLast(new Price("53.00"));
        PriceData other = new PriceData("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, "BETA");

        assertTrue(acme.isConflatable());
        assertEquals(acme.getConflationKey(), later.getConflationKey());
        assertEquals(acme, later);
        assertEquals(acme.hashCode(), later.hashCode());
        assertNotEquals(acme.getConflationKey(), other.getConflationKey());
        assertNotEquals(acme, other);
        // the key names the class as well as the symbol
        assertNotEquals(acme.getConflationKey(), QuoteTest.sample().getConflationKey());
        // A different message class for the same symbol is not equal.
        assertNotEquals(acme, new LimitUpLimitDown("ACME", (byte) 1, TIME, null, null));
        assertTrue(new LimitUpLimitDown("ACME", (byte) 1, TIME, null, null).isConflatable());
        // Trades and imbalance statuses are not conflatable.
        assertFalse(TradeTest.sample(1, 0).isConflatable());
        assertFalse(new ImbalanceStatus("ACME", ImbalanceType.None, TIME, null, 0, null, null)
                .isConflatable());
    }

    @Test
    void anOrderAndItsDeleteConflateByOrderReference() {
        BookOrder order = BookOrderTest.order("XNAS", "ACME", "77", OrderSide.BUYSIDE, TIME, null);
        BookDelete delete = new BookDelete("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, "77", "RBC",
                "ACME", BookOrder.ORDERCHANGE_TYPE.DELETE);
        BookOrder moved = BookOrderTest.order("XNAS", "ACME", "77", OrderSide.SELLSIDE, TIME + 5000, null);

        assertTrue(order.isConflatable() && delete.isConflatable());
        // An order and its delete share a key and hash. An order moved to the other side and a
        // later time is still equal, since all are found by order reference, while a different
        // excode gives another key.
        assertEquals(order.getConflationKey(), delete.getConflationKey());
        assertEquals(order, moved);
        assertEquals(order.hashCode(), delete.hashCode());
        assertNotEquals(order.getConflationKey(),
                BookOrderTest.order("XNYS", "ACME", "77", OrderSide.BUYSIDE, TIME, null).getConflationKey());
    }

    @Test
    void intervalsConflateBySymbolAndStartSecond() {
        Interval bar = new Interval("ACME", TIME);
        assertTrue(bar.isConflatable());
        // A start 700 ms later shares the key while one 1000 ms later does not, and another symbol
        // changes it too.
        assertEquals(bar.getConflationKey(), new Interval("ACME", TIME + 700).getConflationKey());
        assertNotEquals(bar.getConflationKey(), new Interval("ACME", TIME + 1000).getConflationKey());
        assertNotEquals(bar.getConflationKey(), new Interval("BETA", TIME).getConflationKey());
        // Equality, unlike the key, uses the exact start time and ignores the prices.
        assertEquals(bar, new Interval("ACME", TIME, new Price("1.00")));
        assertNotEquals(bar, new Interval("ACME", TIME + 700));
    }

    @Test
    void aCopyKeepsItsValuesAndTransientsButNotItsBuffers() {
        // pd is read from the text form, and the locate code set on it is checked on the copy
        // separately from the toString comparison.
        PriceData pd = new PriceData(PriceDataTest.sample().getBytes(), 0, true);
        pd.setLocateCode(77);
        PriceData copy = (PriceData) pd.copy();
        assertEquals(pd.toString(), copy.toString());
        assertEquals(77, copy.getLocateCode());
        // Changing the copy leaves pd at 52.50, and the copy has its own buffer.
        copy.setLast(new Price("1.00"));
        assertEquals(new Price("52.50"), pd.getLast());
        assertNotSame(pd.getBB(), copy.getBB());

        DerivativeInfo info = new DerivativeInfo("ACME", "ACME", new Date(TIME), 1, null, 100, 'C', null);
        // The name and root locate code are set after construction and must still reach the copy.
        info.setName("Acme Corp");
        info.setRootLocateCode(5);
        DerivativeInfo infoCopy = (DerivativeInfo) info.copy();
        assertEquals(info.toString(), infoCopy.toString());
        assertEquals("Acme Corp", infoCopy.getName());
        assertEquals(5, infoCopy.getRootLocateCode());

        IVGreeks greeks = IVGreeksTest.sample();
        assertEquals(greeks.toString(), greeks.copy().toString());
    }
}
