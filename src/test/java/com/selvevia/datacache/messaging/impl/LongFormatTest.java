/*
 * Checks that each message type listed here switches to a larger encoding when its symbol or order
 * ID is long, and that it still round-trips. Each case hands assertRoundTrip a builder that takes
 * a long flag, a buffer reader and a text reader. The helper builds a short twin and a long
 * variant, compares their sizes, re-reads both forms and compares the results. A further test sets
 * a timestamp a day later on long messages read from text and checks that the full value survives.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.ImbalanceType;
import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.OrderSide;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.RangeIndicator;
import com.selvevia.datacache.data.Tick;
import com.selvevia.datacache.messaging.GenericDataMessage;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.function.Function;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A symbol over 12 characters, or an order ID over 21, puts a message in long format. Each message
 * built so reads back from both forms, in long format, with the values of its short-format twin.
 */
class LongFormatTest {

    static final String SYMBOL = "ACME";
    /**
     * LONG_SYMBOL has 17 characters, over the 12 that force long format, while SYMBOL has 4.
     */
    static final String LONG_SYMBOL = "ACME.WARRANT.2027";
    static final String ORDER_ID = "ORD-1";
    /**
     * LONG_ORDER_ID has 27 characters, over the limit of 21, while ORDER_ID has 5.
     */
    static final String LONG_ORDER_ID = "ORD-2026-12-17-000000000042";

    /**
     * build.apply(false) gives the short twin and build.apply(true) the long variant, so a builder
     * must change nothing but the symbol or order ID with the flag. fromBB and fromText read a
     * message back from the long variant's buffer and bytes.
     */
    private static <T extends GenericDataMessage> void assertRoundTrip(Function<Boolean, T> build,
            Function<ByteBuffer, T> fromBB, Function<byte[], T> fromText) {
        T shortOne = build.apply(false);
        T longOne = build.apply(true);
        ByteBuffer bb = longOne.getBB();
        byte[] text = longOne.getBytes();
        T readBB = fromBB.apply(bb);
        T readText = fromText.apply(text);

        // Both long encodings must be strictly larger than the short ones, which shows that the
        // length switch changed the layout size.
        assertTrue(bb.limit() > shortOne.getBB().limit() && text.length > shortOne.getBytes().length);
        // Re-encoding a message read in long format gives the same size, so a read message stays
        // in long format.
        assertEquals(bb.limit(), readBB.getBB().limit());
        assertEquals(text.length, readText.getBytes().length);
        // The binary read must match the built message field for field, as shown by toString.
        assertEquals(longOne.toString(), readBB.toString());
        // The text read is matched against the short twin, which is also read from text, after the
        // long symbol and order ID are mapped back to their short forms. Every other field must
        // therefore decode as it does in short format.
        assertEquals(fromText.apply(shortOne.getBytes()).toString(),
                readText.toString().replace(LONG_SYMBOL, SYMBOL).replace(LONG_ORDER_ID, ORDER_ID));
    }

    private static String symbol(boolean isLong) {
        return isLong ? LONG_SYMBOL : SYMBOL;
    }

    private static String orderID(boolean isLong) {
        return isLong ? LONG_ORDER_ID : ORDER_ID;
    }

    @Test
    void symbolInfoMessagesRoundTripInLongFormat() {
        assertRoundTrip(l -> new PriceData("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, symbol(l),
                new Price("52.50"), Tick.UP, 15000, new Price("50.00"), null, new Price("53.00"), new Price("49.75"),
                new Price("51.00"), new Price("787500.00"), 20, new Date(TIME), "XNAS"),
                PriceData::new, b -> new PriceData(b, 0, true));
        assertRoundTrip(l -> new Quote("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, symbol(l), 5,
                new Price("52.49"), "ARCX", 7, new Price("52.51"), null, 'R', Tick.UP, 100, 'A', 'B'),
                Quote::new, b -> new Quote(b, 0, true));
        // Trade's text constructor takes no boolean, unlike the other types.
        assertRoundTrip(l -> new Trade("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, symbol(l),
                new Price("52.50"), 300, '@', Tick.UP, TradeTest.FLAGS, 15000, 7, "MS", null,
                RangeIndicator.INRANGE, 99, new Price("52.1234"), "@F"),
                Trade::new, b -> new Trade(b, 0));
        assertRoundTrip(l -> new MMQuote("XNAS", "USD", TIME, InstrumentType.EQUITY, symbol(l), "GSCO",
                new Price("52.49"), 3, null, new Price("52.52"), 4, new Price("-0.01"), 'O', 100, 'A', 'B'),
                MMQuote::new, b -> new MMQuote(b, 0, true));
        assertRoundTrip(l -> new Interval(symbol(l), new Price("10.00"), new Price("9.50"), new Price("10.75"),
                new Price("10.25"), 400, TIME, TIME + 1000, TIME + 59000, new Price("10.125")),
                Interval::new, b -> new Interval(b, 0, true));
        assertRoundTrip(l -> new NethousePosition("XTSE", "CAD", new Date(TIME), InstrumentType.EQUITY, symbol(l),
                "RBC", 12345, new Price("123456.78"), 12, 6000, null, 9, 5000, new Price("50000.00"), 1, 7000,
                new Price("70000.00"), 2),
                NethousePosition::new, b -> new NethousePosition(b, 0, true));
        assertRoundTrip(l -> new Alert("XNAS", "USD", new Date(TIME), InstrumentType.ETF, symbol(l), 42L, 52.75),
                Alert::new, b -> new Alert(b, 0, true));
    }

