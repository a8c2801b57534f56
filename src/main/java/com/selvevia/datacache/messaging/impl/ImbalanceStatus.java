/*
 * Models an imbalance status message, keyed by symbol, that can exist in three forms at once:
 * decoded Java fields, a binary ByteBuffer layout and a fixed-width text byte array. Each field
 * has its own state word whose bits record whether the current value is in the buffer (1), in the
 * text bytes (2) or in the Java field (4). Getters decode lazily, trying the buffer first and then
 * the text bytes, and cache what they find. Setters store the value, reset the bits to 4 and
 * rewrite whichever encodings exist. writeBB and writeBytes then encode only the fields whose bit
 * for that form is still clear, so a message decoded from one form can be re-encoded into the
 * other field by field.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.ImbalanceType;
import com.selvevia.datacache.data.OrderSide;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.messaging.AbstractSymbolKeyMessage;
import com.selvevia.datacache.messaging.DataMessageType;
import com.selvevia.datacache.messaging.GenericDataMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

/**
 * Imbalance status message.
 */
public class ImbalanceStatus extends AbstractSymbolKeyMessage {

    /**
     * Name bytes passed to the superclass and mixed into hashCode; being a constant, they keep
     * hashCode consistent with the symbol-only equals.
     */
    public static final byte[] MSG_NAME = "Imbal".getBytes();
    /**
     * The type code is the enum position, so reordering DataMessageType constants changes the code
     * this message carries.
     */
    public static final int MSG_TYPE = DataMessageType.IMBALANCE.ordinal();
    /**
     * The full constructor rejects null, and every encoder calls getCode() on this value, so
     * reset() uses ImbalanceType.None rather than null.
     */
    private ImbalanceType imbalanceType;

    /** The timestamp of the message. */
    private Long timestamp;
    /** The reference price of the imbalance update  */
    private Price referencePrice;
    /** The size of the imbalance. */
    private long size;

    /** The direction/side of the imbalance. */
    private OrderSide side;

    /** The (first) execution code of the imbalance. */
    private byte[] excode;

    /** The near indicative price of the imbalance. */
    private Price nearIndicativePrice;

    /** The far indicative price of the imbalance. */
    private Price farIndicativePrice;

    /** The paired volume of the imbalance. */
    private Integer pairedVolume;

    /** The market order volume of the imabalance. */
    private Integer marketOrderVolume;

    /** The market order side of the imbalance. */
    private OrderSide marketOrderSide;

    // State bits: 1 = written to bb, 2 = written to bytes, 4 = cached in field
    private int imbalanceTypeState;
    /**
     * Each field keeps its own state word, so a setter on one field never disturbs the encoding
     * bits of the others.
     */
    private int timestampState;
    private int referencePriceState;
    private int sizeState;
    private int sideState;
    private int excodeState;
    private int nearIndicativePriceState;
    private int farIndicativePriceState;
    private int pairedVolumeState;
    private int marketOrderVolumeState;
    private int marketOrderSideState;

    // Field offsets
    private static final int IMBALANCETYPE_OFFSET        = 17;
    /**
     * Text layout, each offset being the previous one plus that field's character width: type 17
     * (2 wide), timestamp 19 (17 wide, yyyyMMddHHMMSSmmm), reference price 36 (11), size 47 (15),
     * side 62 (1), excode 63 (5), near price 68 (11), far price 79 (11), paired volume 90 (10),
     * market order volume 100 (10), market order side 110 (1).
     */
    private static final int TIMESTAMP_OFFSET            = IMBALANCETYPE_OFFSET + 2;
    private static final int REFERENCEPRICE_OFFSET       = TIMESTAMP_OFFSET + 17;
    private static final int SIZE_OFFSET                 = REFERENCEPRICE_OFFSET + 11;
    private static final int SIDE_OFFSET                 = SIZE_OFFSET + 15;
    private static final int EXCODE_OFFSET               = SIDE_OFFSET + 1;
    private static final int NEARINDICATIVEPRICE_OFFSET  = EXCODE_OFFSET + 5;
    private static final int FARINDICATIVEPRICE_OFFSET   = NEARINDICATIVEPRICE_OFFSET + 11;
    private static final int PAIREDVOLUME_OFFSET         = FARINDICATIVEPRICE_OFFSET + 11;
    private static final int MARKETORDERVOLUME_OFFSET    = PAIREDVOLUME_OFFSET + 10;
    private static final int MARKETORDERSIDE_OFFSET      = MARKETORDERVOLUME_OFFSET + 10;
    /**
     * 110 + 1 = 111 characters; widening any field above shifts every later offset and this total,
     * and the reads and writes below pass the same widths explicitly.
     */
    public static final short STR_LENGTH = MARKETORDERSIDE_OFFSET + 1;

