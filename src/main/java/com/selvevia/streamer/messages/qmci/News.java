/*
 * Holds one news item and converts it to and from a fixed 0x699-byte frame whose first byte is the
 * type 0x5a. encode writes each field at a fixed absolute offset through QmciWireformat. decode
 * reads the same offsets back into a new instance through the setters. getBytes encodes once, on
 * its first call, and caches the result in bb, so the frame reflects the fields as they stood at
 * that moment. The offsets, the slot widths and LENGTH_BYTES must stay in step across encode,
 * decode and the constants.
 */
package com.selvevia.streamer.messages.qmci;

import java.nio.ByteBuffer;

public class News extends QmciMessage {
    /**
     * Written as the frame's first byte by encode and returned by getMessageType; decode neither
     * reads nor checks it.
     */
    public static final int MSG_TYPE = 0x5a;
    /**
     * Its setter takes a primitive long, so once a value is set through it this field is never
     * null. decode unboxes the Long it reads, so a null read there throws NullPointerException.
     */
    private Long storyId;
    private String storyUrl;
    private Long timestamp;
    private Long epochtime;
    private String headline;
    private String source;
    private String sourceId;
    private String lang;
    private String symbol;
    private String excode;
    private String exgroup;
    private String topic;
    private String thumbnailUrl;
    private String newsUrl;
    private String videoUrl;
    private String videoImageUrl;
    /**
     * Offsets count the leading type byte, so the first field starts at 1. Moving one field means
     * moving every offset after it and LENGTH_BYTES.
     */
    private static final int STORYID_OFFSET = 0x1;
    /**
     * 0x1 + 8 = 0x9: the storyId long takes 8 bytes after the type byte.
     */
    private static final int STORYURL_OFFSET = 0x9;
    /**
     * 0x9 + 128 = 0x89. From here each string slot is 128 bytes and each Long slot is 8, so 0x89 +
     * 8 = 0x91 and 0x91 + 8 = 0x99.
     */
    private static final int TIMESTAMP_OFFSET = 0x89;
    private static final int EPOCHTIME_OFFSET = 0x91;
    private static final int HEADLINE_OFFSET = 0x99;
    /**
     * 0x99 + 128 = 0x119; each later offset steps by 0x80, up to 0x619.
     */
    private static final int SOURCE_OFFSET = 0x119;
    private static final int SOURCEID_OFFSET = 0x199;
    private static final int LANG_OFFSET = 0x219;
    private static final int SYMBOL_OFFSET = 0x299;
    private static final int EXCODE_OFFSET = 0x319;
    private static final int EXGROUP_OFFSET = 0x399;
    private static final int TOPIC_OFFSET = 0x419;
    private static final int THUMBNAILURL_OFFSET = 0x499;
    private static final int NEWSURL_OFFSET = 0x519;
    private static final int VIDEOURL_OFFSET = 0x599;
    private static final int VIDEOIMAGEURL_OFFSET = 0x619;
    /**
     * 0x619 + 128 = 0x699.
     */
    private static final int LENGTH_BYTES = 0x699;

    /**
     * Cached encoded frame, filled lazily by getBytes. It is volatile, so a frame written by one
     * thread is seen whole by others. Two threads calling getBytes at the same moment may each
     * encode, and the last write wins.
     */
    private volatile ByteBuffer bb;

    public News() {
    }

