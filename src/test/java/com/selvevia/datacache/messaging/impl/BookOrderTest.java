/*
 * Checks BookOrder: round trips through the binary buffer and text forms, how order flags survive
 * each form, its use as a MarketDepthItem, and its sort order. The order helper fixes every field
 * except exchange, symbol, order ID, side, timestamp and last update. ConflationTest reuses that
 * helper.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.MarketDepthItem;
import com.selvevia.datacache.data.OrderSide;
import com.selvevia.datacache.data.Price;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BookOrderTest {

    /**
     * Three flags are set on every helper order, and the text form keeps only the first two, as
     * the flag-string checks show.
     */
    static final int FLAGS = BookOrder.ALLORNONE_MASK | BookOrder.CASHSETTLEMENT_MASK | BookOrder.MARKETORDER_MASK;

    /**
     * lastUpdate may be null, which reads back as no last update.
     */
    static BookOrder order(String excode, String symbol, String orderID, OrderSide side, long timestamp, Long lastUpdate) {
        return new BookOrder(excode, "CAD", timestamp, InstrumentType.EQUITY, symbol, "RBC", orderID, side,
                new Price("10.05"), 500, true, FLAGS, lastUpdate);
    }

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        BookOrder built = order("TSX", "ABC:CA", "ORD-1", OrderSide.SELLSIDE, TIME, TIME + 5);
        // The change type is set after building, so the round trip checks that a setter reaches
        // the serialized forms.
        built.setOrderChangeType(BookOrder.ORDERCHANGE_TYPE.MODIFY);
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();

        for (BookOrder read : List.of(new BookOrder(bb), new BookOrder(bb, false), new BookOrder(text, 0, true))) {
            assertEquals("TSX", read.getExcode());
            assertEquals("CAD", read.getCurrencyID());
            assertEquals(TIME, read.getLongTimestamp());
            assertEquals("ABC:CA", read.getSymbol());
            assertEquals("RBC", read.getMarketMakerID());
            assertEquals("ORD-1", read.getOrderID());
            assertEquals(OrderSide.SELLSIDE, read.getOrderSide());
            assertEquals(new Price("10.05"), read.getPrice());
            assertEquals(500, read.getSize());
            assertTrue(read.isDisplay());
            assertEquals(TIME + 5, read.getLongLastUpdate());
            assertEquals(BookOrder.ORDERCHANGE_TYPE.MODIFY, read.getOrderChangeType());
            assertTrue(read.isAllOrNone() && read.isCashSettlement());
            assertFalse(read.isLotsOf() || read.isNonNetSettlement());
            // On TSX the reference joins excode, the symbol before its colon, market maker and
            // order ID: TSX + ABC + RBC + ORD-1.
            assertEquals("TSXABCRBCORD-1", read.getOrderReference());
            assertEquals(built, read);
            // Changing the market maker changes the reference, so the reference follows the
            // current fields rather than the values at construction.
            read.setMarketMakerID("TD");
            assertEquals("TSXABCTDORD-1", read.getOrderReference());
        }
        // the text form has no place for the market order flag
        assertEquals("acM", new BookOrder(bb).getUnmaskedFlagsAsString());
        assertEquals("ac", new BookOrder(text, 0, true).getUnmaskedFlagsAsString());
    }

    @Test
    void anOrderReadFromBinaryKeepsItsFlagsInTheTextForm() {
        // Reading from binary and then rewriting as text drops only the market order flag and
        // keeps the other two.
        BookOrder fromWire = new BookOrder(order("TSX", "RY:CA", "9", OrderSide.BUYSIDE, TIME, null).getBB());
        BookOrder read = new BookOrder(fromWire.getBytes(), 0, true);
        assertEquals("ac", read.getUnmaskedFlagsAsString());
    }

    @Test
    void aMissingLastUpdateReadsBackAsNoneAndTheOrderServesAsADepthItem() {
        BookOrder built = order("XNAS", "ACME", "77", OrderSide.BUYSIDE, TIME, null);
        for (BookOrder read : List.of(built, new BookOrder(built.getBB()), new BookOrder(built.getBytes(), 0, true))) {
            // A null last update survives both forms, and the order's own getters answer the
            // MarketDepthItem interface.
            assertNull(read.getLastUpdate());
            MarketDepthItem item = read;
            assertEquals("RBC", item.getMarketMakerID());
            assertEquals(new Price("10.05"), item.getPrice());
            assertEquals(500, item.getSize());
            assertEquals("XNAS", item.getExcode());
            assertEquals(new Date(TIME), item.getTimestamp());
            // outside the exchanges that key orders by symbol and market maker, the reference is the excode and order ID
            assertEquals("XNAS77", read.getOrderReference());
        }
    }

    @Test
    void ordersSortBySideThenSecondThenReference() {
        BookOrder buyLate = order("XNAS", "ACME", "1", OrderSide.BUYSIDE, TIME + 2000, null);
        BookOrder buyEarly = order("XNAS", "ACME", "2", OrderSide.BUYSIDE, TIME, null);
        BookOrder buySameSecond = order("XNAS", "ACME", "3", OrderSide.BUYSIDE, TIME + 500, null);
        // under a second after buySameSecond, but in the next second
        BookOrder buyNextSecond = order("XNAS", "ACME", "0", OrderSide.BUYSIDE, TIME + 1000, null);
        BookOrder sell = order("XNAS", "ACME", "4", OrderSide.SELLSIDE, TIME + 9000, null);
        List<BookOrder> orders = new ArrayList<>(List.of(buyLate, buyNextSecond, buySameSecond, buyEarly, sell));
        // Sells sort before buys. Order ID 0 would sort first by reference, so buyNextSecond
        // landing after buySameSecond shows that the second outranks the reference, while buyEarly
        // and buySameSecond fall in reference order, 2 before 3.
        Collections.sort(orders);

        assertEquals(List.of(sell, buyEarly, buySameSecond, buyNextSecond, buyLate), orders);
    }
}