    /**
     * Binary layout chained the same way: type 13 (1 byte), timestamp 14 (8-byte long), reference
     * price 22 (5), size 27 (8), side 35 (1), excode 36 (5), near price 41 (5), far price 46 (5),
     * paired volume 51 (4), market order volume 55 (4), market order side 59 (1).
     */
    private static final int IMBALANCETYPE_BBOFFSET        = 13;
    private static final int TIMESTAMP_BBOFFSET            = IMBALANCETYPE_BBOFFSET + 1;
    private static final int REFERENCEPRICE_BBOFFSET       = TIMESTAMP_BBOFFSET + 8;
    private static final int SIZE_BBOFFSET                 = REFERENCEPRICE_BBOFFSET + 5;
    private static final int SIDE_BBOFFSET                 = SIZE_BBOFFSET + 8;
    private static final int EXCODE_BBOFFSET               = SIDE_BBOFFSET + 1;
    private static final int NEARINDICATIVEPRICE_BBOFFSET  = EXCODE_BBOFFSET + 5;
    private static final int FARINDICATIVEPRICE_BBOFFSET   = NEARINDICATIVEPRICE_BBOFFSET + 5;
    private static final int PAIREDVOLUME_BBOFFSET         = FARINDICATIVEPRICE_BBOFFSET + 5;
    private static final int MARKETORDERVOLUME_BBOFFSET    = PAIREDVOLUME_BBOFFSET + 4;
    private static final int MARKETORDERSIDE_BBOFFSET      = MARKETORDERVOLUME_BBOFFSET + 4;

    /**
     * 59 + 1 = 60 bytes. Every constructor hands this length and STR_LENGTH to the superclass, and
     * each use adds longSymbolLengthAdjustment to these offsets.
     */
    public static final int  BB_LENGTH                     = MARKETORDERSIDE_BBOFFSET + 1;

