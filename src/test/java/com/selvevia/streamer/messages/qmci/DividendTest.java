/*
 * Round-trips a fully filled Dividend through encode and decode and checks every getter, including
 * a null payment date that must come back as null.
 */
package com.selvevia.streamer.messages.qmci;

import com.selvevia.datacache.data.Price;
import org.junit.jupiter.api.Test;

import java.util.Date;

import static com.selvevia.streamer.messages.qmci.LastSaleTest.TIME;
import static com.selvevia.streamer.messages.qmci.LastSaleTest.assertLayout;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DividendTest {

    @Test
    void encodesAndDecodesEveryField() {
        // The dates lie one day (86400000 ms) before TIME, one day after it and two days after it,
        // so every date field is distinct and a swapped field would fail.
        Dividend dividend = new Dividend(new Date(TIME), 4711L, new Price("0.2425"), new Date(TIME - 86400000),
                new Date(TIME + 86400000), new Date(TIME + 2 * 86400000), null, "CASH", "QUARTERLY");

        // assertLayout checks the encoded buffer against getBytes and hands that buffer on to
        // decode.
        Dividend decoded = Dividend.decode(assertLayout(dividend, Dividend.encode(dividend)));
        assertEquals(new Date(TIME), decoded.getOccuredOn());
        assertEquals(4711L, decoded.getSymbolId());
        assertEquals(new Price("0.2425"), decoded.getAmount());
        assertEquals(new Date(TIME - 86400000), decoded.getDeclarationDate());
        assertEquals(new Date(TIME + 86400000), decoded.getExecutionDate());
        assertEquals(new Date(TIME + 2 * 86400000), decoded.getRecordDate());
        assertNull(decoded.getPaymentDate());
        assertEquals("CASH", decoded.getPaymentType());
        assertEquals("QUARTERLY", decoded.getFrequency());
    }
}
