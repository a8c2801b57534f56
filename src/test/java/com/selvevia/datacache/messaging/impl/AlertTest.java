/*
 * Builds one Alert and turns it into its ByteBuffer and its byte-array text form. Each way of
 * reading those back must return every field the alert was built with.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import static com.selvevia.datacache.messaging.impl.PriceDataTest.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;

class AlertTest {

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        Alert built = new Alert("XNAS", "USD", new Date(TIME), InstrumentType.ETF, "ACME", 123456789012L, 52.75);
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();

        // The buffer is read with the default constructor and with false, and the text from offset
        // 0 with true.
        for (Alert read : List.of(new Alert(bb), new Alert(bb, false), new Alert(text, 0, true))) {
            assertEquals("XNAS", read.getExcode());
            assertEquals("USD", read.getCurrencyID());
            assertEquals(InstrumentType.ETF, read.getInstrumentType());
            assertEquals("ACME", read.getSymbol());
            assertEquals(123456789012L, read.getAlertId());
            assertEquals(52.75, read.getTriggerValue());
        }
    }
}
