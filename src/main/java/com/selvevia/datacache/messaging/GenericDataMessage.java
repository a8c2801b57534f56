package com.selvevia.datacache.messaging;

import com.selvevia.datacache.data.AbstractQMDecimal;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.QMDecimal;
import com.selvevia.datacache.data.QMLongDecimal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Base class of every datacache message. A message holds its values in three places, each
 * tracked per field by state bits: the binary form in bb (byte 0 the message type, fields at the
 * subclasses' *_BBOFFSETs), the text form in bytes (from offset, the 5-byte message name, then
 * fixed-width characters at the *_OFFSETs), and the decoded Java fields.
 * <p>
 * In long format every symbol is 26 characters instead of 12 and every order ID 30 instead of 21.
 * A message read from either form takes the format from the length that the form leaves for it.
 * Text timestamps are written in UTC.
 */
public abstract class GenericDataMessage {

    /**
     * bb holds the value.
     */
    public static final byte BB_UPTODATE = FieldState.BB_VALID;
    /**
     * bytes holds the value.
     */
    public static final byte BYTES_UPTODATE = FieldState.CHAR_VALID;
    /**
     * The Java field holds the value.
     */
    public static final byte FIELD_UPTODATE = FieldState.FIELD_VALID;

    public static final String CHECKSTYLE_HIDDEN = "checkstyle:HiddenField";

    /**
     * A match ID keeps its remainder by this in its 15 text digits.
     */
    public static final long STRING_MATCHID_MAX = 1000000000000000L;

    /**
     * How many bytes longer a symbol, and an order ID, is in long format.
     */
    protected static final int LONG_SYMBOL_LENGTH_ADJUSTMENT = 14;
    protected static final int LONG_ORDERID_LENGTH_ADJUSTMENT = 9;
    private static final long MILLIS_PER_DAY = 86400000L;
    private static final DateTimeFormatter TIMESTAMP_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

    private final int msgType;
    private final byte[] msgName;
    private final int bbLength;
    private final short strLength;
    private final int longMsgLengthAdjustment;

    protected ByteBuffer bb;
    protected byte[] bytes;
    protected int offset;
    protected boolean bytesSet;
    private boolean bbSet;

    protected int longSymbolLengthAdjustment;
    protected int longOrderIdLengthAdjustment;

    /**
     * Groups messages that may stand in for one another: equal when both the class and the key
     * are equal.
     */
    public static class ConflationKey {
        private final Class<?> type;
        private final Object key;

