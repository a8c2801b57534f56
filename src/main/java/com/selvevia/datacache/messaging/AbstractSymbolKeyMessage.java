package com.selvevia.datacache.messaging;

import java.nio.ByteBuffer;

/**
 * This class provides an abstract implementation for messages that will be
 * uniquely identified by a symbol name.
 */
public abstract class AbstractSymbolKeyMessage extends AbstractSymbolLocateMessage {

    /**
     * The symbol bytes are parsed lazily. symbolState combines FieldState bits that record whether
     * the parsed field, the byte buffer or the byte array holds the current symbol.
     */
    private byte[] symbol;
    private int symbolState;

    /**
     * In the ascii byte array the symbol starts 5 bytes past offset.
     */
    protected static final int SYMBOL_OFFSET = 5;

    // how long is the symbol in the ascii representation and byte buffer
    public static final short STR_LENGTH = 17;

    /**
     * In the byte buffer the symbol starts at index 1.
     */
    protected static final int SYMBOL_BBOFFSET = 1;
    public static final int BB_LENGTH = 13;

    @SuppressWarnings({"NonSerializableFieldInSerializableClass", "TransientFieldInNonSerializableClass"})
    private transient String symbolString;

    /**
     * Conflation groups messages by concrete class and symbol.
     */
    public ConflationKey getConflationKey() {
        return new ConflationKey(this.getClass(), getSymbol());
    }

    public boolean equals(final Object o) {
        // Comparing symbols may trigger lazy parsing on either message.
        return super.equals(o) && o instanceof AbstractSymbolKeyMessage && getSymbol().equals(((AbstractSymbolKeyMessage) o).getSymbol());
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + getSymbol().hashCode();
        return result;
    }

