/*
 * Builds and parses a news filter command frame. The frame holds nine name/value pairs at fixed
 * absolute offsets after the 0x5b type byte, and all but one value are strings. encode writes the
 * type byte with a relative put and every other field by absolute offset into a zero-filled
 * buffer. decode reads the same offsets with the same widths into a new instance through the
 * setters. getBytes encodes once and caches the frame, so setter calls made afterwards do not
 * reach it. Each width in encode must match the one in decode and the gap to the next offset.
 */
package com.selvevia.streamer.messages.qmci;

import java.nio.ByteBuffer;

/**
 * Filter command of 0x78d (1933) bytes. Byte 0 holds MSG_TYPE 0x5b, followed by name/value pairs
 * stored as strings in 128-byte slots at absolute offsets, but for the summary name, the summary
 * length name and the search-by-exchange value, which have 4 bytes. The summary length value is
 * the one Integer field.
 */
public class NewsCmdFilter extends QmciMessage {
    /**
     * First byte of the frame; decode starts its reads at 0x1 without checking it.
     */
    public static final int MSG_TYPE = 0x5b;
    private String srcName;
    private String srcValue;
    private String topicName;
    private String topicValue;
    private String symbolName;
    private String symbolValue;
    private String excodeName;
    private String excodeValue;
    private String exgroupName;
    private String exgroupValue;
    private String summaryName;
    private String summaryValue;
    private String summlenName;
    /**
     * Written with putInt and read with getInteger at SUMMLEN_VALUE_OFFSET; a null here is passed
     * to those helpers as it is.
     */
    private Integer summlenValue;
    private String constituentName;
    private String constituentValue;
    private String searchByExchangeName;
    private String searchByExchangeValue;
    /**
     * Pairs start right after the one-byte type. Each of the first five pairs is two 128-byte
     * slots, so name and value sit 0x80 apart and each pair advances by 0x100 (0x1, 0x101, 0x201,
     * 0x301, 0x401).
     */
    private static final int SRC_NAME_OFFSET = 0x1;
    private static final int SRC_VALUE_OFFSET = 0x81;
    private static final int TOPIC_NAME_OFFSET = 0x101;
    private static final int TOPIC_VALUE_OFFSET = 0x181;
    private static final int SYMBOL_NAME_OFFSET = 0x201;
    private static final int SYMBOL_VALUE_OFFSET = 0x281;
    private static final int EXCODE_NAME_OFFSET = 0x301;
    private static final int EXCODE_VALUE_OFFSET = 0x381;
    private static final int EXGROUP_NAME_OFFSET = 0x401;
    private static final int EXGROUP_VALUE_OFFSET = 0x481;
    /**
     * 0x481 + 128 = 0x501.
     */
    private static final int SUMMARY_NAME_OFFSET = 0x501;
    /**
     * 0x501 + 4 = 0x505, because the summary name slot is only 4 bytes wide.
     */
    private static final int SUMMARY_VALUE_OFFSET = 0x505;
    /**
     * 0x505 + 128 = 0x585, after the 128-byte summary value; then 0x585 + 4 = 0x589, after the
     * 4-byte summary length name.
     */
    private static final int SUMMLEN_NAME_OFFSET = 0x585;
    private static final int SUMMLEN_VALUE_OFFSET = 0x589;
    /**
     * 0x589 + 0x80 = 0x609, so the Integer summary length value is given a full 128-byte gap in
     * the layout.
     */
    private static final int CONSTITUENT_NAME_OFFSET = 0x609;
    private static final int CONSTITUENT_VALUE_OFFSET = 0x689;
    /**
     * 0x689 + 128 = 0x709. This name slot is 128 bytes, so its value starts at 0x789.
     */
    private static final int SEARCHBYEXCHANGE_NAME_OFFSET = 0x709;
    private static final int SEARCHBYEXCHANGE_VALUE_OFFSET = 0x789;
    /**
     * 0x789 + 4 = 0x78d: the search-by-exchange value is the last slot and only 4 bytes wide, so
     * it ends the frame exactly.
     */
    private static final int LENGTH_BYTES = 0x78d;

    /**
     * Cached frame from getBytes; volatile, so a frame written by one thread is seen whole by
     * others.
     */
    private volatile ByteBuffer bb;

    public NewsCmdFilter() {
    }

