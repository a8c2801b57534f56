package com.selvevia.datacache.messaging;

import java.nio.ByteBuffer;

/**
 * Abstract implementation for quote messages that have a short symbol lookup code.
 */
public abstract class AbstractSymbolLocateMessage extends GenericDataMessage {

    /**
     * The locate code is transient. It is not written by writeBB or writeBytes, it is 0 after
     * resetTransientFields, and it is carried over only by copyTransients.
     */
    @SuppressWarnings({"TransientFieldInNonSerializableClass"})
    private transient int locateCode;

    /**
     * Construct a message for inserting into a byte buffer.
     *
     * @param msgType The type of message
     * @param msgName     Name of message
     * @param bbLength     Length of the byte buffer in bytes
     * @param strLength    Length of the message represented in string format
     * @param longMsgLengthAdjustment Length adjustment for long symbols
     */
    protected AbstractSymbolLocateMessage(final int msgType, final byte[] msgName, final int bbLength, final short strLength, final int longMsgLengthAdjustment) {
        super(msgType, msgName, bbLength, strLength, longMsgLengthAdjustment);
    }

    /**
     * Create a message from a byte buffer
     *
     * @param msgType The type of message
     * @param msgName  Name of message
     * @param bbLength     Length of the byte buffer default as slice or duplicate
     * @param strLength    Length of the message to be represented in string format
     * @param buffy        The sequence of bytes that constitutes the message, cannot be null.
     * @param longMsgLengthAdjustment Length adjustment for long symbols
     */
    protected AbstractSymbolLocateMessage(final int msgType, final byte[] msgName, final int bbLength, final short strLength, final ByteBuffer buffy, final int longMsgLengthAdjustment) {
        // This overload always passes copy as true.
        super(msgType, msgName, bbLength, strLength, buffy, true, longMsgLengthAdjustment);
    }

    /**
     * Create a message from a byte buffer
     *
     * @param msgType The type of message
     * @param msgName      Name of message
     * @param bbLength     Length of the byte buffer default as slice or duplicate
     * @param strLength    Length of the message represented in string format
     * @param buffy        The sequence of bytes that constitutes the message, cannot be null.
     * @param copy         If false the fields of this format will use portions of the buffer, this prevents copying, but will require that if the underlying bytes were in
     *                     another ByteBuffer it is not garbage collected.  If true the byte buffer will only copy what is necessary.
     * @param longMsgLengthAdjustment Length adjustment for long symbols
     */
    protected AbstractSymbolLocateMessage(final int msgType, final byte[] msgName, final int bbLength, final short strLength, final ByteBuffer buffy, final boolean copy, final int longMsgLengthAdjustment) {
        super(msgType, msgName, bbLength, strLength, buffy, copy, longMsgLengthAdjustment);
    }

    /**
     * Create a message from a byte array
     *
     * @param msgType The type of message
     * @param msgName  Name of message
     * @param bbLength     Length of the byte buffer in bytes
     * @param strLength    Length of the message represented in string format
     * @param bytes        The sequence of bytes that constitutes the message, cannot be null
     * @param offset       The index in the sequence of bytes buffer at which the message starts
     * @param copy         If false the fields of this format will use portions of the byte array this prevents copying that portion of the array but will keep a strong
     *                     reference to the byte array, preventing GC of the original array. This is because copied areas contain the parsed bytes. If true the any string bytes will be copied from the original bytes.
     * @param longMsgLengthAdjustment Length adjustment for long symbols
     */
    protected AbstractSymbolLocateMessage(final int msgType, final byte[] msgName, final int bbLength, final short strLength, final byte[] bytes, final int offset, final boolean copy, final int longMsgLengthAdjustment) {
        super(msgType, msgName, bbLength, strLength, bytes, offset, copy, longMsgLengthAdjustment);
    }

    /**
     * The short locate code associated with the symbol.<br>
     * Only valid for messages that come directly off the socket.
     *
     * @return The short locate code associated with symbol.
     */
    public int getLocateCode() {
        // Returns 0 unless set since construction or the last reset.
        return locateCode;
    }

    /**
     * Set the short locate code associated with the symbol.<br>
     * Only valid for messages that come directly off the socket.
     *
     * @param locateCode The short locate code associated with the symbol
     */
    public void setLocateCode(final int locateCode) {
        this.locateCode = locateCode;
    }

    /**
     * Each subclass decides how the symbol is stored and parsed.
     */
    public abstract String getSymbol();

    protected void copyTransients(final GenericDataMessage copy) {
        // copy must be an AbstractSymbolLocateMessage, or the cast below throws
        // ClassCastException.
        super.copyTransients(copy);
        ((AbstractSymbolLocateMessage) copy).locateCode = locateCode;
    }

    protected void resetTransientFields() {
        super.resetTransientFields();
        // Cleared so that a reused message does not keep the previous locate code.
        locateCode = 0;
    }
}
