/*
 * Holds one dividend event for a symbol and converts it to and from a fixed-length QMCI binary
 * record. encode writes a type byte and then each field at a fixed offset through QmciWireformat,
 * and decode reads the same offsets back into a new instance. getBytes encodes once on first use
 * and keeps the result in a volatile field that nothing in this class clears, so setters called
 * after that do not change the bytes returned. The no-argument constructor leaves every field null
 * for the setters to fill.
 */
package com.selvevia.streamer.messages.qmci;

import com.selvevia.datacache.data.Price;

import java.nio.ByteBuffer;
import java.util.Date;

public class Dividend extends QmciMessage {
    public static final int MSG_TYPE = 115;

    private Date occuredOn;
    private Long symbolId;
    private Price amount;
    private Date declarationDate;
    private Date executionDate;
    private Date recordDate;
    private Date paymentDate;
    private String paymentType;
    private String frequency;


    private static final int OCCUREDON_OFFSET = 1;
    private static final int SYMBOLID_OFFSET = OCCUREDON_OFFSET + 8;
    /**
     * Offsets resolve to 1, 9, 24, 29, 37, 45, 53, 61 and 81; the symbol id slot spans 15 bytes
     * before the amount starts.
     */
    private static final int AMOUNT_OFFSET = SYMBOLID_OFFSET + 9 + 6;
    private static final int DECLARATIONDATE_OFFSET = AMOUNT_OFFSET + 5;
    private static final int EXECUTIONDATE_OFFSET  = DECLARATIONDATE_OFFSET + 8;
    private static final int RECORDDATE_OFFSET = EXECUTIONDATE_OFFSET + 8;
    private static final int PAYMENTDATE_OFFSET = RECORDDATE_OFFSET + 8;
    private static final int PAYMENTTYPE_OFFSET = PAYMENTDATE_OFFSET + 8;
    /**
     * Each string is read and written with a length of 10 inside a 20-byte slot, so payment type
     * starts at 61 and frequency at 81.
     */
    private static final int FREQUENCY_OFFSET = PAYMENTTYPE_OFFSET + 10 + 10;

    /**
     * 81 plus 20 gives a 101-byte record.
     */
    private static final int LENGTH_BYTES = FREQUENCY_OFFSET + 10 + 10;

    /**
     * Filled lazily by getBytes; being volatile, a thread that sees it non-null also sees the
     * finished buffer contents.
     */
    private volatile ByteBuffer bb;


    public Dividend(Date occuredOn,
                    Long symbolId,
                    Price amount,
                    Date declarationDate,
                    Date executionDate,
                    Date recordDate,
                    Date paymentDate,
                    String paymentType,
                    String frequency) {

        this.occuredOn = occuredOn;
        this.symbolId = symbolId;
        this.amount = amount;
        this.declarationDate = declarationDate;
        this.executionDate = executionDate;
        this.recordDate = recordDate;
        this.paymentDate = paymentDate;
        this.paymentType = paymentType;
        this.frequency = frequency;
    }

    public Dividend() {

    }

    public Date getOccuredOn() {
        return occuredOn;
    }

    public void setOccuredOn(Date occuredOn) {
        this.occuredOn = occuredOn;
    }

    public Long getSymbolId() {
        return symbolId;
    }

    public void setSymbolId(Long symbolId) {
        this.symbolId = symbolId;
    }

    public Price getAmount() {
        return amount;
    }

    public void setAmount(Price amount) {
        this.amount = amount;
    }

    public Date getDeclarationDate() {
        return declarationDate;
    }

    public void setDeclarationDate(Date declarationDate) {
        this.declarationDate = declarationDate;
    }

    public Date getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(Date executionDate) {
        this.executionDate = executionDate;
    }

    public Date getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }


    public static ByteBuffer encode(Dividend msg) {

        // The buffer is exactly LENGTH_BYTES long, and its byte order comes from QmciWireformat so
        // encode and decode agree.
        ByteBuffer bb = ByteBuffer.allocate(LENGTH_BYTES).order(QmciWireformat.BYTE_ORDER);
        // The relative put writes the type at index 0 and advances the position; the field writes
        // that follow are given explicit offsets.
        bb.put((byte) MSG_TYPE);
        QmciWireformat.putDate(bb, msg.occuredOn, OCCUREDON_OFFSET);
        QmciWireformat.putLong(bb, msg.symbolId, SYMBOLID_OFFSET);
        QmciWireformat.putPrice(bb, msg.amount, AMOUNT_OFFSET);
        QmciWireformat.putDate(bb, msg.declarationDate, DECLARATIONDATE_OFFSET);
        QmciWireformat.putDate(bb, msg.executionDate, EXECUTIONDATE_OFFSET);
        QmciWireformat.putDate(bb, msg.recordDate, RECORDDATE_OFFSET);
        QmciWireformat.putDate(bb, msg.paymentDate, PAYMENTDATE_OFFSET);
        QmciWireformat.putString(bb, msg.paymentType, PAYMENTTYPE_OFFSET, 10);
        QmciWireformat.putString(bb, msg.frequency, FREQUENCY_OFFSET, 10);


        return bb;
    }

    public static Dividend decode(ByteBuffer bb)  {
        // Reads by offset only and does not check the type byte, so the caller must already know
        // the record is a dividend; the new instance has no cached buffer, so its getBytes encodes
        // afresh.
        return new Dividend(
                QmciWireformat.getDate(bb, OCCUREDON_OFFSET),
                QmciWireformat.getLong(bb, SYMBOLID_OFFSET),
                QmciWireformat.getPrice(bb, AMOUNT_OFFSET),
                QmciWireformat.getDate(bb, DECLARATIONDATE_OFFSET),
                QmciWireformat.getDate(bb, EXECUTIONDATE_OFFSET),
                QmciWireformat.getDate(bb, RECORDDATE_OFFSET),
                QmciWireformat.getDate(bb, PAYMENTDATE_OFFSET),
                QmciWireformat.getString(bb, PAYMENTTYPE_OFFSET, 10),
                QmciWireformat.getString(bb, FREQUENCY_OFFSET, 10)
        );
    }

    @Override
    public int getMessageType() {
        return MSG_TYPE;
    }

    @Override
    public ByteBuffer getBytes() {
        if (bb == null) {
            // rewound before it is published, so another thread never sees it mid-encode
            bb = encode(this).rewind();
        }
        return bb;
    }

    @Override
    public int getBytesLength() {
        // Fixed at 101 bytes whichever fields are null.
        return LENGTH_BYTES;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Dividend: ");

        // The symbol id comes first here, ahead of occuredOn, unlike the record layout.
        sb.append(symbolId);
        sb.append(",");
        sb.append(amount);
        sb.append(",");
        sb.append(occuredOn);
        sb.append(",");
        sb.append(declarationDate);
        sb.append(",");
        sb.append(executionDate);
        sb.append(",");
        sb.append(recordDate);
        sb.append(",");
        sb.append(paymentDate);
        sb.append(",");
        sb.append(paymentType);
        sb.append(",");
        sb.append(frequency);
        return sb.toString();
    }

}
