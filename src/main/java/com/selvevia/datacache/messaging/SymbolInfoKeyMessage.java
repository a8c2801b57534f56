/*
 * Holds the key fields of a symbol-keyed message (exchange code, currency, timestamp, instrument
 * type and symbol) and keeps them in step across three forms: decoded Java fields, a binary
 * ByteBuffer layout in bb, and a fixed-width text layout in bytes. Each field has a state int in
 * which bit 4 means the decoded value is current, bit 1 means bb holds it and bit 2 means bytes
 * holds it. Getters decode lazily from whichever form is set. Setters update every form that
 * exists, and writeBB/writeBytes fill in only the fields the target form lacks. The symbol drives
 * equality, hashing and the conflation key.
 */
package com.selvevia.datacache.messaging;

import com.selvevia.datacache.data.InstrumentType;

import java.nio.ByteBuffer;
import java.util.Date;

public abstract class SymbolInfoKeyMessage extends AbstractSymbolLocateMessage {
    /**
     * Decoded field values; each one is valid only while bit 4 of its matching state field is set.
     */
    private byte[] excode;
    private byte[] currency;

    protected long timestamp = Long.MIN_VALUE;
    private InstrumentType instrumentType;
    private byte[] symbol;

    /**
     * Per-field bit sets: 4 means the decoded value is current, 1 means it is written to bb, and 2
     * means it is written to bytes.
     */
    private int excodeState;
    private int currencyState;
    protected int timestampState;
    private int typeState;
    private int symbolState;

    /**
     * Text layout: excode takes 5 chars at 5, currency 3 at 10, the HHMMSSmmm timestamp 9 at 13
     * (ending at 22), the type 2 at 22 and the symbol 12 at 24, which gives 24 + 12 = 36 =
     * STR_LENGTH.
     */
    protected static final int EXCODE_OFFSET = 5;
    private static final int CURRENCY_OFFSET = 10;
    public static final short TIMESTAMP_OFFSET = 13;
    private static final int INSTRUMENTTYPE_OFFSET = 22;
    private static final int INSTRUMENTTYPE_LEN = 2;
    private static final int SYMBOL_OFFSET = 24;
    public static final short STR_LENGTH = 36;

    /**
     * Binary layout: excode 5 bytes at 1, currency 3 at 6, the long timestamp 8 at 9, and the
     * symbol 12 at 17. The one-byte type follows at 29, so 17 + 12 = 29 and 29 + 1 = 30 =
     * BB_LENGTH. The type's position shifts by longSymbolLengthAdjustment, but these constants do
     * not.
     */
    private static final int EXCODE_BBOFFSET = 1;
    private static final int CURRENCY_BBOFFSET = 6;
    protected static final int TIMESTAMP_BBOFFSET = 9;
    public static final int SYMBOL_BBOFFSET = 17;
    private static final int INSTRUMENTTYPE_BBOFFSET = 29;
    public static final int BB_LENGTH = 30;

    /**
     * String and Date views built from the byte and long fields; setters clear them, and
     * resetTransientFields drops them.
     */
    private transient String symbolString;
    private transient String excodeString;
    private transient String currencyString;
    private transient Date timestampDate;

    /**
     * Uses the concrete subclass and the symbol, so two messages of the same class for the same
     * symbol get equal keys.
     */
    public ConflationKey getConflationKey() {
        return new ConflationKey(getClass(), getSymbol());
    }