    /**
     * Date built from the timestamp on demand; setTimestamp and resetTransientFields clear it, and
     * copyTransients passes it to copies.
     */
    private transient Date timestampDate;
    /**
     * String form of excode; both setExcode overloads and resetTransientFields keep it from going
     * stale.
     */
    private transient String excodeString;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImbalanceStatus imbalanceStatusMsg = (ImbalanceStatus)o;
        return getSymbol().equals(imbalanceStatusMsg.getSymbol());
    }

    @Override
    public int hashCode() {
        // Combines the constant name hash with the symbol hash, so objects that are equal under
        // equals always share a hash.
        return Arrays.hashCode(MSG_NAME) * 31 + getSymbol().hashCode();
    }

    /**
     * Starts with no Java values; this class's state words begin at 0, so the first call to each
     * getter decodes from whichever encoding the superclass reports as set.
     */
    public ImbalanceStatus(){
        super(MSG_TYPE,MSG_NAME,BB_LENGTH,STR_LENGTH,0);
    }

    /**
     * Constructor for bytebuffer deserialization with no copy.
     *
     * @param buffy      - Bytebuffer to deserialize from.
     */
    public ImbalanceStatus(ByteBuffer buffy) {
        // State words stay 0 here, so each field is decoded from the buffer only when its getter
        // is first called.
        super(MSG_TYPE,MSG_NAME,BB_LENGTH,STR_LENGTH,buffy,0);
    }

    /**
     * Constructor for bytebuffer deserialization with optional copy.
     *
     * @param buffy      - Bytebuffer to deserialize from.
     * @param copy       - Whether make copy of the byte array?
     */
    public ImbalanceStatus(ByteBuffer buffy, boolean copy) {
        super(MSG_TYPE,MSG_NAME,BB_LENGTH,STR_LENGTH,buffy, copy,0);
    }

    /**
     * Constructor for byte array deserialization.
     *
     * @param bytes      - Byte array to deserialize from.
     * @param copy       - Whether make copy of the byte array?
     */
    public ImbalanceStatus(byte[] bytes, int offset, boolean copy) {
        super(MSG_TYPE,MSG_NAME,BB_LENGTH,STR_LENGTH,bytes, offset, copy,0);
    }

    /**
     * Constructor requiring all fields to avoid programming errors.
     *
     * @param symbol                the symbol for the underlying quote - IBM, APPL
     * @param imbalanceType         the type of imbalance
     * @param timestamp             the timestamp of the message
     * @param referencePrice        the reference price of the imbalance update
     * @param size                  the size of the imbalance
     * @param side                  the direction/side of the imbalance
     * @param excode                the (first) execution code of the imbalance
     */
    public ImbalanceStatus(String symbol, ImbalanceType imbalanceType, Long timestamp, Price referencePrice, long size, OrderSide side,  String excode) {
        // Converts symbol and excode to bytes with getBytesFast, then follows the byte-array path.
        this(getBytesFast(symbol), imbalanceType, timestamp, referencePrice, size, side, getBytesFast(excode));
    }

    /**
     * Constructor requiring all fields to avoid programming errors .
     *
     * @param symbol                the symbol for the underlying quote - IBM, APPL
     * @param imbalanceType         the type of imbalance
     * @param timestamp             the timestamp of the message
     * @param referencePrice        the reference price of the imbalance update
     * @param size                  the size of the imbalance
     * @param side                  the direction/side of the imbalance
     * @param excode                the (first) execution code of the imbalance
     */
    public ImbalanceStatus(byte[] symbol, ImbalanceType imbalanceType, Long timestamp, Price referencePrice, long size, OrderSide side,  byte[] excode) {
       // The five optional fields are null; the full constructor takes marketOrderSide before
       // marketOrderVolume, the reverse of the field order.
       this(symbol,imbalanceType,timestamp,referencePrice,size,side,excode,null,null,null,null,null);
    }

    /**
     * Constructor requiring all fields to avoid programming errors .
     *
     * @param symbol                the symbol for the underlying quote - IBM, APPL
     * @param imbalanceType         the type of imbalance
     * @param timestamp             the timestamp of the message
     * @param referencePrice        the reference price of the imbalance update
     * @param size                  the size of the imbalance
     * @param side                  the direction/side of the imbalance
     * @param excode                the (first) execution code of the imbalance
     * @param nearIndicativePrice   the near indicative price of the imbalance
     * @param farIndicativePrice    the far indicative price of the imbalance
     * @param pairedVolume          the paired volume of the imbalance
     * @param marketOrderSide       the market order side of the imbalance
     * @param marketOrderVolume     the market order volume of the imbalance
     */
    public ImbalanceStatus(byte[] symbol, ImbalanceType imbalanceType, Long timestamp, Price referencePrice, long size, OrderSide side,  byte[] excode,
                           Price nearIndicativePrice, Price farIndicativePrice, Integer pairedVolume, OrderSide marketOrderSide, Integer marketOrderVolume) {

        super(MSG_TYPE,MSG_NAME,BB_LENGTH,STR_LENGTH,symbol,0);

        // Checked after super() because Java requires the superclass call first; a null type would
        // later fail in every encoder's getCode() call.
        if(imbalanceType == null) throw new IllegalArgumentException("null imbalance type");

        // Values go only into the Java fields. Nothing is encoded yet, and setAllStates(4) below
        // marks each field cached but unwritten, so writeBB and writeBytes encode all of them
        // later.
        this.imbalanceType = imbalanceType;
        this.timestamp = timestamp;
        this.referencePrice = referencePrice;
        this.size = size;
        this.side = side;
        this.excode = excode;
        this.nearIndicativePrice = nearIndicativePrice;
        this.farIndicativePrice = farIndicativePrice;
        this.pairedVolume = pairedVolume;
        this.marketOrderVolume = marketOrderVolume;
        this.marketOrderSide = marketOrderSide;

        //** Fields ARE set! So let's set state higher levels appropriately.
        setAllStates((byte) 4);
        //** End of constructor for symbol key, but if you add new fields, alter this. **/
    }

    @Override
    public String toString() {
        // Calls every getter, so printing a freshly decoded message forces lazy decoding of all
        // fields and sets bit 4 on each.
        return super.toString() + ", "+getImbalanceType()+ ", " + getTimestamp()+", " + getReferencePrice() + ", " + getSize()+ ", " + getSide() +
               ", " + getExcode() + ", " + getNearIndicativePrice()+ ", " + getFarIndicativePrice() + ", " + getPairedVolume() + ", " + getMarketOrderSide() +
                ", " + getMarketOrderVolume()+ ", " + getPriceVariation();
    }


    /**
     * Shared lazy-getter pattern. If bit 4 is clear, decode from the buffer when this field was
     * written there or isBBSet() is true; otherwise decode from the text bytes when written there
     * or bytesSet is true. Bit 4 is set even if neither source applied, in which case the field
     * keeps its current value and later calls skip decoding.
     */
    public Integer getMarketOrderVolume() {
        if((marketOrderVolumeState & 4)==0) {
            if(((marketOrderVolumeState & 1) > 0) || isBBSet()) {
                // Reads the 4-byte integer at 55 plus the symbol adjustment.
                marketOrderVolume = getInteger(bb, longSymbolLengthAdjustment+MARKETORDERVOLUME_BBOFFSET);
            }
            else if(((marketOrderVolumeState & 2) > 0) || bytesSet) {
                // Parses the 10-character text slot at 100 plus offset and adjustment.
                marketOrderVolume = getInteger(bytes, MARKETORDERVOLUME_OFFSET+offset+longSymbolLengthAdjustment, 10);
            }
            marketOrderVolumeState = 4 | marketOrderVolumeState ;
        }

        return marketOrderVolume;
    }

    /**
     * Same pattern for paired volume, at binary 51 (4 bytes) or text 90 (10 characters).
     */
    public Integer getPairedVolume() {
        if((pairedVolumeState & 4)==0) {
            if(((pairedVolumeState & 1) > 0) || isBBSet()) {
                pairedVolume = getInteger(bb, longSymbolLengthAdjustment+PAIREDVOLUME_BBOFFSET);
            }
            else if(((pairedVolumeState & 2) > 0) || bytesSet) {
                pairedVolume = getInteger(bytes, PAIREDVOLUME_OFFSET+offset+longSymbolLengthAdjustment, 10);
            }
            pairedVolumeState = 4 | pairedVolumeState ;
        }

        return pairedVolume;
    }

    /**
     * Prices take 5 bytes in the buffer and 11 characters in text; the near price sits at 41 or
     * 68.
     */
    public Price getNearIndicativePrice() {
        if((nearIndicativePriceState & 4)==0) {
            if(((nearIndicativePriceState & 1) > 0) || isBBSet()) {
                nearIndicativePrice = getPrice(bb, longSymbolLengthAdjustment+NEARINDICATIVEPRICE_BBOFFSET);
            }
            else if(((nearIndicativePriceState & 2) > 0) || bytesSet) {
                nearIndicativePrice = getPrice(bytes, NEARINDICATIVEPRICE_OFFSET+offset+longSymbolLengthAdjustment,11);
            }
            nearIndicativePriceState = 4 | nearIndicativePriceState ;
        }

        return nearIndicativePrice;
    }

    /**
     * Far price at binary 46 or text 79, decoded like the other prices.
     */
    public Price getFarIndicativePrice() {
        if((farIndicativePriceState & 4)==0) {
            if(((farIndicativePriceState & 1) > 0) || isBBSet()) {
                farIndicativePrice = getPrice(bb, longSymbolLengthAdjustment+FARINDICATIVEPRICE_BBOFFSET);
            }
            else if(((farIndicativePriceState & 2) > 0) || bytesSet) {
                farIndicativePrice = getPrice(bytes, FARINDICATIVEPRICE_OFFSET+offset+longSymbolLengthAdjustment,11);
            }
            farIndicativePriceState = 4 | farIndicativePriceState ;
        }

        return farIndicativePrice;
    }

    /**
     * Reference price at binary 22 or text 36; getPriceVariation depends on it.
     */
    public Price getReferencePrice() {
        if((referencePriceState & 4)==0) {
            if(((referencePriceState & 1) > 0) || isBBSet()) {
                referencePrice = getPrice(bb, longSymbolLengthAdjustment+REFERENCEPRICE_BBOFFSET);
            }
            else if(((referencePriceState & 2) > 0) || bytesSet) {
                referencePrice = getPrice(bytes, REFERENCEPRICE_OFFSET+offset+longSymbolLengthAdjustment,11);
            }
            referencePriceState = 4 | referencePriceState ;
        }

        return referencePrice;
    }

    /**
     * Size is a primitive long, so it uses the non-nullable readers: 8 bytes at 27, or 15
     * characters at 47.
     */
    public long getSize() {
        if((sizeState & 4)==0) {
            if(((sizeState & 1) > 0) || isBBSet()) {
                size = getNonNullableLong(bb, longSymbolLengthAdjustment+SIZE_BBOFFSET);
            }
            else if(((sizeState & 2) > 0) || bytesSet) {
                size = getNonNullableLong(bytes, SIZE_OFFSET+offset+longSymbolLengthAdjustment,15);
            }
            sizeState = 4 | sizeState ;
        }

        return size;
    }

    /**
     * Both encodings store the type's code, mapped back with ImbalanceType.fromCode: one byte at
     * 13, or a 2-character slot at 17.
     */
    public ImbalanceType getImbalanceType() {
        if((imbalanceTypeState & 4)==0) {
            if(((imbalanceTypeState & 1) > 0) || isBBSet()) {
                imbalanceType = ImbalanceType.fromCode(getByte(bb,IMBALANCETYPE_BBOFFSET + longSymbolLengthAdjustment));
            }
            else if(((imbalanceTypeState & 2) > 0) || bytesSet) {
                imbalanceType = ImbalanceType.fromCode(getByte(bytes, IMBALANCETYPE_OFFSET+offset+longSymbolLengthAdjustment, 2));
            }
            imbalanceTypeState = 4 | imbalanceTypeState ;
        }

        return imbalanceType;
    }



    /**
     * A single character, at 59 or 110, is turned back into a side with OrderSide.valueOf.
     */
    public OrderSide getMarketOrderSide() {
        if((marketOrderSideState & 4)==0) {
            if(((marketOrderSideState & 1) > 0) || isBBSet()) {
                marketOrderSide = OrderSide.valueOf(getCharacter(bb, longSymbolLengthAdjustment+MARKETORDERSIDE_BBOFFSET));
            }
            else if(((marketOrderSideState & 2) > 0) || bytesSet) {
                marketOrderSide = OrderSide.valueOf(getCharacter(bytes, MARKETORDERSIDE_OFFSET+offset+longSymbolLengthAdjustment));
            }
            marketOrderSideState = 4 | marketOrderSideState ;
        }

        return marketOrderSide;
    }

    /**
     * Same single-character decoding for the imbalance side, at 35 or 62.
     */
    public OrderSide getSide() {
        if((sideState & 4)==0) {
            if(((sideState & 1) > 0) || isBBSet()) {
                side = OrderSide.valueOf(getCharacter(bb, longSymbolLengthAdjustment+SIDE_BBOFFSET));
            }
            else if(((sideState & 2) > 0) || bytesSet) {
                side = OrderSide.valueOf(getCharacter(bytes, SIDE_OFFSET+offset+longSymbolLengthAdjustment));
            }
            sideState = 4 | sideState ;
        }

        return side;
    }

    /**
     * Builds the Date once and caches it; while the timestamp is null nothing is cached, so the
     * conversion is tried again on each call.
     */
    public Date getTimestamp() {
        if(timestampDate==null){
            Long longTimestamp = getLongEffectiveTime();
            if(longTimestamp!=null){
                timestampDate = new Date(longTimestamp);
            }
        }
        return timestampDate;
    }

    /**
     * The buffer holds the raw long. The text bytes hold a 17-character yyyyMMddHHMMSSmmm form
     * that is parsed back into a long.
     */
    public Long getLongEffectiveTime() {
        if((timestampState & 4)==0) {
            if(((timestampState & 1) > 0) || isBBSet()) {
                timestamp = getLong(bb, longSymbolLengthAdjustment+TIMESTAMP_BBOFFSET);
            }
            else if(((timestampState & 2) > 0) || bytesSet) {
                timestamp = getLongyyyyMMddHHMMSSmmmTimestamp(bytes, TIMESTAMP_OFFSET+offset+longSymbolLengthAdjustment);
            }
            timestampState = 4 | timestampState ;
        }

        return timestamp;
    }

    /**
     * The byte[] overload clears excodeString, so the String must be stored after that call or it
     * would be lost.
     */
    public void setExcode(String excode){
        this.setExcode(getBytesFast(excode));
        //We know our String, let's store it to avoid creating Object.
        excodeString = excode;
    }

    /**
     * Percentage distance of the near price from the reference price, rounded to two decimals. For
     * example, reference 100 and near 99.5 gives 0.5 / 100 * 10000 = 50, which rounds to 50 and
     * becomes 0.5. The result is null when either price is null.
     */
    public Double getPriceVariation(){
        return getReferencePrice()!=null
                && getNearIndicativePrice()!=null
                ? Math.round(Math.abs(getReferencePrice().subtract(getNearIndicativePrice()).doubleValue())
                / getReferencePrice().doubleValue() * 100d * 100d) / 100d
                : null;
    }

    /**
     * Clears the cached Date so getTimestamp rebuilds it. Setting the state to exactly 4 makes
     * getLongEffectiveTime return the new value without decoding.
     */
    public void setTimestamp(Long timestamp){
        this.timestamp = timestamp;
        timestampDate = null;
        timestampState = 4;
        if(bb!=null) {
            putLong(getLongEffectiveTime(), bb, TIMESTAMP_BBOFFSET + longSymbolLengthAdjustment);
            timestampState  |= 1;
        }
        if(bytes!=null) {
            putyyyyMMddHHMMSSmmmTimestamp(getLongEffectiveTime(), bytes, TIMESTAMP_OFFSET+offset+longSymbolLengthAdjustment);
            timestampState |= 2;
        }
    }

    /**
     * Shared setter pattern. Store the value, set the state to exactly 4 so bits 1 and 2 left from
     * the old value are dropped, then encode into each existing representation and set its bit.
     * With neither present, the value stays only in the field until writeBB or writeBytes runs.
     */
    public void setNearIndicativePrice(Price nearIndicativePrice){
        this.nearIndicativePrice = nearIndicativePrice;
        nearIndicativePriceState = 4;
        if(bb!=null) {
            putPrice(getNearIndicativePrice(), bb, NEARINDICATIVEPRICE_BBOFFSET+ longSymbolLengthAdjustment);
            nearIndicativePriceState  |= 1;
        }
        if(bytes!=null) {
            putPrice(getNearIndicativePrice(), bytes, NEARINDICATIVEPRICE_OFFSET+offset+longSymbolLengthAdjustment,11);
            nearIndicativePriceState |= 2;
        }
    }


    /**
     * Same setter pattern at the far-price offsets.
     */
    public void setFarIndicativePrice(Price farIndicativePrice){
        this.farIndicativePrice = farIndicativePrice;
        farIndicativePriceState = 4;
        if(bb!=null) {
            putPrice(getFarIndicativePrice(), bb,FARINDICATIVEPRICE_BBOFFSET+ longSymbolLengthAdjustment);
            farIndicativePriceState  |= 1;
        }
        if(bytes!=null) {
            putPrice(getFarIndicativePrice(), bytes, FARINDICATIVEPRICE_OFFSET+offset+ longSymbolLengthAdjustment,11);
            farIndicativePriceState |= 2;
        }
    }

    /**
     * Same setter pattern for the reference price; getPriceVariation reads it back.
     */
    public void setReferencePrice(Price referencePrice){
        this.referencePrice = referencePrice;
        referencePriceState = 4;
        if(bb!=null) {
            putPrice(getReferencePrice(), bb, REFERENCEPRICE_BBOFFSET+ longSymbolLengthAdjustment);
            referencePriceState  |= 1;
        }
        if(bytes!=null) {
            putPrice(getReferencePrice(), bytes, REFERENCEPRICE_OFFSET+offset+ longSymbolLengthAdjustment,11);
            referencePriceState |= 2;
        }
    }

    /**
     * Passing null throws a NullPointerException on getCode() whenever bb or bytes exists.
     */
    public void setImbalanceType(ImbalanceType type){
        imbalanceType = type;
        imbalanceTypeState = 4;
        if(bb!=null) {
            putByte((byte)getImbalanceType().getCode(), bb, IMBALANCETYPE_BBOFFSET + longSymbolLengthAdjustment);
            imbalanceTypeState  |= 1;
        }
        if(bytes!=null) {
            putInt(getImbalanceType().getCode(), bytes, IMBALANCETYPE_OFFSET+offset+longSymbolLengthAdjustment, 2);
            imbalanceTypeState |= 2;
        }
    }
    /**
     * 4 bytes in the buffer and 10 characters in text; null goes straight to putInt.
     */
    public void setMarketOrderVolume(Integer marketOrderVolume){
        this.marketOrderVolume = marketOrderVolume;
        marketOrderVolumeState = 4;
        if(bb!=null){
             //4 is max bb length
            putInt(getMarketOrderVolume(), bb,  MARKETORDERVOLUME_BBOFFSET + longSymbolLengthAdjustment);
            marketOrderVolumeState |= 1;
        }
        if(bytes!=null) {
            putInt(getMarketOrderVolume(), bytes, MARKETORDERVOLUME_OFFSET+offset+longSymbolLengthAdjustment, 10);
            marketOrderVolumeState |= 2;
        }
    }

    /**
     * Same encoding widths as market order volume, at the paired-volume offsets.
     */
    public void setPairedVolume(Integer pairedVolume){
        this.pairedVolume = pairedVolume;
        pairedVolumeState = 4;
        if(bb!=null){
            putInt(getPairedVolume(), bb,  PAIREDVOLUME_BBOFFSET + longSymbolLengthAdjustment);
            pairedVolumeState |= 1;
        }
        if(bytes!=null) {
            putInt(getPairedVolume(), bytes, PAIREDVOLUME_OFFSET+offset+longSymbolLengthAdjustment, 10);
            pairedVolumeState |= 2;
        }
    }

    /**
     * 8 bytes in the buffer, 15 characters in text.
     */
    public void setSize(long size){
        this.size = size;
        sizeState = 4;
        if(bb!=null){
            putLong(getSize(), bb,  SIZE_BBOFFSET + longSymbolLengthAdjustment);
            sizeState |= 1;
        }
        if(bytes!=null) {
            putLong(getSize(), bytes, SIZE_OFFSET+offset+longSymbolLengthAdjustment, 15);
            sizeState |= 2;
        }
    }

    /**
     * A null side is passed to putCharacter as a null character, and the getter later decodes it
     * through OrderSide.valueOf.
     */
    public void setMarketOrderSide(OrderSide marketOrderSide){
        this.marketOrderSide = marketOrderSide;
        marketOrderSideState = 4;
        if(bb!=null){
            putCharacter(marketOrderSide!=null ? marketOrderSide.charValue(): null, bb,  MARKETORDERSIDE_BBOFFSET + longSymbolLengthAdjustment);
            marketOrderSideState |= 1;
        }
        if(bytes!=null) {
            putCharacter(marketOrderSide!=null ? marketOrderSide.charValue() : null, bytes, MARKETORDERSIDE_OFFSET+offset+longSymbolLengthAdjustment);
            marketOrderSideState |= 2;
        }
    }

    /**
     * Same null handling as setMarketOrderSide, at the imbalance-side offsets.
     */
    public void setSide(OrderSide side){
        this.side = side;
        sideState = 4;
        if(bb!=null){
            putCharacter(side!=null? side.charValue():null, bb,  SIDE_BBOFFSET + longSymbolLengthAdjustment);
            sideState |= 1;
        }
        if(bytes!=null) {
            putCharacter(side!=null? side.charValue():null, bytes, SIDE_OFFSET+offset+longSymbolLengthAdjustment);
            sideState |= 2;
        }
    }


    /**
     * The excode occupies 5 bytes in both encodings, at 36 in the buffer or 63 in text.
     */
    public byte[] getExcodeBytes() {
        if((excodeState & 4)==0) {
            if(((excodeState & 1) > 0) || isBBSet()) {
                excode = getStringBytes(bb, EXCODE_BBOFFSET + longSymbolLengthAdjustment, 5);
            }
            else if(((excodeState & 2) > 0) || bytesSet) {
                excode = getStringBytes(bytes, EXCODE_OFFSET+offset+longSymbolLengthAdjustment,5);
            }
            excodeState = 4 | excodeState ;
        }

        return excode;
    }

    /**
     * Clearing excodeString first makes getExcode rebuild its String from the new bytes.
     */
    public void setExcode(byte[] excode){
        excodeString = null;
        this.excode = excode;
        excodeState = 4;
        if(bb!=null) {
            putString(excode, bb, EXCODE_BBOFFSET + longSymbolLengthAdjustment, 5);
            excodeState |= 1;
        }

        if(bytes!=null) {
            putString(excode, bytes, EXCODE_OFFSET+offset+longSymbolLengthAdjustment,5);
            excodeState |= 2;
        }
    }

    /**
     * Converts the bytes to a String once and reuses it until a setter or resetTransientFields
     * clears it.
     */
    public String getExcode() {
        if(excodeString==null){
            //TODO implement getString in DataMessage, get rid of slow toString
            excodeString = toString(getExcodeBytes());
        }
        return excodeString;
    }


    /**
     * Uses the setters so both existing encodings are overwritten along with the fields. After
     * this, every state word holds 4 plus the bits of the encodings present.
     */
    public void reset(){
        // None rather than null, because the encoders call getCode() on the type.
        setImbalanceType(ImbalanceType.None);
        setReferencePrice(null);
        setTimestamp(null);
        setSize(0L);
        setSide(null);
        // The cast selects the byte[] overload; a bare null would match both setExcode overloads
        // and not compile.
        setExcode((byte[])null);
        setPairedVolume(null);
        setNearIndicativePrice(null);
        setFarIndicativePrice(null);
        setMarketOrderSide(null);
        setMarketOrderVolume(null);
    }

    @Override
    protected void writeBB() {
        // The superclass writes its own part first. Each field below is then encoded only if bit 1
        // is clear, and its getter may first decode the value from the text bytes.
        super.writeBB();
        if((this.imbalanceTypeState & 1)==0){
            putByte((byte)getImbalanceType().getCode(), bb, IMBALANCETYPE_BBOFFSET + longSymbolLengthAdjustment);
            imbalanceTypeState  |= 1;
        }
        if((this.timestampState & 1)==0){
            putLong(getLongEffectiveTime(), bb, TIMESTAMP_BBOFFSET + longSymbolLengthAdjustment);
            timestampState  |= 1;
        }
        if((this.referencePriceState & 1)==0){
            putPrice(getReferencePrice(), bb, REFERENCEPRICE_BBOFFSET+ longSymbolLengthAdjustment);
            referencePriceState  |= 1;
        }
        if((this.sizeState & 1)==0){
            putLong(getSize(), bb, SIZE_BBOFFSET+ longSymbolLengthAdjustment);
            sizeState  |= 1;
        }
        if((this.sideState & 1)==0){
            OrderSide s = getSide();
            putCharacter(s!=null? s.charValue(): null, bb, SIDE_BBOFFSET + longSymbolLengthAdjustment);
            sideState  |= 1;
        }
        if((this.excodeState & 1)==0){
            // Writes 5 bytes at 36, taking the value from getExcodeBytes so one still held only in
            // text is carried over.
            putString(getExcodeBytes(), bb, EXCODE_BBOFFSET + longSymbolLengthAdjustment, 5);
            excodeState  |= 1;
        }
        if((this.nearIndicativePriceState & 1)==0){
            putPrice(getNearIndicativePrice(), bb, NEARINDICATIVEPRICE_BBOFFSET+ longSymbolLengthAdjustment);
            nearIndicativePriceState  |= 1;
        }
        if((this.farIndicativePriceState & 1)==0){
            putPrice(getFarIndicativePrice(), bb, FARINDICATIVEPRICE_BBOFFSET+ longSymbolLengthAdjustment);
            farIndicativePriceState  |= 1;
        }
        if((this.pairedVolumeState & 1)==0){
            putInt(getPairedVolume(), bb, PAIREDVOLUME_BBOFFSET + longSymbolLengthAdjustment);
            pairedVolumeState  |= 1;
        }
        if((this.marketOrderVolumeState & 1)==0){
            putInt(getMarketOrderVolume(), bb, MARKETORDERVOLUME_BBOFFSET + longSymbolLengthAdjustment);
            marketOrderVolumeState  |= 1;
        }

        if((this.marketOrderSideState & 1)==0){
            OrderSide s = getMarketOrderSide();
            putCharacter(s!=null? s.charValue():null, bb, MARKETORDERSIDE_BBOFFSET + longSymbolLengthAdjustment);
            marketOrderSideState  |= 1;
        }
    }

    @Override
    public void writeBytes() {
        // Mirror of writeBB for the text form: each field whose bit 2 is clear is decoded if
        // needed, then written at its text offset and width.
        super.writeBytes();

        if((this.imbalanceTypeState & 2)==0){
            putByte((byte)getImbalanceType().getCode(),bytes, IMBALANCETYPE_OFFSET+offset+longSymbolLengthAdjustment,2);
            imbalanceTypeState  |= 2;
        }
        if((this.timestampState & 2)==0){
            // Formats the long back into the 17-character yyyyMMddHHMMSSmmm text.
            putyyyyMMddHHMMSSmmmTimestamp(getLongEffectiveTime(),bytes, TIMESTAMP_OFFSET+offset+longSymbolLengthAdjustment);
            timestampState  |= 2;
        }
        if((this.referencePriceState & 2)==0){
            putPrice(getReferencePrice(), bytes, REFERENCEPRICE_OFFSET+offset+longSymbolLengthAdjustment,11);
            referencePriceState  |= 2;
        }
        if((this.sizeState & 2)==0){
            putLong(getSize(), bytes, SIZE_OFFSET+offset+longSymbolLengthAdjustment,15);
            sizeState  |= 2;
        }
        if((this.sideState & 2)==0){
            putCharacter(getSide()!=null? getSide().charValue(): null,bytes, SIDE_OFFSET+offset+longSymbolLengthAdjustment);
            sideState  |= 2;
        }
        if((this.excodeState & 2)==0){
            putString(getExcodeBytes(),bytes, EXCODE_OFFSET+offset+longSymbolLengthAdjustment,5);
            excodeState  |= 2;
        }
        if((this.nearIndicativePriceState & 2)==0){
            putPrice(getNearIndicativePrice(), bytes, NEARINDICATIVEPRICE_OFFSET+offset+longSymbolLengthAdjustment,11);
            nearIndicativePriceState  |= 2;
        }
        if((this.farIndicativePriceState & 2)==0){
            putPrice(getFarIndicativePrice(), bytes, FARINDICATIVEPRICE_OFFSET+offset+longSymbolLengthAdjustment,11);
            farIndicativePriceState  |= 2;
        }
        if((this.pairedVolumeState & 2)==0){
            putInt(getPairedVolume(), bytes, PAIREDVOLUME_OFFSET+offset+longSymbolLengthAdjustment,10);
            pairedVolumeState  |= 2;
        }
        if((this.marketOrderVolumeState & 2)==0){
            putInt(getMarketOrderVolume(), bytes, MARKETORDERVOLUME_OFFSET+offset+longSymbolLengthAdjustment,10);
            marketOrderVolumeState  |= 2;
        }
        if((this.marketOrderSideState & 2)==0){
            putCharacter(getMarketOrderSide()!=null? getMarketOrderSide().charValue(): null, bytes, MARKETORDERSIDE_OFFSET+offset+longSymbolLengthAdjustment);
            marketOrderSideState  |= 2;
        }
    }

    @Override
    protected void setAllStates(byte state) {
        // Overwrites each state word rather than OR-ing into it. Any new field needs an entry here
        // as well as in writeBB, writeBytes and reset.
        super.setAllStates(state);
        referencePriceState= state;
        imbalanceTypeState= state;
        timestampState= state;
        sizeState= state;
        sideState= state;
        excodeState= state;
        nearIndicativePriceState= state;
        farIndicativePriceState= state;
        pairedVolumeState= state;
        marketOrderSideState= state;
        marketOrderVolumeState= state;
    }

    @Override
    protected void copyTransients(GenericDataMessage copy) {
        // The cast assumes the copy is an ImbalanceStatus; any other GenericDataMessage throws a
        // ClassCastException.
        super.copyTransients(copy);
        ((ImbalanceStatus)copy).timestampDate= this.timestampDate;
        ((ImbalanceStatus)copy).excodeString= this.excodeString;
    }

    @Override
    protected void resetTransientFields() {
        // Drops both caches so getTimestamp and getExcode rebuild them from the current values.
        super.resetTransientFields();
        this.timestampDate = null;
        this.excodeString = null;
    }
}
