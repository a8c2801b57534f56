/*
 * Identifies a trade by symbol, exchange code, trade time and sequence number so that trades can
 * be used as hash keys and sorted. The constructor stores a positive match ID in place of the
 * sequence. Equality and hashing use the same four fields, and ordering goes symbol, time,
 * sequence, then exchange code.
 */
package com.selvevia.datacache.data;

import com.selvevia.datacache.messaging.GenericDataMessage;

import java.util.Arrays;

public class TradeKey implements Comparable {
    private byte[] symbol;
    private byte[] excode;
    private long tradeTime;
    private long sequence;

    public TradeKey(byte[] symbol, byte[] excode, long tradeTime, long sequence, long matchID) {
        this.symbol = symbol;
        this.excode = excode;
        this.tradeTime = tradeTime;
        // A positive matchID replaces the sequence. For example, sequence 42 with matchID 7 stores
        // 7, while a matchID of 0 or less keeps 42.
        this.sequence = matchID > 0 ? matchID : sequence;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TradeKey tradeKey = (TradeKey) o;

        if (sequence != tradeKey.sequence) return false;
        if (excode != null ? !Arrays.equals(excode, tradeKey.excode) : tradeKey.excode != null) return false;
        if (!Arrays.equals(symbol, tradeKey.symbol)) return false;
        if (tradeTime != tradeKey.tradeTime) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = Arrays.hashCode(symbol);
        result = 31 * result + (excode != null ? Arrays.hashCode(excode) : 0);
        // Folds the 64-bit time into 32 bits by XORing its high and low halves, so keys that are
        // equal by equals also hash alike.
        result = 31 * result + (int) (tradeTime ^ (tradeTime >>> 32));
        result = 31 * result + (int) (sequence ^ (sequence >>> 32));
        return result;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TradeKey, ");
        sb.append(symbol != null ? new String(symbol) : null);
        sb.append(", ");
        sb.append(excode != null ? new String(excode) : null);
        sb.append(", ");
        sb.append(tradeTime);
        sb.append(", ");
        sb.append(sequence);

        return sb.toString();
    }

    public int compareTo(Object obj) {
        // Any argument that is not a TradeKey throws ClassCastException here.
        TradeKey that = (TradeKey) obj;
        // A null symbol sorts before any non-null one, and two null symbols tie, so the time
        // decides.
        int symbolCompare = (symbol == null && that.symbol == null) ? 0 : (symbol == null ? -1 : (that.symbol == null ? 1 : GenericDataMessage.compare(symbol, that.symbol)));
        if (symbolCompare != 0) return symbolCompare;
        int dateCompare = (tradeTime > that.tradeTime) ? 1 : ((tradeTime < that.tradeTime) ? -1 : 0);
        if (dateCompare != 0) return dateCompare;
        int sequenceCompare = (sequence > that.sequence) ? 1 : ((sequence < that.sequence) ? -1 : 0);
        if (sequenceCompare != 0) return sequenceCompare;
        // Exchange code is the last tie-breaker, with null codes first.
        return (excode == null && that.excode == null) ? 0 : (excode == null ? -1 : (that.excode == null ? 1 : GenericDataMessage.compare(excode, that.excode)));
    }
}
