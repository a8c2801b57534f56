/*
 * Represents a book delete message that adds a delete-type character, an ignored deprecated
 * character and a 4-byte market maker id to the order key fields handled by `OrderKeyMessage`.
 * Unlike the lazily decoded messages, `putBytes` and `putBB` decode all three slots at once, and
 * `writeBB`/`writeBytes` always re-encode them after the parent writes its part. The symbol slot
 * offsets are passed up to the parent constructors. Every local offset shifts by
 * `longOrderIdLengthAdjustment`, so fields placed after the order id move when that id is longer.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.messaging.OrderKeyMessage;

import java.nio.ByteBuffer;
import java.util.Date;

public class BookDelete
    extends OrderKeyMessage
{

    public final static byte[] MSG_NAME = "BkDel".getBytes();
    public final static int MSG_TYPE = 4;

    /**
     * In the binary layout, the delete type is at 39, the deprecated byte at 40 and the market
     * maker id at 41 to 44. The symbol runs from 45 to BB_LENGTH 57, which is 12 bytes.
     */
    private final static int DELETETYPE_BBOFFSET = 39;
    private final static int DEPRECATED_BBOFFSET = 40;
    private final static int MMID_BBOFFSET = 41;
    private final static int SYMBOL_BBOFFSET = 45;

    public static final int BB_LENGTH = 57;

    private byte[] marketMakerID;
    private BookOrder.ORDERCHANGE_TYPE bookDeleteType;

    /**
     * The text layout keeps the same order shifted by 6: 45, 46, 47 to 50, then the symbol from 51
     * to STR_LENGTH 63.
     */
    private final static int DELETETYPE_OFFSET = 45;
    private final static int DEPRECATED_OFFSET = 46;
    private final static int MMID_OFFSET = 47;
    private final static int SYMBOL_OFFSET = 51;

    public final static short STR_LENGTH = 63;


    public BookDelete() {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, 0, SYMBOL_BBOFFSET, SYMBOL_OFFSET);
    }


    public BookDelete(String excode, String currencyID, Date timestamp, InstrumentType instrumentType, String orderID,
            String marketMakerID, String symbol, BookOrder.ORDERCHANGE_TYPE deleteType)
    {
        // The strings are converted to bytes, and a null timestamp is passed on as a null Long
        // rather than as any time value.
        this(getBytesFast(excode), getBytesFast(currencyID), (timestamp != null) ? timestamp.getTime() : null,
                instrumentType, getBytesFast(orderID), getBytesFast(marketMakerID), getBytesFast(symbol), deleteType);
    }


    public BookDelete(byte[] excode, byte[] currencyID, Long timestamp, InstrumentType instrumentType, byte[] orderID,
            byte[] marketMakerID, byte[] symbol, BookOrder.ORDERCHANGE_TYPE deleteType)
    {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, excode, currencyID, timestamp, instrumentType, orderID, symbol,
                0, SYMBOL_BBOFFSET, SYMBOL_OFFSET);

        this.marketMakerID = marketMakerID;
        this.bookDeleteType = deleteType;
    }


    public BookDelete(ByteBuffer buffy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, 0, SYMBOL_BBOFFSET, SYMBOL_OFFSET);
    }


    public BookDelete(ByteBuffer buffy, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, copy, 0, SYMBOL_BBOFFSET, SYMBOL_OFFSET);
    }


    public BookDelete(byte[] bytes, int offset, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, offset, copy, 0, SYMBOL_BBOFFSET, SYMBOL_OFFSET);
    }


    public void putBytes() {
        super.putBytes();

        // The stored character is mapped back to its enum constant through `valueOf`. The
        // deprecated slot is still read at its fixed position.
        bookDeleteType = BookOrder.ORDERCHANGE_TYPE.valueOf(getCharacter(bytes, offset + DELETETYPE_OFFSET + longOrderIdLengthAdjustment));
        // deprecated field, value is ignored
        getCharacter(bytes, offset + DEPRECATED_OFFSET + longOrderIdLengthAdjustment);

        // The market maker id is always read as a fixed 4-byte field.
        marketMakerID = getStringBytes(bytes, offset + MMID_OFFSET + longOrderIdLengthAdjustment, 4);
    }


    public void putBB() {
        super.putBB();

        bookDeleteType = BookOrder.ORDERCHANGE_TYPE.valueOf(getCharacter(bb, DELETETYPE_BBOFFSET + longOrderIdLengthAdjustment));
        // deprecated field, value is ignored
        getCharacter(bb, DEPRECATED_BBOFFSET + longOrderIdLengthAdjustment);

        marketMakerID = getStringBytes(bb, MMID_BBOFFSET + longOrderIdLengthAdjustment, 4);
    }


    protected void writeBB() {
        super.writeBB();

        // `bookDeleteType` must be non-null before writing, because its code is dereferenced. The
        // deprecated slot is filled with null.
        putCharacter(bookDeleteType.code, bb, DELETETYPE_BBOFFSET + longOrderIdLengthAdjustment);
        putCharacter(null, bb, DEPRECATED_BBOFFSET + longOrderIdLengthAdjustment);
        putString(marketMakerID, bb, MMID_BBOFFSET + longOrderIdLengthAdjustment, 4);
    }


    public void writeBytes() {
        super.writeBytes();

        // This mirrors `writeBB`, but each position also includes the array's base `offset`.
        putCharacter(bookDeleteType.code, bytes, offset + DELETETYPE_OFFSET + longOrderIdLengthAdjustment);
        putCharacter(null, bytes, offset + DEPRECATED_OFFSET + longOrderIdLengthAdjustment);
        putString(marketMakerID, bytes, MMID_OFFSET + offset + longOrderIdLengthAdjustment, 4);
    }


    @Override
    public byte[] getMarketMakerIDBytes() {
        return marketMakerID;
    }


    public BookOrder.ORDERCHANGE_TYPE getBookDeleteType() {
        return bookDeleteType;
    }


    /**
     * Only the field is changed here, and the encoded forms stay as they are until they are
     * written again.
     */
    public void setBookDeleteType(BookOrder.ORDERCHANGE_TYPE bookDeleteType) {
        this.bookDeleteType = bookDeleteType;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(", ");
        sb.append(this.getBookDeleteType());
        sb.append(", ");
        sb.append(this.getMarketMakerID());
        return sb.toString();
    }

}
