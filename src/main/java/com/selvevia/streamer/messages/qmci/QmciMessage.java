/*
 * Contract each message type meets: a type code, an encoded frame and a fixed frame length.
 */
package com.selvevia.streamer.messages.qmci;

import java.nio.ByteBuffer;

public abstract class QmciMessage {
    public abstract int getMessageType();

    public abstract ByteBuffer getBytes();

    public abstract int getBytesLength();
}
