/*
 * Static helpers that read and write typed fields at absolute buffer offsets for the message
 * classes. Most calls pass through the private nested class QMCI to GenericDataMessage, with the
 * arguments reordered from buffer-first to value-first for its put methods. Reading a byte, and
 * reading or writing a character, go through QMCI's single instance. Instrument type and tick are
 * handled here: instrument type uses one byte where 0 means null, and tick is carried by the
 * character helpers.
 */
package com.selvevia.streamer.messages.qmci;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.Tick;
import com.selvevia.datacache.messaging.GenericDataMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class QmciWireformat {
    /**
     * Byte order the message encoders apply to the buffers they allocate; multi-byte values are
     * little-endian.
     */
    public static ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
    /**
     * Width of the type byte at index 0 of every frame built in this package.
     */
    public static final int MESSAGETYPE_LENGTH_BYTES = 1;
    public static final int SYMBOL_LENGTH_BYTES = 26;
    public static final int EXCODE_LENGTH_BYTES = 5;
    public static final int CURRENCYID_LENGTH_BYTES = 3;
    public static final int INSTRUMENTTYPE_LENGTH_BYTES = 2;
    public static final int NOTE_LENGTH_BYTES = 50;

    private QmciWireformat() {
    }

    public static void putByte(ByteBuffer bb, byte b, int pos) {
        QMCI.putByte(bb, b, pos);
    }

    public static byte getByte(ByteBuffer bb, int pos) {
        return QMCI._getByte(bb, pos);
    }

    public static void putCharacter(ByteBuffer bb, Character c, int pos) {
        QMCI.putCharacter(bb, c, pos);
    }

    public static Character getCharacter(ByteBuffer bb, int pos) {
        return QMCI._getCharacter(bb, pos);
    }

    public static void putString(ByteBuffer bb, String str, int pos, int len) {
        QMCI.putString(bb, str, pos, len);
    }

    public static String getString(ByteBuffer bb, int pos, int length) {
        return QMCI.getString(bb, pos, length);
    }

    public static void putPrice(ByteBuffer bb, Price p, int pos) {
        QMCI.putPrice(bb, p, pos);
    }

    public static Price getPrice(ByteBuffer bb, int pos) {
        return QMCI.getPrice(bb, pos);
    }

    public static void putLong(ByteBuffer bb, Long l, int pos) {
        QMCI.putLong(bb, l, pos);
    }

    public static Long getLong(ByteBuffer bb, int pos) {
        return QMCI.getLong(bb, pos);
    }

    public static void putInt(ByteBuffer bb, Integer i, int pos) {
        QMCI.putInt(bb, i, pos);
    }

    public static Integer getInteger(ByteBuffer bb, int pos) {
        return QMCI.getInteger(bb, pos);
    }

    public static void putDate(ByteBuffer bb, Date d, int pos) {
        QMCI.putDate(bb, d, pos);
    }

    public static Date getDate(ByteBuffer bb, int pos) {
        return QMCI.getDate(bb, pos);
    }

    public static void putInstrumentType(ByteBuffer bb, InstrumentType val, int pos) {
        // Moves the buffer's position to pos and leaves it at pos + 1 afterwards; a null value is
        // written as 0.
        bb.position(pos);
        bb.put(val != null ? (byte) val.intValue() : 0);
    }

    public static InstrumentType getInstrumentType(ByteBuffer bb, int pos) {
        InstrumentType val;
        // Also leaves the position at pos + 1. A 0 byte always decodes as null, so an
        // InstrumentType whose intValue is 0 comes back as null.
        bb.position(pos);
        byte byteval = bb.get();
        if (byteval != 0) {
            val = InstrumentType.valueOf(byteval);
        } else {
            val = null;
        }
        return val;
    }

    /**
     * Returns null both when no character is read and when Tick.valueOf throws, so an unknown code
     * decodes to null instead of failing.
     */
    public static Tick getTick(ByteBuffer buffer, int offset) {
        Character c = getCharacter(buffer, offset);
        if (c == null) {
            return null;
        }
        try {
            return Tick.valueOf(c.charValue());
        } catch (Exception e) {
            return null;
        }
    }

    public static void putTick(ByteBuffer buffer, Tick ot, int offset) {
        // A null tick is passed on to putCharacter as a null Character.
        putCharacter(buffer, ot != null ? ot.charValue() : null, offset);
    }

    /**
     * Subclass that reaches GenericDataMessage methods: static ones directly, and instance ones
     * through INSTANCE.
     */
    private static final class QMCI extends GenericDataMessage {
        /**
         * The only instance: the constructor is private and nothing else here calls it. It serves
         * only as the receiver for instance calls.
         */
        private static QMCI INSTANCE = new QMCI();

        private QMCI() {
            // Fixed arguments for the superclass constructor; every call on INSTANCE passes its
            // buffer and position explicitly.
            super(-1, null, 0, (short) 0, 0);
        }

        public static final void putByte(ByteBuffer bb, byte b, int pos) {
            GenericDataMessage.putByte(b, bb, pos);
        }

        public static final byte _getByte(ByteBuffer bb, int pos) {
            return INSTANCE.getByte(bb, pos);
        }

        public static final void putCharacter(ByteBuffer bb, Character c, int pos) {
            INSTANCE.putCharacter(c, bb, pos);
        }

        public static final Character _getCharacter(ByteBuffer bb, int pos) {
            return INSTANCE.getCharacter(bb, pos);
        }

        public static final void putString(ByteBuffer bb, String val, int pos, int len) {
            GenericDataMessage.putString(val, bb, pos, len);
        }

        public static final String getString(ByteBuffer bb, int pos, int len) {
            return GenericDataMessage.getString(bb, pos, len);
        }

        public static void putPrice(ByteBuffer bb, Price p, int pos) {
            GenericDataMessage.putPrice(p, bb, pos);
        }

        public static Price getPrice(ByteBuffer bb, int pos) {
            return GenericDataMessage.getPrice(bb, pos);
        }

        public static void putLong(ByteBuffer bb, Long l, int pos) {
            GenericDataMessage.putLong(l, bb, pos);
        }

        public static Long getLong(ByteBuffer bb, int pos) {
            return GenericDataMessage.getLong(bb, pos);
        }

        public static void putInt(ByteBuffer bb, Integer i, int pos) {
            GenericDataMessage.putInt(i, bb, pos);
        }

        public static Integer getInteger(ByteBuffer bb, int pos) {
            return GenericDataMessage.getInteger(bb, pos);
        }

        public static void putDate(ByteBuffer bb, Date d, int pos) {
            GenericDataMessage.putDate(d, bb, pos);
        }

        public static Date getDate(ByteBuffer bb, int pos) {
            return GenericDataMessage.getDate(bb, pos);
        }
    }
}
