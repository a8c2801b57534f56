/*
 * Round-trips SymbolInfo and SymbolStatus through encode and decode, and checks that duplicate
 * gives a separate object with the same bytes. In both cases the decoded message has a null locate
 * code, while the duplicate keeps the locate code of 31 passed to the constructor.
 */
package com.selvevia.streamer.messages.qmci;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import org.junit.jupiter.api.Test;

import java.util.Date;

import static com.selvevia.streamer.messages.qmci.LastSaleTest.TIME;
import static com.selvevia.streamer.messages.qmci.LastSaleTest.assertLayout;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SymbolMessagesTest {

    @Test
    void symbolInfoEncodesDecodesAndDuplicates() {
        // Halt status and halt indicator are passed as bytes; the indicator 'H' is checked back as
        // a char.
        SymbolInfo info = new SymbolInfo("ACME.WARRANT.2027", 31, "XNAS", InstrumentType.EQUITY, "USD", (byte) 3,
                (byte) 'H', null, true, false, 100);

        SymbolInfo decoded = SymbolInfo.decode(assertLayout(info, SymbolInfo.encode(info)));
        assertEquals("ACME.WARRANT.2027", decoded.getSymbol());
        assertNull(decoded.getLocateCode());
        assertEquals("XNAS", decoded.getExcode());
        assertEquals(InstrumentType.EQUITY, decoded.getInstrumentType());
        assertEquals("USD", decoded.getCurrencyId());
        assertEquals(3, decoded.getHaltStatus());
        assertEquals('H', decoded.getHaltIndicatorChar());
        assertNull(decoded.getRegSHOStatus());
        assertTrue(decoded.getPqe());
        assertFalse(decoded.getCaveatEmptor());
        assertEquals(100, decoded.getBoardLotSize());

        SymbolInfo copy = info.duplicate();
        assertNotSame(info, copy);
        assertEquals(31, copy.getLocateCode());
        // array() compares the whole backing arrays, not only the bytes up to the limit, so the
        // copy's buffer must match the original's in full.
        assertArrayEquals(info.getBytes().array(), copy.getBytes().array());
    }

    @Test
    void symbolStatusEncodesDecodesAndDuplicates() {
        // A halt indicator of -1 is given here, and the decoded message reports it as 0.
        SymbolStatus status = new SymbolStatus("ACME", 31, (byte) 1, (byte) -1, 'Y', new Price("12.3456"), TIME,
                null, "Halted pending news");

        SymbolStatus decoded = SymbolStatus.decode(assertLayout(status, SymbolStatus.encode(status)));
        assertEquals("ACME", decoded.getSymbol());
        assertNull(decoded.getLocateCode());
        assertEquals(1, decoded.getHaltStatus());
        assertEquals(0, decoded.getHaltIndicatorChar());
        assertEquals('Y', decoded.getRegSHOStatus());
        // A price with four decimals checks that the closing price keeps its full precision.
        assertEquals(new Price("12.3456"), decoded.getClosingCalculatedPrice());
        assertEquals(new Date(TIME), decoded.getEffectiveTime());
        // A null opening time decodes back to null, while the effective time comes back as a Date
        // of TIME.
        assertNull(decoded.getOpeningTime());
        assertEquals("Halted pending news", decoded.getNote());

        SymbolStatus copy = status.duplicate();
        assertNotSame(status, copy);
        assertEquals(31, copy.getLocateCode());
        assertArrayEquals(status.getBytes().array(), copy.getBytes().array());
    }
}
