/*
 * Represents an alert message that adds a long alert id and a double trigger value to the symbol
 * key fields handled by the parent class. Each of the two values can exist in three forms: the
 * Java field, a binary slot in the ByteBuffer `bb`, and a fixed-width text slot in the `bytes`
 * array. Per-field state bits record which forms are current. Getters decode on first use from
 * whichever form is available, and `writeBB`/`writeBytes` encode only the forms not yet written.
 * All offsets shift by `longSymbolLengthAdjustment` from the parent.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.messaging.SymbolInfoKeyMessage;

import java.nio.ByteBuffer;
import java.util.Date;

public class Alert
    extends SymbolInfoKeyMessage
{

    public final static byte[] MSG_NAME = "Alert".getBytes();
    public final static int MSG_TYPE = 102;

    private long alertId;
    private double triggerValue;

    // state bits: 1 = written to bb, 2 = raw bytes hold the value, 4 = field value loaded
    private int alertIdState;
    private int triggerValueState;

    /**
     * In the text layout, alertId takes 15 characters starting at 36 and ending at 51.
     * triggerValue's 11 characters then run from 51 to 62, which equals STR_LENGTH.
     */
    private static final int ALERTID_LENGTH = 15;
    private static final int TRIGGERVALUE_LENGTH = 11;

    /**
     * In the binary layout, the alertId long at 30 takes 8 bytes up to 38, and the triggerValue
     * double fills 38 to 46, matching BB_LENGTH.
     */
    private static final int ALERTID_BBOFFSET = 30;
    private static final int TRIGGERVALUE_BBOFFSET = 38;
    public final static int BB_LENGTH = 46;

    private final static int ALERTID_OFFSET = 36;
    private final static int TRIGGERVALUE_OFFSET = 51;
    public final static short STR_LENGTH = 62;


    public Alert() {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, 0);
    }


    public Alert(ByteBuffer buffy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, 0);
    }


    public Alert(ByteBuffer buffy, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, copy, 0);
    }


    public Alert(byte[] bytes, int offset, boolean copy) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, offset, copy, 0);
    }


    public Alert(String excode, String currencyID, Date timestamp, InstrumentType instrumentType, String symbol, long alertId, double triggerValue) {
        super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, excode, currencyID, timestamp, instrumentType, symbol, 0);

        this.alertId = alertId;
        this.triggerValue = triggerValue;

        // State 4 marks both values as loaded but not yet encoded in either form, so the next
        // `writeBB` or `writeBytes` encodes them. The override also passes this state to the
        // parent.
        setAllStates((byte) 4);
    }


    protected void writeBB() {
        super.writeBB();

        // The field is encoded only when its buffer copy is not current, and the getter makes sure
        // the value is loaded first.
        if ((alertIdState & 1) == 0) {
            putLong(getAlertId(), bb, ALERTID_BBOFFSET + longSymbolLengthAdjustment);
            alertIdState |= 1;
        }

        if ((triggerValueState & 1) == 0) {
            putDouble(getTriggerValue(), bb, TRIGGERVALUE_BBOFFSET + longSymbolLengthAdjustment);
            triggerValueState |= 1;
        }
    }


    protected void writeBytes() {
        super.writeBytes();

        if ((alertIdState & 2) == 0) {
            putLong(getAlertId(), bytes, offset + ALERTID_OFFSET + longSymbolLengthAdjustment, ALERTID_LENGTH);
            alertIdState |= 2;
        }

        if ((triggerValueState & 2) == 0) {
            putDouble(getTriggerValue(), bytes, offset + TRIGGERVALUE_OFFSET + longSymbolLengthAdjustment, TRIGGERVALUE_LENGTH);
            triggerValueState |= 2;
        }
    }


    /**
     * After the parent fields are decoded, both values are read with relative gets from the
     * alertId slot. triggerValue comes from the next 8 bytes, so this depends on the two slots
     * being adjacent. The state bits are left unchanged here.
     */
    public void putBB() {
        super.putBB();

        bb.position(ALERTID_BBOFFSET + longSymbolLengthAdjustment);

        alertId = bb.getLong();

        triggerValue = bb.getDouble();
    }


    public long getAlertId() {
        if ((alertIdState & 4) == 0) {

            // The binary buffer is preferred over the text bytes. If neither form holds data, the
            // current field value is kept (0 on a fresh message) and still marked as loaded.
            if ((alertIdState & 1) > 0 || isBBSet()) {
                alertId = getLong(bb, ALERTID_BBOFFSET + longSymbolLengthAdjustment);

            } else if ((alertIdState & 2) > 0 || bytesSet) {
                alertId = getLong(bytes, offset + ALERTID_OFFSET + longSymbolLengthAdjustment, ALERTID_LENGTH);

            }

            alertIdState |= 4;
        }

        return alertId;
    }


    public double getTriggerValue() {
        if ((triggerValueState & 4) == 0) {

            if ((triggerValueState & 1) > 0 || isBBSet()) {
                triggerValue = getDouble(bb, TRIGGERVALUE_BBOFFSET + longSymbolLengthAdjustment);

            } else if ((triggerValueState & 2) > 0 || bytesSet) {
                triggerValue = getDouble(bytes, offset + TRIGGERVALUE_OFFSET + longSymbolLengthAdjustment, TRIGGERVALUE_LENGTH);

            }

            triggerValueState |= 4;
        }

        return triggerValue;
    }


    protected void setAllStates(byte state) {
        super.setAllStates(state);

        alertIdState = state;

        triggerValueState = state;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", ");
        sb.append(this.getAlertId());
        sb.append(", ");
        sb.append(this.getTriggerValue());
        return sb.toString();
    }


}