    @Test
    void aTimestampSetOnALongTextMessageKeepsItsDate() {
        // The quote is read from its text with the false flag, so the timestamp is set on a
        // message that came from long-format text.
        Quote quote = new Quote(new Quote("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, LONG_SYMBOL, 5,
                new Price("52.49"), "ARCX", 7, new Price("52.51"), null, 'R', Tick.UP, 100, 'A', 'B').getBytes(), 0, false);
        Trade trade = new Trade(new Trade("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY, LONG_SYMBOL,
                new Price("52.50"), 300, '@', Tick.UP, TradeTest.FLAGS, 15000, 7, null, null, RangeIndicator.INRANGE,
                99, null, null).getBytes(), 0);
        // 86400000 ms is one day, so the new timestamp has the same time of day as TIME but a
        // different date. Reading the full value back shows that the long text form keeps the
        // date.
        quote.setTimestamp(TIME + 86400000);
        trade.setTimestamp(TIME + 86400000);

        assertEquals(TIME + 86400000, new Quote(quote.getBytes(), 0, true).getLongTimestamp());
        assertEquals(TIME + 86400000, new Trade(trade.getBytes(), 0).getLongTimestamp());
    }

    @Test
    void orderMessagesRoundTripInLongFormatForALongSymbolOrOrderID() {
        // With longSymbol true the long variant has a long symbol and a short order ID, and with
        // false the reverse. Each pass therefore tests one trigger alone, and the short twin
        // always has both short.
        for (boolean longSymbol : new boolean[] {true, false}) {
            assertRoundTrip(l -> new BookOrder("XNAS", "USD", TIME, InstrumentType.EQUITY, symbol(l && longSymbol),
                    "RBC", orderID(l && !longSymbol), OrderSide.BUYSIDE, new Price("10.05"), 500, true,
                    BookOrderTest.FLAGS, TIME + 5),
                    BookOrder::new, b -> new BookOrder(b, 0, true));
            // BookDelete takes the order ID before the symbol, the reverse of BookOrder.
            assertRoundTrip(l -> new BookDelete("XNAS", "USD", new Date(TIME), InstrumentType.EQUITY,
                    orderID(l && !longSymbol), "GSCO", symbol(l && longSymbol), BookOrder.ORDERCHANGE_TYPE.DELETE),
                    BookDelete::new, b -> new BookDelete(b, 0, true));
        }
    }

    @Test
    void symbolKeyedMessagesRoundTripInLongFormat() {
        assertRoundTrip(l -> new ImbalanceStatus(symbol(l), ImbalanceType.Opening, TIME, new Price("30.00"), 25000,
                OrderSide.BUYSIDE, "XNYS"),
                ImbalanceStatus::new, b -> new ImbalanceStatus(b, 0, true));
        assertRoundTrip(l -> new LimitUpLimitDown(symbol(l), (byte) 12, TIME, new Price("47.25"), null),
                LimitUpLimitDown::new, b -> new LimitUpLimitDown(b, 0, true));
        assertRoundTrip(l -> new PurgeBook("XNAS", symbol(l)), PurgeBook::new, b -> new PurgeBook(b, 0, true));
        // DerivativeInfo receives symbol(l) twice, so both fields are long in the long variant.
        assertRoundTrip(l -> new DerivativeInfo(symbol(l), symbol(l), new Date(TIME), 125000, null, 100, 'C',
                new Price("0.01")),
                DerivativeInfo::new, b -> new DerivativeInfo(b, 0, true));
    }
}