    /**
     * Adds symbol equality on top of the superclass check; the hashCode below mixes in the same
     * symbol so equal messages hash alike.
     */
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof SymbolInfoKeyMessage && getSymbol().equals(((SymbolInfoKeyMessage) o).getSymbol());
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + getSymbol().hashCode();
        return result;
    }

    /**
     * Every constructor adds LONG_SYMBOL_LENGTH_ADJUSTMENT to the subclass's adjustment before
     * passing it up, so subclasses pass only their own part.
     */
    protected SymbolInfoKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength, int longMsgLengthAdjustment) {
        // Every constructor adds LONG_SYMBOL_LENGTH_ADJUSTMENT to the subclass's adjustment before
        // passing it up, so subclasses pass only their own part.
        super(msgType, msgName, bbLength, strLength, longMsgLengthAdjustment + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    }

    protected SymbolInfoKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength, ByteBuffer buffy, int longMsgLengthAdjustment) {
        super(msgType, msgName, bbLength, strLength, buffy, true, longMsgLengthAdjustment + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    }

    protected SymbolInfoKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength, byte[] bytes, int offset, boolean copy, int longMsgLengthAdjustment) {
        super(msgType, msgName, bbLength, strLength, bytes, offset, copy, longMsgLengthAdjustment + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    }

    protected SymbolInfoKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength, ByteBuffer buffy, boolean copy, int longMsgLengthAdjustment) {
        super(msgType, msgName, bbLength, strLength, buffy, copy, longMsgLengthAdjustment + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    }

    protected SymbolInfoKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength, String excode, String currencyID, Date timestamp, InstrumentType instrumentType, String symbol, int longMsgLengthAdjustment) {
        this(msgType, msgName, bbLength, strLength, getBytesFast(excode), getBytesFast(currencyID), timestamp != null ? timestamp.getTime() : null, instrumentType, getBytesFast(symbol), longMsgLengthAdjustment);
    }

    /**
     * Builds a message from values alone, before any buffer is attached. Setting every state to 4
     * marks each decoded field current and neither bb nor bytes written, so a later writeBB or
     * writeBytes serialises all of them.
     */
    protected SymbolInfoKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength, byte[] excode, byte[] currencyID, Long timestamp, InstrumentType instrumentType, byte[] symbol, int longMsgLengthAdjustment) {
        super(msgType, msgName, bbLength, strLength, longMsgLengthAdjustment + LONG_SYMBOL_LENGTH_ADJUSTMENT);
        this.symbol = symbol;
        currency = currencyID;
        this.excode = excode;
        // Both a null and Long.MIN_VALUE mean "no timestamp", and each is replaced by the current
        // time.
        this.timestamp = timestamp != null ? (timestamp != Long.MIN_VALUE ? timestamp : System.currentTimeMillis()) : System.currentTimeMillis();
        this.instrumentType = instrumentType;
        checkLongFormat(symbol, 12);
        setAllStates((byte) 4);
    }

    /**
     * A null Date becomes the current time. Each setter writes into whichever of bb and bytes
     * already exists.
     */
    protected void setFields(String excode, String currencyID, Date timestamp, InstrumentType instrumentType, String symbol) {
        setSymbol(symbol);
        setCurrencyID(currencyID);
        setExcode(excode);
        setTimestamp(timestamp == null ? new Date(System.currentTimeMillis()) : timestamp);
        setInstrumentType(instrumentType);
    }

    /**
     * Long.MIN_VALUE is the "unset" value here and is replaced by the current time.
     */
    public void setFields(byte[] excode, byte[] currencyID, long timestamp, InstrumentType instrumentType, byte[] symbol) {
        setSymbol(symbol);
        setCurrencyID(currencyID);
        setExcode(excode);
        setTimestamp(timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
        setInstrumentType(instrumentType);
    }

    public String getCurrencyID() {
        if (currencyString == null) currencyString = toString(getCurrencyIDBytes());
        return currencyString;
    }

    public byte[] getCurrencyIDBytes() {
        // Runs only while the cached value is stale. It prefers bb when bb holds the field or is
        // set as a whole, and otherwise reads bytes. If neither form is set it still sets bit 4
        // and returns whatever is in the field.
        if ((currencyState & 4) == 0) {
            if ((currencyState & 1) > 0 || isBBSet()) {
                currency = getStringBytes(bb, CURRENCY_BBOFFSET, 3);
            } else if ((currencyState & 2) > 0 || bytesSet) {
                currency = getStringBytes(bytes, offset + CURRENCY_OFFSET, 3);
            }
            currencyState |= 4;
        }
        return currency;
    }

    public void setCurrencyID(String currencyID) {
        // The byte setter clears currencyString, so the string is cached only after that call
        // returns; swapping these lines would leave the cache null.
        setCurrencyID(getBytesFast(currencyID));
        currencyString = currencyID;
    }

    public void setCurrencyID(byte[] currencyID) {
        currencyString = null;
        currency = currencyID;
        // Assigning 4 (not OR-ing) drops the old bits 1 and 2, because a buffer that is not
        // rewritten below no longer holds the new value.
        currencyState = 4;
        if (bb != null) {
            putString(currencyID, bb, CURRENCY_BBOFFSET, 3);
            currencyState |= 1;
        }
        if (bytes != null) {
            putString(currencyID, bytes, offset + CURRENCY_OFFSET, 3);
            currencyState |= 2;
        }
    }

    public String getExcode() {
        if (excodeString == null) excodeString = toString(getExcodeBytes());
        return excodeString;
    }

    public byte[] getExcodeBytes() {
        if ((excodeState & 4) == 0) {
            if ((excodeState & 1) > 0 || isBBSet()) {
                excode = getStringBytes(bb, EXCODE_BBOFFSET, 5);
            } else if ((excodeState & 2) > 0 || bytesSet) {
                excode = getStringBytes(bytes, offset + EXCODE_OFFSET, 5);
            }
            excodeState |= 4;
        }
        return excode;
    }

    public void setExcode(String excode) {
        setExcode(getBytesFast(excode));
        excodeString = excode;
    }

    public void setExcode(byte[] excode) {
        excodeString = null;
        this.excode = excode;
        excodeState = 4;
        if (bb != null) {
            putString(excode, bb, EXCODE_BBOFFSET, 5);
            excodeState |= 1;
        }
        if (bytes != null) {
            putString(excode, bytes, offset + EXCODE_OFFSET, 5);
            excodeState |= 2;
        }
    }

    public Date getTimestamp() {
        // Builds and caches a Date on first use. A timestamp of Long.MIN_VALUE yields null rather
        // than a Date for that extreme instant.
        return timestampDate == null && getLongTimestamp() != Long.MIN_VALUE ? timestampDate = new Date(timestamp) : timestampDate;
    }

    public long getLongTimestamp() {
        if ((timestampState & 4) == 0) {
            if ((timestampState & 1) > 0 || isBBSet()) {
                timestamp = getNonNullableLong(bb, TIMESTAMP_BBOFFSET);
            } else if ((timestampState & 2) > 0 || bytesSet) {
                // The text form holds only HHMMSSmmm, so decoding goes through a different helper
                // than the 8-byte long in bb.
                timestamp = getNonNullableLongHHMMSSmmmTimestamp(bytes, offset + TIMESTAMP_OFFSET);
            }
            timestampState |= 4;
        }
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        // A null Date is stored as Long.MIN_VALUE, which getTimestamp then turns back into null.
        setTimestamp(timestamp != null ? timestamp.getTime() : Long.MIN_VALUE);
        timestampDate = timestamp;
    }

    public void setTimestamp(long timestamp) {
        timestampDate = null;
        this.timestamp = timestamp;
        timestampState = 4;
        if (bb != null) {
            putLong(timestamp, bb, TIMESTAMP_BBOFFSET);
            timestampState |= 1;
        }
        if (bytes != null) {
            putHHMMSSmmmTimestamp(timestamp, bytes, offset + TIMESTAMP_OFFSET);
            timestampState |= 2;
        }
    }

    public String getSymbol() {
        if (symbolString == null) symbolString = toString(getSymbolBytes());
        return symbolString;
    }

    public byte[] getSymbolBytes() {
        if ((symbolState & 4) == 0) {
            if ((symbolState & 1) > 0 || isBBSet()) {
                // The symbol width is 12 plus longSymbolLengthAdjustment, so long-symbol
                // subclasses read and write a wider slot.
                symbol = getStringBytes(bb, SYMBOL_BBOFFSET, 12 + longSymbolLengthAdjustment);
            } else if ((symbolState & 2) > 0 || bytesSet) {
                symbol = getStringBytes(bytes, offset + SYMBOL_OFFSET, 12 + longSymbolLengthAdjustment);
            }
            symbolState |= 4;
        }
        return symbol;
    }

    public void setSymbol(String symbol) {
        setSymbol(getBytesFast(symbol));
        symbolString = symbol;
    }

    public void setSymbol(byte[] symbol) {
        // The current symbol is loaded through the getter before it is overwritten and is passed
        // to checkFormat along with the new bytes.
        checkFormat(getSymbolBytes(), symbol, 12);
        symbolString = null;
        this.symbol = symbol;
        symbolState = 4;
        if (bb != null) {
            putString(symbol, bb, SYMBOL_BBOFFSET, 12 + longSymbolLengthAdjustment);
            symbolState |= 1;
        }
        if (bytes != null) {
            putString(symbol, bytes, offset + SYMBOL_OFFSET, 12 + longSymbolLengthAdjustment);
            symbolState |= 2;
        }
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
        typeState = 4;
        if (bb != null) {
            // In bb the type byte sits after the symbol, so its offset moves with
            // longSymbolLengthAdjustment; in bytes it sits before the symbol at a fixed offset.
            // Positioning bb here also moves the buffer's position.
            bb.position(INSTRUMENTTYPE_BBOFFSET + longSymbolLengthAdjustment);
            // A null type is written as 0, and getInstrumentType maps 0 back to null.
            bb.put(getInstrumentType() != null ? ((byte) getInstrumentType().intValue()) : 0);
            typeState |= 1;
        }
        if (bytes != null) {
            putInt(getInstrumentType() != null ? getInstrumentType().intValue() : 0, bytes, offset + INSTRUMENTTYPE_OFFSET, INSTRUMENTTYPE_LEN);
            typeState |= 2;
        }
    }

    public InstrumentType getInstrumentType() {
        if ((typeState & 4) == 0) {
            if ((typeState & 1) > 0 || isBBSet()) {
                byte typeByte = bb.get(INSTRUMENTTYPE_BBOFFSET + longSymbolLengthAdjustment);
                instrumentType = typeByte != 0 ? InstrumentType.valueOf(typeByte) : null;
            } else if ((typeState & 2) > 0 || bytesSet) {
                int typeValue = getInt(bytes, offset + INSTRUMENTTYPE_OFFSET, INSTRUMENTTYPE_LEN);
                instrumentType = typeValue != 0 ? InstrumentType.valueOf(typeValue) : null;
            }
            typeState |= 4;
        }
        return instrumentType;
    }

    /**
     * Writes into bb only the fields whose bit 1 is unset, decoding each through its getter first,
     * so fields already in bb are not rewritten.
     */
    protected void writeBB() {
        super.writeBB();

        if ((currencyState & 1) == 0) {
            putString(getCurrencyIDBytes(), bb, CURRENCY_BBOFFSET, 3);
            currencyState |= 1;
        }

        if ((excodeState & 1) == 0) {
            putString(getExcodeBytes(), bb, EXCODE_BBOFFSET, 5);
            excodeState |= 1;
        }

        if ((timestampState & 1) == 0) {
            putLong(getLongTimestamp(), bb, TIMESTAMP_BBOFFSET);
            timestampState |= 1;
        }

        if ((symbolState & 1) == 0) {
            putString(getSymbolBytes(), bb, SYMBOL_BBOFFSET, 12 + longSymbolLengthAdjustment);
            symbolState |= 1;
        }

        if ((typeState & 1) == 0) {
            InstrumentType it = getInstrumentType();
            bb.position(INSTRUMENTTYPE_BBOFFSET + longSymbolLengthAdjustment);
            bb.put(it != null ? ((byte) it.intValue()) : 0);
            typeState |= 1;
        }
    }

    /**
     * The text-form counterpart of writeBB, guarded by bit 2. It writes the timestamp as HHMMSSmmm
     * and the type as a 2-character int.
     */
    protected void writeBytes() {
        super.writeBytes();

        if ((currencyState & 2) == 0) {
            putString(getCurrencyIDBytes(), bytes, offset + CURRENCY_OFFSET, 3);
            currencyState |= 2;
        }

        if ((excodeState & 2) == 0) {
            putString(getExcodeBytes(), bytes, offset + EXCODE_OFFSET, 5);
            excodeState |= 2;
        }

        if ((timestampState & 2) == 0) {
            putHHMMSSmmmTimestamp(getLongTimestamp(), bytes, offset + TIMESTAMP_OFFSET);
            timestampState |= 2;
        }

        if ((typeState & 2) == 0) {
            InstrumentType it = getInstrumentType();
            putInt(it != null ? it.intValue() : 0, bytes, offset + INSTRUMENTTYPE_OFFSET, INSTRUMENTTYPE_LEN);
            typeState |= 2;
        }

        if ((symbolState & 2) == 0) {
            putString(getSymbolBytes(), bytes, offset + SYMBOL_OFFSET, 12 + longSymbolLengthAdjustment);
            symbolState |= 2;
        }
    }

    /**
     * Calls every getter, so printing can decode lazily and set bit 4 on fields that were still
     * stale.
     */
    public String toString() {
        return super.toString() +
                ", " + getExcode() + ", " + getCurrencyID() + ", " + getFormattedTimestamp(getLongTimestamp()) + ", " + getInstrumentType() + ", " + getSymbol();
    }

    /**
     * Callers pass 4 when only decoded values exist. Other values reuse the same bit meanings for
     * bb and bytes.
     */
    protected void setAllStates(byte state) {
        super.setAllStates(state);
        timestampState = state;
        currencyState = state;
        excodeState = state;
        typeState = state;
        symbolState = state;
    }

    protected void resetTransientFields() {
        super.resetTransientFields();
        symbolString = null;
        excodeString = null;
        currencyString = null;
        timestampDate = null;
    }

    /**
     * Passes the cached String and Date views to the copy. The cast means the copy must be a
     * SymbolInfoKeyMessage.
     */
    protected void copyTransients(GenericDataMessage copy) {
        super.copyTransients(copy);
        SymbolInfoKeyMessage skm = (SymbolInfoKeyMessage) copy;
        skm.symbolString = symbolString;
        skm.excodeString = excodeString;
        skm.timestampDate = timestampDate;
        skm.currencyString = currencyString;
    }
}
