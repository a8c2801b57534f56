/*
 * Checks that a LimitUpLimitDown built from values reads the same values back from its binary
 * buffer and its text bytes. It also checks that its effective time keeps full milliseconds
 * through a binary-to-text copy and a later set.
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

class LimitUpLimitDownTest {

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        // The null upper limit checks that an absent limit reads back as null, not as a zero
        // price, in every form.
        LimitUpLimitDown built = new LimitUpLimitDown("ACME", (byte) 12, TIME, new Price("47.25"), null);
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();

        // One buffer feeds two constructors here, so reading it once must leave it readable for
        // the next.
        for (LimitUpLimitDown read : List.of(new LimitUpLimitDown(bb), new LimitUpLimitDown(bb, false),
                new LimitUpLimitDown(text, 0, true))) {
            assertEquals("ACME", read.getSymbol());
            assertEquals(12, read.getPriceBandIndicator());
            assertEquals(TIME, read.getLongEffectiveTime());
            assertEquals(new Price("47.25"), read.getLowerLimit());
            assertNull(read.getUpperLimit());
            assertEquals(built, read);
            assertEquals(built.getConflationKey(), read.getConflationKey());
        }
    }

    @Test
    void theEffectiveTimeSurvivesBinaryToTextAndANewSetting() {
        LimitUpLimitDown fromWire = new LimitUpLimitDown(
                new LimitUpLimitDown("ACME", (byte) 12, TIME, new Price("47.25"), null).getBB());
        // The effective time comes back as the full TIME after a trip through text, unlike
        // PriceData, whose text form keeps only the time of day.
        assertEquals(TIME, new LimitUpLimitDown(fromWire.getBytes(), 0, true).getLongEffectiveTime());

        assertEquals(new Date(TIME), fromWire.getEffectiveTime());
        // The long setter must update the value that the Date getter returns.
        fromWire.setEffectiveTime(TIME + 1000);
        assertEquals(new Date(TIME + 1000), fromWire.getEffectiveTime());
    }
}