        public ConflationKey(Class<?> type, Object key) {
            this.type = type;
            this.key = key;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ConflationKey)) return false;
            ConflationKey that = (ConflationKey) o;
            return type.equals(that.type) && (key != null ? key.equals(that.key) : that.key == null);
        }

        public int hashCode() {
            return 31 * type.hashCode() + (key != null ? key.hashCode() : 0);
        }

        public String toString() {
            return type.getSimpleName() + ", " + key;
        }
    }

    /**
     * Construct a message to be built from its fields.
     *
     * @param msgType                 The type of message
     * @param msgName                 Name of message
     * @param bbLength                Length of the byte buffer in bytes
     * @param strLength               Length of the message represented in string format
     * @param longMsgLengthAdjustment How many bytes longer the message is in long format
     */
    protected GenericDataMessage(int msgType, byte[] msgName, int bbLength, short strLength, int longMsgLengthAdjustment) {
        this.msgType = msgType;
        this.msgName = msgName;
        this.bbLength = bbLength;
        this.strLength = strLength;
        this.longMsgLengthAdjustment = longMsgLengthAdjustment;
    }

    /**
     * Create a message from its binary form, which starts at the buffer's position.
     *
     * @param buffy The sequence of bytes that constitutes the message, cannot be null.
     * @param copy  If false the message uses a slice of the buffer, if true a copy of its bytes.
     */
    protected GenericDataMessage(int msgType, byte[] msgName, int bbLength, short strLength, ByteBuffer buffy, boolean copy, int longMsgLengthAdjustment) {
        this(msgType, msgName, bbLength, strLength, longMsgLengthAdjustment);
        if (longMsgLengthAdjustment > 0 && buffy.remaining() >= bbLength + longMsgLengthAdjustment) {
            setLongFormat();
        }
        ByteBuffer source = buffy.duplicate();
        source.limit(source.position() + getBBLength());
        bb = copy ? ByteBuffer.allocate(getBBLength()).put(source) : source.slice();
        bb.order(buffy.order());
        bbSet = true;
        setAllStates(BB_UPTODATE);
        resetTransientFields();
        putBB();
    }

    /**
     * Create a message from its text form.
     *
     * @param bytes  The sequence of bytes that constitutes the message, cannot be null
     * @param offset The index in bytes at which the message starts
     * @param copy   If false the message keeps a reference to bytes, if true a copy of its part.
     */
    protected GenericDataMessage(int msgType, byte[] msgName, int bbLength, short strLength, byte[] bytes, int offset, boolean copy, int longMsgLengthAdjustment) {
        this(msgType, msgName, bbLength, strLength, longMsgLengthAdjustment);
        if (longMsgLengthAdjustment > 0 && bytes.length - offset >= strLength + longMsgLengthAdjustment) {
            setLongFormat();
        }
        this.bytes = copy ? Arrays.copyOfRange(bytes, offset, offset + getStrLength()) : bytes;
        this.offset = copy ? 0 : offset;
        bytesSet = true;
        setAllStates(BYTES_UPTODATE);
        resetTransientFields();
        putBytes();
    }

    private int getBBLength() {
        return bbLength + (longSymbolLengthAdjustment > 0 ? longMsgLengthAdjustment : 0);
    }

    private int getStrLength() {
        return strLength + (longSymbolLengthAdjustment > 0 ? longMsgLengthAdjustment : 0);
    }

    /**
     * @return true when bb holds the data of a message read from its binary form.
     */
    protected boolean isBBSet() {
        return bbSet;
    }

    /**
     * @return the binary form of this message, from position 0 to its length.
     */
    public ByteBuffer getBB() {
        writeBB();
        bb.position(0);
        return bb;
    }

    /**
     * @return the text form of this message, from offset to its length.
     */
    public byte[] getBytes() {
        if (bytes == null) {
            bytes = new byte[getStrLength()];
            Arrays.fill(bytes, (byte) ' ');
            offset = 0;
        }
        writeBytes();
        return bytes;
    }

    /**
     * @return a new message of the same class with the same values.
     */
    public GenericDataMessage copy() {
        try {
            GenericDataMessage copy = getClass().getConstructor(ByteBuffer.class, boolean.class).newInstance(getBB(), true);
            copyTransients(copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Allocates bb when there is none, then writes the type byte.
     */
    protected void writeBB() {
        if (bb == null) {
            bb = ByteBuffer.allocate(getBBLength());
        }
        bb.put(0, (byte) msgType);
    }

    protected void writeBytes() {
        putString(msgName, bytes, offset, 5);
    }

    /**
     * Reads what the subclass keeps eagerly from bb.
     */
    protected void putBB() {
    }

    /**
     * Reads what the subclass keeps eagerly from bytes.
     */
    protected void putBytes() {
    }

    protected void setAllStates(byte state) {
    }

    protected void resetTransientFields() {
    }

    protected void copyTransients(GenericDataMessage copy) {
    }

    public boolean isConflatable() {
        return false;
    }

    public ConflationKey getConflationKey() {
        return new ConflationKey(getClass(), this);
    }

    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }

    public int hashCode() {
        return msgType;
    }

    public String toString() {
        return toString(msgName);
    }

    /* format */

    protected void setLongFormat() {
        longSymbolLengthAdjustment = LONG_SYMBOL_LENGTH_ADJUSTMENT;
        longOrderIdLengthAdjustment = LONG_ORDERID_LENGTH_ADJUSTMENT;
    }

    protected void setShortFormat() {
        longSymbolLengthAdjustment = 0;
        longOrderIdLengthAdjustment = 0;
    }

    /**
     * Switches to long format when value is wider than width.
     *
     * @return whether it switched
     */
    protected boolean checkLongFormat(byte[] value, int width) {
        if (value != null && value.length > width) {
            setLongFormat();
            return true;
        }
        return false;
    }

    protected boolean checkLongFormat(String value, int width) {
        return checkLongFormat(getBytesFast(value), width);
    }

    /**
     * For a setter: long format when the new value is wider than width, short format when only the
     * old one was.
     */
    protected void checkFormat(byte[] oldValue, byte[] newValue, int width) {
        if (!checkLongFormat(newValue, width) && oldValue != null && oldValue.length > width) {
            setShortFormat();
        }
    }

    protected void checkFormat(String oldValue, String newValue, int width) {
        checkFormat(getBytesFast(oldValue), getBytesFast(newValue), width);
    }

    /* static helpers */

    public static byte[] getBytesFast(String s) {
        return s != null ? s.getBytes(StandardCharsets.ISO_8859_1) : null;
    }

    public static String toString(byte[] b) {
        return b != null ? new String(b, StandardCharsets.ISO_8859_1) : null;
    }

    /**
     * Joins the parts that are not null.
     */
    public static String toString(byte[][] parts) {
        StringBuilder sb = new StringBuilder();
        for (byte[] part : parts) {
            if (part != null) sb.append(toString(part));
        }
        return sb.toString();
    }

    public static int compare(byte[] a, byte[] b) {
        return Arrays.compare(a, b);
    }

    public static String getFormattedTimestamp(long timestamp) {
        return TIMESTAMP_FORMAT.format(Instant.ofEpochMilli(timestamp));
    }

    /* strings */

    public static void putString(String s, ByteBuffer bb, int pos, int len) {
        putString(getBytesFast(s), bb, pos, len);
    }

    /**
     * Writes at most len bytes, padded with zeros.
     */
    public static void putString(byte[] s, ByteBuffer bb, int pos, int len) {
        for (int i = 0; i < len; i++) {
            bb.put(pos + i, s != null && i < s.length ? s[i] : 0);
        }
    }

    /**
     * @return the bytes without the trailing padding, or null when there are none.
     */
    public static byte[] getStringBytes(ByteBuffer bb, int pos, int len) {
        byte[] b = new byte[len];
        bb.get(pos, b);
        return trim(b, 0, len);
    }

    public static String getString(ByteBuffer bb, int pos, int len) {
        return toString(getStringBytes(bb, pos, len));
    }

    public static void putString(String s, byte[] bytes, int pos, int len) {
        putString(getBytesFast(s), bytes, pos, len);
    }

    /**
     * Writes at most len characters, padded with spaces.
     */
    public static void putString(byte[] s, byte[] bytes, int pos, int len) {
        for (int i = 0; i < len; i++) {
            bytes[pos + i] = s != null && i < s.length ? s[i] : (byte) ' ';
        }
    }

    public static byte[] getStringBytes(byte[] bytes, int pos, int len) {
        return trim(bytes, pos, len);
    }

    public static String getString(byte[] bytes, int pos, int len) {
        return toString(getStringBytes(bytes, pos, len));
    }

    private static byte[] trim(byte[] b, int pos, int len) {
        while (len > 0 && (b[pos + len - 1] == ' ' || b[pos + len - 1] == 0)) {
            len--;
        }
        return len > 0 ? Arrays.copyOfRange(b, pos, pos + len) : null;
    }

    /* binary numbers */

    public static void putByte(byte b, ByteBuffer bb, int pos) {
        bb.put(pos, b);
    }

    public byte getByte(ByteBuffer bb, int pos) {
        return bb.get(pos);
    }

    public static void putChar(char c, ByteBuffer bb, int pos) {
        bb.put(pos, (byte) c);
    }

    public static char getChar(ByteBuffer bb, int pos) {
        return (char) (bb.get(pos) & 0xFF);
    }

    /**
     * A null character is written as 0.
     */
    public void putCharacter(Character c, ByteBuffer bb, int pos) {
        putChar(c != null ? c : 0, bb, pos);
    }

    public Character getCharacter(ByteBuffer bb, int pos) {
        char c = getChar(bb, pos);
        return c != 0 ? c : null;
    }

    /**
     * A null value is written as Integer.MIN_VALUE.
     */
    public static void putInt(Integer i, ByteBuffer bb, int pos) {
        bb.putInt(pos, i != null ? i : Integer.MIN_VALUE);
    }

    public static int getInt(ByteBuffer bb, int pos) {
        return bb.getInt(pos);
    }

    public static Integer getInteger(ByteBuffer bb, int pos) {
        int i = bb.getInt(pos);
        return i != Integer.MIN_VALUE ? i : null;
    }

    public static void putUnsignedInt(long l, ByteBuffer bb, int pos) {
        bb.putInt(pos, (int) l);
    }

    public static long getUnsignedInt(ByteBuffer bb, int pos) {
        return bb.getInt(pos) & 0xFFFFFFFFL;
    }

    /**
     * A null value is written as Long.MIN_VALUE.
     */
    public static void putLong(Long l, ByteBuffer bb, int pos) {
        bb.putLong(pos, l != null ? l : Long.MIN_VALUE);
    }

    public static Long getLong(ByteBuffer bb, int pos) {
        long l = bb.getLong(pos);
        return l != Long.MIN_VALUE ? l : null;
    }

    public static long getNonNullableLong(ByteBuffer bb, int pos) {
        return bb.getLong(pos);
    }

    public static void putDouble(double d, ByteBuffer bb, int pos) {
        bb.putDouble(pos, d);
    }

    public static double getDouble(ByteBuffer bb, int pos) {
        return bb.getDouble(pos);
    }

    public static void putDate(Date d, ByteBuffer bb, int pos) {
        putLong(d != null ? d.getTime() : null, bb, pos);
    }

    public static Date getDate(ByteBuffer bb, int pos) {
        Long l = getLong(bb, pos);
        return l != null ? new Date(l) : null;
    }

    /**
     * A price takes 5 bytes: its type code, then its int base. A null price has code 0.
     */
    public static void putPrice(Price p, ByteBuffer bb, int pos) {
        bb.put(pos, p != null ? (byte) p.getDivisorCode() : 0);
        bb.putInt(pos + 1, p != null ? p.getIntBase() : 0);
    }

    public static Price getPrice(ByteBuffer bb, int pos) {
        return Price.valueOf(getChar(bb, pos), bb.getInt(pos + 1));
    }

    public static double getDoublePrice(ByteBuffer bb, int pos) {
        return Price.doubleValueOf(getChar(bb, pos), bb.getInt(pos + 1));
    }

    /**
     * A decimal takes a type byte at typePos and an int base at basePos. A null one has type 0.
     */
    public static void putDecimal(QMDecimal d, ByteBuffer bb, int typePos, int basePos) {
        bb.put(typePos, d != null ? (byte) d.getDivisorCode() : 0);
        bb.putInt(basePos, d != null ? d.getBase() : 0);
    }

    public static QMDecimal getDecimal(ByteBuffer bb, int typePos, int basePos) {
        char code = getChar(bb, typePos);
        return code != 0 ? QMDecimal.valueOf(code, bb.getInt(basePos)) : null;
    }

    /**
     * A long decimal takes a type byte at typePos and a long base at basePos. A null one has type 0.
     */
    public static void putLongDecimal(QMLongDecimal d, ByteBuffer bb, int typePos, int basePos) {
        bb.put(typePos, d != null ? (byte) d.getDivisorCode() : 0);
        bb.putLong(basePos, d != null ? d.getBase() : 0);
    }

    public static QMLongDecimal getLongDecimal(ByteBuffer bb, int typePos, int basePos) {
        char code = getChar(bb, typePos);
        return code != 0 ? QMLongDecimal.valueOf(code, bb.getLong(basePos)) : null;
    }

    /* text numbers: right-aligned, zero padded, blank for null */

    private static void putNumber(Long value, byte[] bytes, int pos, int len) {
        String s = value != null ? String.format(Locale.ROOT, "%0" + len + "d", value) : null;
        putString(s != null ? s.substring(s.length() - len) : null, bytes, pos, len);
    }

    private static String getNumber(byte[] bytes, int pos, int len) {
        String s = getString(bytes, pos, len);
        return s != null ? s.trim() : null;
    }

    public static void putByte(byte b, byte[] bytes, int pos, int len) {
        putNumber((long) b, bytes, pos, len);
    }

    public static byte getByte(byte[] bytes, int pos, int len) {
        String s = getNumber(bytes, pos, len);
        return s != null ? Byte.parseByte(s) : 0;
    }

    /**
     * A null character is written as a space.
     */
    public static void putCharacter(Character c, byte[] bytes, int pos) {
        bytes[pos] = c != null ? (byte) c.charValue() : (byte) ' ';
    }

    public static Character getCharacter(byte[] bytes, int pos) {
        char c = (char) (bytes[pos] & 0xFF);
        return c != ' ' && c != 0 ? c : null;
    }

    public static void putYNBoolean(boolean b, byte[] bytes, int pos) {
        bytes[pos] = (byte) (b ? 'Y' : 'N');
    }

    public static boolean getYNBoolean(byte[] bytes, int pos) {
        return bytes[pos] == 'Y';
    }

    public static void putInt(int i, byte[] bytes, int pos, int len) {
        putNumber((long) i, bytes, pos, len);
    }

    public static void putInt(Integer i, byte[] bytes, int pos, int len) {
        putNumber(i != null ? (long) i : null, bytes, pos, len);
    }

    /**
     * @return the number, or 0 when the field is blank.
     */
    public static int getInt(byte[] bytes, int pos, int len) {
        Integer i = getInteger(bytes, pos, len);
        return i != null ? i : 0;
    }

    public static Integer getInteger(byte[] bytes, int pos, int len) {
        String s = getNumber(bytes, pos, len);
        return s != null ? Integer.valueOf(s) : null;
    }

    public static void putUnsignedInt(long l, byte[] bytes, int pos, int len) {
        putNumber(l & 0xFFFFFFFFL, bytes, pos, len);
    }

    public static long getUnsignedInt(byte[] bytes, int pos, int len) {
        String s = getNumber(bytes, pos, len);
        return s != null ? Long.parseLong(s) : 0;
    }

    /**
     * A null value, or Long.MIN_VALUE, is written blank.
     */
    public static void putLong(Long l, byte[] bytes, int pos, int len) {
        putNumber(l != null && l != Long.MIN_VALUE ? l : null, bytes, pos, len);
    }

    public static Long getLong(byte[] bytes, int pos, int len) {
        String s = getNumber(bytes, pos, len);
        return s != null ? Long.valueOf(s) : null;
    }

    /**
     * @return the number, or Long.MIN_VALUE when the field is blank.
     */
    public static long getNonNullableLong(byte[] bytes, int pos, int len) {
        Long l = getLong(bytes, pos, len);
        return l != null ? l : Long.MIN_VALUE;
    }

    public static void putDouble(double d, byte[] bytes, int pos, int len) {
        String s = Double.toString(d);
        putString(s.length() > len ? String.format(Locale.ROOT, "%" + len + ".3e", d) : s, bytes, pos, len);
    }

    public static double getDouble(byte[] bytes, int pos, int len) {
        String s = getNumber(bytes, pos, len);
        return s != null ? Double.parseDouble(s) : 0;
    }

    /**
     * A price takes its type code, then its base in the other len - 1 characters.
     */
    public static void putPrice(Price p, byte[] bytes, int pos, int len) {
        putCharacter(p != null ? p.getDivisorCode() : null, bytes, pos);
        putNumber(p != null ? (long) p.getIntBase() : null, bytes, pos + 1, len - 1);
    }

    public static Price getPrice(byte[] bytes, int pos, int len) {
        Character code = getCharacter(bytes, pos);
        return code != null ? Price.valueOf(code, getInt(bytes, pos + 1, len - 1)) : null;
    }

    public static double getDoublePrice(byte[] bytes, int pos, int len) {
        Character code = getCharacter(bytes, pos);
        return Price.doubleValueOf(code != null ? code : ' ', getInt(bytes, pos + 1, len - 1));
    }

    /**
     * A decimal takes its plain digits, right-aligned in 10 characters.
     */
    public static void putDecimal(QMDecimal d, byte[] bytes, int pos) {
        putDecimal(d, bytes, pos, 10);
    }

    public static QMDecimal getDecimal(byte[] bytes, int pos) {
        String s = getNumber(bytes, pos, 10);
        return s != null ? new QMDecimal(s) : null;
    }

    /**
     * A long decimal takes its plain digits, right-aligned in 15 characters.
     */
    public static void putLongDecimal(QMLongDecimal d, byte[] bytes, int pos) {
        putDecimal(d, bytes, pos, 15);
    }

    public static QMLongDecimal getLongDecimal(byte[] bytes, int pos) {
        String s = getNumber(bytes, pos, 15);
        return s != null ? new QMLongDecimal(s) : null;
    }

    private static void putDecimal(AbstractQMDecimal d, byte[] bytes, int pos, int len) {
        byte[] digits = d != null ? d.toBytes() : new byte[0];
        putString((byte[]) null, bytes, pos, len - digits.length);
        putString(digits, bytes, pos + len - digits.length, digits.length);
    }

    /* text timestamps */

    /**
     * Writes the time of day as HHMMSSmmm, blank for null or Long.MIN_VALUE.
     */
    public static void putHHMMSSmmmTimestamp(Long timestamp, byte[] bytes, int pos) {
        if (timestamp == null || timestamp == Long.MIN_VALUE) {
            putString((byte[]) null, bytes, pos, 9);
            return;
        }
        long ms = Math.floorMod(timestamp, MILLIS_PER_DAY);
        putNumber(ms / 3600000 * 10000000 + ms / 60000 % 60 * 100000 + ms / 1000 % 60 * 1000 + ms % 1000, bytes, pos, 9);
    }

    /**
     * @return the time of day in milliseconds, or null when the field is blank.
     */
    public static Long getLongHHMMSSmmmTimestamp(byte[] bytes, int pos) {
        String s = getNumber(bytes, pos, 9);
        if (s == null) return null;
        long t = Long.parseLong(s);
        return t / 10000000 * 3600000 + t / 100000 % 100 * 60000 + t / 1000 % 100 * 1000 + t % 1000;
    }

    public static long getNonNullableLongHHMMSSmmmTimestamp(byte[] bytes, int pos) {
        Long l = getLongHHMMSSmmmTimestamp(bytes, pos);
        return l != null ? l : Long.MIN_VALUE;
    }

    /**
     * @return the time of day plus date, or date alone when the time is blank.
     */
    public static long addNonNullableHHMMSSmmmTimestamp(byte[] bytes, int pos, Long date) {
        Long time = getLongHHMMSSmmmTimestamp(bytes, pos);
        if (time == null) return date != null ? date : Long.MIN_VALUE;
        return time + (date != null ? date : 0);
    }

    /**
     * Writes the date as yyyyMMdd, blank for null or Long.MIN_VALUE.
     */
    public static void putyyyyMMddDate(Long timestamp, byte[] bytes, int pos) {
        if (timestamp == null || timestamp == Long.MIN_VALUE) {
            putString((byte[]) null, bytes, pos, 8);
            return;
        }
        LocalDate date = LocalDate.ofEpochDay(Math.floorDiv(timestamp, MILLIS_PER_DAY));
        putNumber((long) date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth(), bytes, pos, 8);
    }

    public static void putyyyyMMddDate(Date timestamp, byte[] bytes, int pos) {
        putyyyyMMddDate(timestamp != null ? timestamp.getTime() : null, bytes, pos);
    }

    private static Long getLongyyyyMMddDate(byte[] bytes, int pos) {
        String s = getNumber(bytes, pos, 8);
        if (s == null) return null;
        int d = Integer.parseInt(s);
        return LocalDate.of(d / 10000, d / 100 % 100, d % 100).toEpochDay() * MILLIS_PER_DAY;
    }

    public static Date getyyyyMMddDate(byte[] bytes, int pos) {
        Long l = getLongyyyyMMddDate(bytes, pos);
        return l != null ? new Date(l) : null;
    }

    /**
     * @return the start of the date plus time, or time alone when the date is blank.
     */
    public static Long addyyyyMMddDate(byte[] bytes, int pos, Long time) {
        Long date = getLongyyyyMMddDate(bytes, pos);
        if (date == null) return time;
        return date + (time != null ? time : 0);
    }

    public static long addNonNullableyyyyMMddDate(byte[] bytes, int pos, Long time) {
        Long l = addyyyyMMddDate(bytes, pos, time);
        return l != null ? l : Long.MIN_VALUE;
    }

    /**
     * Writes the date and time as yyyyMMddHHMMSSmmm, blank for null or Long.MIN_VALUE.
     */
    public static void putyyyyMMddHHMMSSmmmTimestamp(Long timestamp, byte[] bytes, int pos) {
        putyyyyMMddDate(timestamp, bytes, pos);
        putHHMMSSmmmTimestamp(timestamp, bytes, pos + 8);
    }

    public static Long getLongyyyyMMddHHMMSSmmmTimestamp(byte[] bytes, int pos) {
        return addyyyyMMddDate(bytes, pos, getLongHHMMSSmmmTimestamp(bytes, pos + 8));
    }
}
