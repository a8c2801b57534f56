/*
 * Carries a news error as three strings, event, code and message, in a fixed 0x181-byte frame with
 * the type byte 0x5c at index 0. encode and decode use the same three absolute offsets. getBytes
 * encodes once and caches the frame, so setters called afterwards do not change it.
 */
package com.selvevia.streamer.messages.qmci;

import java.nio.ByteBuffer;

public class NewsErrorMessage extends QmciMessage {
    public static final int MSG_TYPE = 0x5c;
    private String event;
    private String code;
    private String message;
    /**
     * Each string has a 128-byte slot: 0x1, then 0x1 + 0x80 = 0x81, then 0x81 + 0x80 = 0x101.
     */
    private static final int EVENT_OFFSET = 0x1;
    private static final int CODE_OFFSET = 0x81;
    private static final int MESSAGE_OFFSET = 0x101;
    /**
     * 0x101 + 128 = 0x181, the end of the message slot.
     */
    private static final int LENGTH_BYTES = 0x181;

    private volatile ByteBuffer bb;

    public NewsErrorMessage() {
    }

    public String getEvent() {
        return this.event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static ByteBuffer encode(NewsErrorMessage msg) {
        ByteBuffer bb = ByteBuffer.allocate(LENGTH_BYTES).order(QmciWireformat.BYTE_ORDER);
        bb.put((byte) MSG_TYPE);
        QmciWireformat.putString(bb, msg.event, EVENT_OFFSET, 128);
        QmciWireformat.putString(bb, msg.code, CODE_OFFSET, 128);
        QmciWireformat.putString(bb, msg.message, MESSAGE_OFFSET, 128);
        return bb;
    }

    /**
     * Reads start at index 1; the type byte is not checked.
     */
    public static NewsErrorMessage decode(ByteBuffer bb) {
        NewsErrorMessage newsErrorMessage = new NewsErrorMessage();
        newsErrorMessage.setEvent(QmciWireformat.getString(bb, EVENT_OFFSET, 128));
        newsErrorMessage.setCode(QmciWireformat.getString(bb, CODE_OFFSET, 128));
        newsErrorMessage.setMessage(QmciWireformat.getString(bb, MESSAGE_OFFSET, 128));
        return newsErrorMessage;
    }

    public int getMessageType() {
        return MSG_TYPE;
    }

    /**
     * The same buffer instance is returned on every call, so all readers share its position.
     */
    public ByteBuffer getBytes() {
        if (this.bb == null) {
            // rewound before it is published, so another thread never sees it mid-encode
            this.bb = encode(this).rewind();
        }
        return this.bb;
    }

    public int getBytesLength() {
        return LENGTH_BYTES;
    }
}
