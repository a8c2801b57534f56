package com.selvevia.datacache.messaging;

/**
 * Indicates the current state of a field in a message.
 */
public class FieldState {
    /**
     * Nothing is valid.
     */
    public static final byte EMPTY = 0x00;
    /**
     * The byte buffer representation of the field is valid.
     */
    public static final byte BB_VALID = 0x01;
    /**
     * The byte array representation of the field is valid.
     */
    public static final byte CHAR_VALID = 0x02;
    /**
     * The parsed field value is valid.
     */
    public static final byte FIELD_VALID = 0x04;

    /**
     * No instances can be created. The byte constants are separate bits, combined with bitwise OR
     * in int state fields.
     */
    private FieldState() {
    }
}