    /**
     * Construct a message for inserting into a byte buffer.
     *
     * @param msgType              The type of message
     * @param msgName              Name of message
     * @param bbLength             Length of the byte buffer in bytes
     * @param strLength            Length of the message represented in string format
     * @param longMsgLengthAdjustment Length adjustment for long symbols
     */
    protected AbstractSymbolKeyMessage(final int msgType, final byte[] msgName, final int bbLength, final short strLength, final int longMsgLengthAdjustment) {
        // Every constructor adds the symbol's own adjustment before passing it up.
        super(msgType, msgName, bbLength, strLength, longMsgLengthAdjustment + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    }

    /**
     * Create a message from a byte buffer
     *
     * @param msgType              The type of message
     * @param msgName              Name of message
     * @param bbLength             Length of the byte buffer default as slice or duplicate
     * @param strLength            Length of the message to be represented in string format
     * @param buffy                The sequence of bytes that constitutes the message, cannot be null.
     * @param longMsgLengthAdjustment Length adjustment for long symbols
     */
    protected AbstractSymbolKeyMessage(final int msgType, final byte[] msgName, final int bbLength, final short strLength, final ByteBuffer buffy, final int longMsgLengthAdjustment) {
        // This overload always passes copy as true.
        super(msgType, msgName, bbLength, strLength, buffy, true, longMsgLengthAdjustment + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    }

    /**
     * Create a message from a byte array
     *
     * @param msgType              The type of message
     * @param msgName              Name of message
     * @param bbLength             Length of the byte buffer in bytes
     * @param strLength            Length of the message represented in string format
     * @param bytes                The sequence of bytes that constitutes the message, cannot be null
     * @param offset               The index in the sequence of bytes buffer at which the message starts
     * @param copy                 If false the fields of this format will use portions of the byte array this prevents copying that portion of the array but will keep a strong
     *                             reference to the byte array, preventing GC of the original array. This is because copied areas contain the parsed bytes. If true the any string bytes will be copied from the original bytes.
     * @param longMsgLengthAdjustment Length adjustment for long symbols
     */
    protected AbstractSymbolKeyMessage(final int msgType, final byte[] msgName, final int bbLength, final short strLength, final byte[] bytes, final int offset, final boolean copy, final int longMsgLengthAdjustment) {
        super(msgType, msgName, bbLength, strLength, bytes, offset, copy, longMsgLengthAdjustment + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    }

    /**
     * Create a message from a byte buffer
     *
     * @param msgType              The type of message
     * @param msgName              Name of message
     * @param bbLength             Length of the byte buffer in bytes
     * @param strLength            Length of the message represented in string format
     * @param buffy                The sequence of bytes that constitutes the message, cannot be null
     * @param copy                 If false the fields of this format will use portions of the buffer, this prevents copying, but will require that if the underlying bytes were in
     *                             another ByteBuffer it is not garbage collected.  If true the byte buffer will only copy what is necessary.
     * @param longMsgLengthAdjustment Length adjustment for long symbols
     */
    protected AbstractSymbolKeyMessage(final int msgType, final byte[] msgName, final int bbLength, final short strLength, final ByteBuffer buffy, final boolean copy, final int longMsgLengthAdjustment) {
        super(msgType, msgName, bbLength, strLength, buffy, copy, longMsgLengthAdjustment + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    }

    /**
     * Create a message to be written to a bytes buffer with a symbol.
     *
     * @param msgType              The type of message
     * @param msgName              Name of message
     * @param bbLength             Length of the byte buffer in bytes
     * @param strLength            Length of the message represented in string format
     * @param symbol               The symbol for the message
     * @param longMsgLengthAdjustment Length adjustment for long symbols
     */
    protected AbstractSymbolKeyMessage(final int msgType, final byte[] msgName, final int bbLength, final short strLength, final String symbol, final int longMsgLengthAdjustment) {
        // A null String becomes a null byte array. String.getBytes uses the platform default
        // charset.
        this(msgType, msgName, bbLength, strLength, symbol != null ? symbol.getBytes() : null, longMsgLengthAdjustment);
    }

    /**
     * Create a message to be written to a bytes buffer with a symbol.
     *
     * @param msgType              The type of message
     * @param msgName              Name of message
     * @param bbLength             Length of the byte buffer in bytes
     * @param strLength            Length of the message represented in string format
     * @param symbol               The symbol for the message
     * @param longMsgLengthAdjustment Length adjustment for long symbols
     */
    protected AbstractSymbolKeyMessage(final int msgType, final byte[] msgName, final int bbLength, final short strLength, final byte[] symbol, final int longMsgLengthAdjustment) {
        super(msgType, msgName, bbLength, strLength, longMsgLengthAdjustment + LONG_SYMBOL_LENGTH_ADJUSTMENT);
        this.symbol = symbol;
        symbolState = FieldState.FIELD_VALID;
        checkLongFormat(symbol, BB_LENGTH - 1);
    }

    /**
     * The symbol that identifies this message.
     *
     * @return The symbol that identifies the quote (all uppercase)
     */
    public String getSymbol() {
        // The cached String is cleared by setSymbol(byte[]) and by resetTransientFields.
        if (symbolString == null) {
            symbolString = toString(getSymbolBytes());
        }
        return symbolString;
    }

    public byte[] getSymbolBytes() {
        // Parsing runs only until FIELD_VALID is set. The byte buffer takes precedence over the
        // byte array. Both widths come to 12 plus the adjustment, e.g. 13 - 1 + 0 and 17 - 5 + 0.
        if ((symbolState & FieldState.FIELD_VALID) == 0) {
            if ((symbolState & FieldState.BB_VALID) > 0 || isBBSet()) {
                symbol = getStringBytes(bb, SYMBOL_BBOFFSET, BB_LENGTH - 1 + longSymbolLengthAdjustment);
            } else if ((symbolState & FieldState.CHAR_VALID) > 0 || bytesSet) {
                symbol = getStringBytes(bytes, SYMBOL_OFFSET + offset, STR_LENGTH - 5 + longSymbolLengthAdjustment);
            }
            // FIELD_VALID is set even when neither source is available. The symbol then stays as
            // it was, possibly null.
            symbolState |= FieldState.FIELD_VALID;
        }
        return symbol;
    }

    /**
     * Set the symbol in this message.
     *
     * @param symbol The symbol identifying the quote (all uppercase)
     */
    public void setSymbol(final String symbol) {
        // The String is cached after the byte call, because setSymbol(byte[]) clears symbolString.
        setSymbol(GenericDataMessage.getBytesFast(symbol));
        symbolString = symbol;
    }

    public void setSymbol(final byte[] symbol) {
        //todo eventually add a check to make sure that the symbol is all uppercase

        checkFormat(getSymbolBytes(),symbol,BB_LENGTH - 1);

        symbolString = null;
        this.symbol = symbol;
        // The state resets to FIELD_VALID alone, and the buffer and array bits are added back only
        // when those are written here. A null target stays invalid until writeBB or writeBytes
        // fills it.
        symbolState = FieldState.FIELD_VALID;
        if (bb != null) {
            putString(symbol, bb, SYMBOL_BBOFFSET, BB_LENGTH - 1 + longSymbolLengthAdjustment);
            symbolState |= FieldState.BB_VALID;
        }
        if (bytes != null) {
            putString(symbol, bytes, SYMBOL_OFFSET + offset, STR_LENGTH - 5 + longSymbolLengthAdjustment);
            symbolState |= FieldState.CHAR_VALID;
        }
    }

    /**
     * Write the symbol to the byte buffer
     */
    protected void writeBB() {
        super.writeBB();
        // The symbol is written only when the buffer does not already hold it.
        if ((symbolState & FieldState.BB_VALID) == 0) {
            putString(getSymbolBytes(), bb, SYMBOL_BBOFFSET, BB_LENGTH - 1 + longSymbolLengthAdjustment);
            symbolState |= FieldState.BB_VALID;
        }
    }

    /**
     * Write the symbol to the byte array
     */
    protected void writeBytes() {
        super.writeBytes();
        // The symbol is written only when the byte array does not already hold it.
        if ((symbolState & FieldState.CHAR_VALID) == 0) {
            putString(getSymbolBytes(), bytes, SYMBOL_OFFSET + offset, STR_LENGTH - 5 + longSymbolLengthAdjustment);
            symbolState |= FieldState.CHAR_VALID;
        }
    }

    public String toString() {
        return super.toString() + ", " + getSymbol();
    }

    protected void setAllStates(final byte state) {
        super.setAllStates(state);
        // The byte state is stored as an int. All symbol flags are replaced at once.
        symbolState = state;
    }

    protected void resetTransientFields() {
        super.resetTransientFields();
        symbolString = null;
    }

    protected void copyTransients(final GenericDataMessage copy) {
        // copy must be an AbstractSymbolKeyMessage, or the cast below throws ClassCastException.
        super.copyTransients(copy);
        ((AbstractSymbolKeyMessage) copy).symbolString = symbolString;
    }
}