    public Long getStoryId() {
        return this.storyId;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public String getStoryUrl() {
        return this.storyUrl;
    }

    public void setStoryUrl(String storyUrl) {
        this.storyUrl = storyUrl;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getEpochtime() {
        return this.epochtime;
    }

    public void setEpochtime(Long epochtime) {
        this.epochtime = epochtime;
    }

    public String getHeadline() {
        return this.headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getLang() {
        return this.lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getExcode() {
        return this.excode;
    }

    public void setExcode(String excode) {
        this.excode = excode;
    }

    public String getExgroup() {
        return this.exgroup;
    }

    public void setExgroup(String exgroup) {
        this.exgroup = exgroup;
    }

    public String getTopic() {
        return this.topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getNewsUrl() {
        return this.newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImageUrl() {
        return this.videoImageUrl;
    }

    public void setVideoImageUrl(String videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    public static ByteBuffer encode(News msg) {
        // ByteBuffer.allocate zero-fills the buffer, so any byte a put leaves alone reads back as
        // zero. The byte order is set before any multi-byte put, so the values are laid out in
        // BYTE_ORDER.
        ByteBuffer bb = ByteBuffer.allocate(LENGTH_BYTES).order(QmciWireformat.BYTE_ORDER);
        // This relative put lands at index 0 only because nothing has moved the position yet, so
        // keep it before the field writes.
        bb.put((byte) MSG_TYPE);
        QmciWireformat.putLong(bb, msg.storyId, STORYID_OFFSET);
        // Strings go into fixed 128-byte slots, and each width here must match the one passed to
        // getString in decode.
        QmciWireformat.putString(bb, msg.storyUrl, STORYURL_OFFSET, 128);
        QmciWireformat.putLong(bb, msg.timestamp, TIMESTAMP_OFFSET);
        QmciWireformat.putLong(bb, msg.epochtime, EPOCHTIME_OFFSET);
        QmciWireformat.putString(bb, msg.headline, HEADLINE_OFFSET, 128);
        QmciWireformat.putString(bb, msg.source, SOURCE_OFFSET, 128);
        QmciWireformat.putString(bb, msg.sourceId, SOURCEID_OFFSET, 128);
        QmciWireformat.putString(bb, msg.lang, LANG_OFFSET, 128);
        QmciWireformat.putString(bb, msg.symbol, SYMBOL_OFFSET, 128);
        QmciWireformat.putString(bb, msg.excode, EXCODE_OFFSET, 128);
        QmciWireformat.putString(bb, msg.exgroup, EXGROUP_OFFSET, 128);
        QmciWireformat.putString(bb, msg.topic, TOPIC_OFFSET, 128);
        QmciWireformat.putString(bb, msg.thumbnailUrl, THUMBNAILURL_OFFSET, 128);
        QmciWireformat.putString(bb, msg.newsUrl, NEWSURL_OFFSET, 128);
        QmciWireformat.putString(bb, msg.videoUrl, VIDEOURL_OFFSET, 128);
        QmciWireformat.putString(bb, msg.videoImageUrl, VIDEOIMAGEURL_OFFSET, 128);
        return bb;
    }

    /**
     * Offsets count from index 0 of the buffer, as encode wrote them. decode neither checks the
     * type byte nor sets the buffer's byte order.
     */
    public static News decode(ByteBuffer bb) {
        News news = new News();
        news.setStoryId(QmciWireformat.getLong(bb, STORYID_OFFSET));
        news.setStoryUrl(QmciWireformat.getString(bb, STORYURL_OFFSET, 128));
        news.setTimestamp(QmciWireformat.getLong(bb, TIMESTAMP_OFFSET));
        news.setEpochtime(QmciWireformat.getLong(bb, EPOCHTIME_OFFSET));
        news.setHeadline(QmciWireformat.getString(bb, HEADLINE_OFFSET, 128));
        news.setSource(QmciWireformat.getString(bb, SOURCE_OFFSET, 128));
        news.setSourceId(QmciWireformat.getString(bb, SOURCEID_OFFSET, 128));
        news.setLang(QmciWireformat.getString(bb, LANG_OFFSET, 128));
        news.setSymbol(QmciWireformat.getString(bb, SYMBOL_OFFSET, 128));
        news.setExcode(QmciWireformat.getString(bb, EXCODE_OFFSET, 128));
        news.setExgroup(QmciWireformat.getString(bb, EXGROUP_OFFSET, 128));
        news.setTopic(QmciWireformat.getString(bb, TOPIC_OFFSET, 128));
        news.setThumbnailUrl(QmciWireformat.getString(bb, THUMBNAILURL_OFFSET, 128));
        news.setNewsUrl(QmciWireformat.getString(bb, NEWSURL_OFFSET, 128));
        news.setVideoUrl(QmciWireformat.getString(bb, VIDEOURL_OFFSET, 128));
        news.setVideoImageUrl(QmciWireformat.getString(bb, VIDEOIMAGEURL_OFFSET, 128));
        return news;
    }

    public int getMessageType() {
        return MSG_TYPE;
    }

    /**
     * Only the first call encodes, so setters called afterwards do not change the returned frame.
     * Every call returns the same buffer instance, so a reader that advances its position changes
     * what the next caller sees unless it rewinds or duplicates the buffer.
     */
    public ByteBuffer getBytes() {
        if (this.bb == null) {
            // rewound before it is published, so another thread never sees it mid-encode
            this.bb = encode(this).rewind();
        }
        return this.bb;
    }

    /**
     * Matches the capacity encode allocates, so callers can size a read or write without encoding
     * first.
     */
    public int getBytesLength() {
        return LENGTH_BYTES;
    }
}