    public String getSrcName() {
        return this.srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getSrcValue() {
        return this.srcValue;
    }

    public void setSrcValue(String srcValue) {
        this.srcValue = srcValue;
    }

    public String getTopicName() {
        return this.topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicValue() {
        return this.topicValue;
    }

    public void setTopicValue(String topicValue) {
        this.topicValue = topicValue;
    }

    public String getSymbolName() {
        return this.symbolName;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public String getSymbolValue() {
        return this.symbolValue;
    }

    public void setSymbolValue(String symbolValue) {
        this.symbolValue = symbolValue;
    }

    public String getExcodeName() {
        return this.excodeName;
    }

    public void setExcodeName(String excodeName) {
        this.excodeName = excodeName;
    }

    public String getExcodeValue() {
        return this.excodeValue;
    }

    public void setExcodeValue(String excodeValue) {
        this.excodeValue = excodeValue;
    }

    public String getExgroupName() {
        return this.exgroupName;
    }

    public void setExgroupName(String exgroupName) {
        this.exgroupName = exgroupName;
    }

    public String getExgroupValue() {
        return this.exgroupValue;
    }

    public void setExgroupValue(String exgroupValue) {
        this.exgroupValue = exgroupValue;
    }

    public String getSummaryName() {
        return this.summaryName;
    }

    public void setSummaryName(String summaryName) {
        this.summaryName = summaryName;
    }

    public String getSummaryValue() {
        return this.summaryValue;
    }

    public void setSummaryValue(String summaryValue) {
        this.summaryValue = summaryValue;
    }

    public String getSummlenName() {
        return this.summlenName;
    }

    public void setSummlenName(String summlenName) {
        this.summlenName = summlenName;
    }

    public Integer getSummlenValue() {
        return this.summlenValue;
    }

    public void setSummlenValue(Integer summlenValue) {
        this.summlenValue = summlenValue;
    }

    public String getConstituentName() {
        return this.constituentName;
    }

    public void setConstituentName(String constituentName) {
        this.constituentName = constituentName;
    }

    public String getConstituentValue() {
        return this.constituentValue;
    }

    public void setConstituentValue(String constituentValue) {
        this.constituentValue = constituentValue;
    }

    public String getSearchByExchangeName() {
        return this.searchByExchangeName;
    }

    public void setSearchByExchangeName(String searchByExchangeName) {
        this.searchByExchangeName = searchByExchangeName;
    }

    public String getSearchByExchangeValue() {
        return this.searchByExchangeValue;
    }

    public void setSearchByExchangeValue(String searchByExchangeValue) {
        this.searchByExchangeValue = searchByExchangeValue;
    }

    public static ByteBuffer encode(NewsCmdFilter msg) {
        // The buffer is zero-filled and set to BYTE_ORDER before any multi-byte write, so any byte
        // left unwritten stays zero.
        ByteBuffer bb = ByteBuffer.allocate(LENGTH_BYTES).order(QmciWireformat.BYTE_ORDER);
        bb.put((byte) MSG_TYPE);
        QmciWireformat.putString(bb, msg.srcName, SRC_NAME_OFFSET, 128);
        QmciWireformat.putString(bb, msg.srcValue, SRC_VALUE_OFFSET, 128);
        QmciWireformat.putString(bb, msg.topicName, TOPIC_NAME_OFFSET, 128);
        QmciWireformat.putString(bb, msg.topicValue, TOPIC_VALUE_OFFSET, 128);
        QmciWireformat.putString(bb, msg.symbolName, SYMBOL_NAME_OFFSET, 128);
        QmciWireformat.putString(bb, msg.symbolValue, SYMBOL_VALUE_OFFSET, 128);
        QmciWireformat.putString(bb, msg.excodeName, EXCODE_NAME_OFFSET, 128);
        QmciWireformat.putString(bb, msg.excodeValue, EXCODE_VALUE_OFFSET, 128);
        QmciWireformat.putString(bb, msg.exgroupName, EXGROUP_NAME_OFFSET, 128);
        QmciWireformat.putString(bb, msg.exgroupValue, EXGROUP_VALUE_OFFSET, 128);
        // Width 4 here, as for the summary length name and the search-by-exchange value. Widening
        // any of them means moving every offset after it and LENGTH_BYTES.
        QmciWireformat.putString(bb, msg.summaryName, SUMMARY_NAME_OFFSET, 4);
        QmciWireformat.putString(bb, msg.summaryValue, SUMMARY_VALUE_OFFSET, 128);
        QmciWireformat.putString(bb, msg.summlenName, SUMMLEN_NAME_OFFSET, 4);
        QmciWireformat.putInt(bb, msg.summlenValue, SUMMLEN_VALUE_OFFSET);
        QmciWireformat.putString(bb, msg.constituentName, CONSTITUENT_NAME_OFFSET, 128);
        QmciWireformat.putString(bb, msg.constituentValue, CONSTITUENT_VALUE_OFFSET, 128);
        QmciWireformat.putString(bb, msg.searchByExchangeName, SEARCHBYEXCHANGE_NAME_OFFSET, 128);
        QmciWireformat.putString(bb, msg.searchByExchangeValue, SEARCHBYEXCHANGE_VALUE_OFFSET, 4);
        return bb;
    }

    /**
     * Index 0 is neither read nor checked, so only type 0x5b frames should reach this method.
     * Offsets count from index 0 of the buffer.
     */
    public static NewsCmdFilter decode(ByteBuffer bb) {
        NewsCmdFilter newsCmdFilter = new NewsCmdFilter();
        newsCmdFilter.setSrcName(QmciWireformat.getString(bb, SRC_NAME_OFFSET, 128));
        newsCmdFilter.setSrcValue(QmciWireformat.getString(bb, SRC_VALUE_OFFSET, 128));
        newsCmdFilter.setTopicName(QmciWireformat.getString(bb, TOPIC_NAME_OFFSET, 128));
        newsCmdFilter.setTopicValue(QmciWireformat.getString(bb, TOPIC_VALUE_OFFSET, 128));
        newsCmdFilter.setSymbolName(QmciWireformat.getString(bb, SYMBOL_NAME_OFFSET, 128));
        newsCmdFilter.setSymbolValue(QmciWireformat.getString(bb, SYMBOL_VALUE_OFFSET, 128));
        newsCmdFilter.setExcodeName(QmciWireformat.getString(bb, EXCODE_NAME_OFFSET, 128));
        newsCmdFilter.setExcodeValue(QmciWireformat.getString(bb, EXCODE_VALUE_OFFSET, 128));
        newsCmdFilter.setExgroupName(QmciWireformat.getString(bb, EXGROUP_NAME_OFFSET, 128));
        newsCmdFilter.setExgroupValue(QmciWireformat.getString(bb, EXGROUP_VALUE_OFFSET, 128));
        // Widths must equal those in encode: 4 for this name, the summary length name and the
        // search-by-exchange value, and 128 for the rest.
        newsCmdFilter.setSummaryName(QmciWireformat.getString(bb, SUMMARY_NAME_OFFSET, 4));
        newsCmdFilter.setSummaryValue(QmciWireformat.getString(bb, SUMMARY_VALUE_OFFSET, 128));
        newsCmdFilter.setSummlenName(QmciWireformat.getString(bb, SUMMLEN_NAME_OFFSET, 4));
        // Read back as an Integer through getInteger, mirroring putInt in encode.
        newsCmdFilter.setSummlenValue(QmciWireformat.getInteger(bb, SUMMLEN_VALUE_OFFSET));
        newsCmdFilter.setConstituentName(QmciWireformat.getString(bb, CONSTITUENT_NAME_OFFSET, 128));
        newsCmdFilter.setConstituentValue(QmciWireformat.getString(bb, CONSTITUENT_VALUE_OFFSET, 128));
        newsCmdFilter.setSearchByExchangeName(QmciWireformat.getString(bb, SEARCHBYEXCHANGE_NAME_OFFSET, 128));
        newsCmdFilter.setSearchByExchangeValue(QmciWireformat.getString(bb, SEARCHBYEXCHANGE_VALUE_OFFSET, 4));
        return newsCmdFilter;
    }

    public int getMessageType() {
        return MSG_TYPE;
    }

    /**
     * Only the first call encodes, so setters called after it leave the cached frame unchanged.
     * Every call hands out the same buffer instance, so all readers share its position.
     */
    public ByteBuffer getBytes() {
        if (this.bb == null) {
            // rewound before it is published, so another thread never sees it mid-encode
            this.bb = encode(this).rewind();
        }
        return this.bb;
    }

    /**
     * The constant 0x78d, equal to the capacity encode allocates.
     */
    public int getBytesLength() {
        return LENGTH_BYTES;
    }
}
