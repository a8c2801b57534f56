/*
 * Checks that a book purge message, carrying only an exchange code and a symbol, reads both back
 * from its binary buffer, read two ways, and from its text bytes.
 */
package com.selvevia.datacache.messaging.impl;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PurgeBookTest {

    @Test
    void readsBackFromBothFormsWhatItWasBuiltWith() {
        PurgeBook built = new PurgeBook("XNAS", "ACME");
        ByteBuffer bb = built.getBB();
        byte[] text = built.getBytes();

        for (PurgeBook read : List.of(new PurgeBook(bb), new PurgeBook(bb, false), new PurgeBook(text, 0, true))) {
            assertEquals("XNAS", read.getExcode());
            assertEquals("ACME", read.getSymbol());
        }
    }
}
