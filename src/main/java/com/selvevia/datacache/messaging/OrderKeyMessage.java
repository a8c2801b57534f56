/*
 * Holds the shared fields of order-keyed market data messages: exchange code, currency, timestamp,
 * instrument type, order ID and symbol. They can live in up to three forms: decoded objects, a
 * binary ByteBuffer, or a fixed-width text byte array. Each field has a state with three bits: 1
 * means the buffer holds it, 2 means the byte array holds it, and 4 means the object is decoded.
 * Getters decode lazily and set bit 4. writeBB and writeBytes copy any field missing from a form
 * and set its bit. The order reference built from these fields drives equality, hashing and
 * conflation, so messages about one order replace each other.
 */
package com.selvevia.datacache.messaging;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.messaging.impl.BookOrder;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

public abstract class OrderKeyMessage extends AbstractSymbolLocateMessage {

  /* data */
  private byte[] excode;
  private byte[] currencyID;
  private Long timestamp;
  private InstrumentType instrumentType;
  private byte[] orderID;
  private byte[] symbol;

  /**
   * Each field's state bits are: 1 for ByteBuffer written, 2 for byte array written, and 4 for
   * object decoded. setAllStates sets them together, and setSymbol resets the symbol state alone.
   */
  private int excodeState, currencyState, timestampState, typeState, orderIDState, symbolState;

  /* offsets */
  protected static final int EXCODE_OFFSET = 5;
  protected static final int CURRENCY_OFFSET = 10;
  public static final int TIMESTAMP_OFFSET = 13;
  public static final int INSTRUMENTTYPE_OFFSET = 22;
  protected static final int INSTRUMENTTYPE_LEN = 2;
  protected static final int ORDERID_OFFSET = 24;
  public static final short STR_LENGTH = 45;

  /**
   * Binary layout spans excode 1–5, currency 6–8, an 8-byte long timestamp 9–16, order ID 17–37
   * and the type byte at 38, giving BB_LENGTH 39. The type follows the order ID here, so long
   * format shifts it.
   */
  protected static final int EXCODE_BBOFFSET = 1;
  protected static final int CURRENCY_BBOFFSET = 6;
  public static final int TIMESTAMP_BBOFFSET = 9;
  public static final int ORDERID_BBOFFSET = 17;
  private static final int INSTRUMENTTYPE_BBOFFSET = 38;
  public static final int BB_LENGTH = 39;

  /**
   * Each subclass chooses where the symbol sits. Reads and writes add the order ID widening,
   * because in both layouts the symbol comes after the order ID.
   */
  private final int symbolOffset;
  private final int symbolBBOffset;

  /**
   * Cached decoded views. They are dropped by resetTransientFields and shared by copyTransients.
   */
  private transient String orderReference, symbolString, excodeString, currencyString,
      orderIDString, mmidString;
  private transient Date timestampDate;

  /* standard key building */
  @Override
  public ConflationKey getConflationKey() {
    // Every subclass uses BookOrder.class as the key type. All order-keyed messages with the same
    // order reference therefore conflate together, whatever their concrete class.
    return new ConflationKey(BookOrder.class, getOrderReference());
  }
  
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    OrderKeyMessage orderKeyMessage = (OrderKeyMessage) o;
    // Only the order reference is compared, not timestamp or type. Two updates to the same order
    // are equal, which matches the conflation key.
    return getOrderReference().equals(orderKeyMessage.getOrderReference());
  }
  
  @Override
  public int hashCode() {
    // The hash mixes a constant class tag with the reference, so it agrees with equals, which
    // compares only references.
    return Arrays.hashCode(BookOrder.MSG_NAME) * 31 + getOrderReference().hashCode();
  }

  @Override
  public boolean isConflatable() {
    return true;
  }

  /* bytebuffer writerintf */
  protected OrderKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength,
      int longMsgLengthAdjustment, int symbolBBOffset, int symbolOffset) {
    // The order ID and symbol widening amounts are added to whatever the subclass passes. The
    // superclass then accounts for both fields when long format is set.
    super(msgType, msgName, bbLength, strLength,
        longMsgLengthAdjustment + LONG_ORDERID_LENGTH_ADJUSTMENT + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    this.symbolBBOffset = symbolBBOffset;
    this.symbolOffset = symbolOffset;
  }

  protected OrderKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength,
      ByteBuffer bb, int longMsgLengthAdjustment, int symbolBBOffset, int symbolOffset) {
    super(msgType, msgName, bbLength, strLength, bb, true,
        longMsgLengthAdjustment + LONG_ORDERID_LENGTH_ADJUSTMENT + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    this.symbolBBOffset = symbolBBOffset;
    this.symbolOffset = symbolOffset;
  }

  /* standard byte array writerintf */
  protected OrderKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength,
      byte[] bytes, int offset, boolean copy, int longMsgLengthAdjustment, int symbolBBOffset,
      int symbolOffset) {
    super(msgType, msgName, bbLength, strLength, bytes, offset, copy, longMsgLengthAdjustment
        + LONG_ORDERID_LENGTH_ADJUSTMENT + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    this.symbolBBOffset = symbolBBOffset;
    this.symbolOffset = symbolOffset;
  }

  protected OrderKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength,
      ByteBuffer bb, boolean copy, int longMsgLengthAdjustment, int symbolBBOffset,
      int symbolOffset) {
    super(msgType, msgName, bbLength, strLength, bb, copy, longMsgLengthAdjustment
        + LONG_ORDERID_LENGTH_ADJUSTMENT + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    this.symbolBBOffset = symbolBBOffset;
    this.symbolOffset = symbolOffset;
  }
  
  @Override
  protected void resetTransientFields() {
    // The superclass's cached values are cleared first, then this class's. A later getter then
    // rebuilds each string from the current data.
    super.resetTransientFields();
    orderReference = null;
    symbolString = null;
    excodeString = null;
    currencyString = null;
    orderIDString = null;
    mmidString = null;
    timestampDate = null;
  }
  
  @Override
  protected void copyTransients(GenericDataMessage copy) {
    super.copyTransients(copy);
    // The copy must be an OrderKeyMessage; otherwise the cast fails.
    OrderKeyMessage okm = (OrderKeyMessage)copy;
    okm.orderReference = orderReference;
    okm.symbolString = symbolString;
    okm.excodeString = excodeString;
    okm.currencyString = currencyString;
    okm.orderIDString = orderIDString;
    okm.mmidString = mmidString;
    okm.timestampDate = timestampDate;
  }

  protected OrderKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength,
      String excode, String currencyID, Date timestamp, InstrumentType instrumentType,
      String orderID, String symbol, int longMsgLengthAdjustment, int symbolBBOffset,
      int symbolOffset) {
    // Strings are turned into bytes and a Date into epoch milliseconds. A null Date passes null
    // on, and the byte-array constructor replaces it with the current time.
    this(msgType, msgName, bbLength, strLength, getBytesFast(excode),
        getBytesFast(currencyID),
        timestamp != null ? timestamp.getTime() : null, instrumentType, getBytesFast(orderID),
        getBytesFast(symbol), longMsgLengthAdjustment, symbolBBOffset, symbolOffset);
  }

  protected OrderKeyMessage(int msgType, byte[] msgName, int bbLength, short strLength,
      byte[] excode, byte[] currencyID, Long timestamp, InstrumentType instrumentType,
      byte[] orderID, byte[] symbol, int longMsgLengthAdjustment, int symbolBBOffset,
      int symbolOffset) {
    super(msgType, msgName, bbLength, strLength,
        longMsgLengthAdjustment + LONG_ORDERID_LENGTH_ADJUSTMENT + LONG_SYMBOL_LENGTH_ADJUSTMENT);
    this.symbolBBOffset = symbolBBOffset;
    this.symbolOffset = symbolOffset;
    this.currencyID = currencyID;
    this.excode = excode;
    // A missing timestamp becomes the creation time, so a message built from fields always has a
    // timestamp.
    this.timestamp = timestamp == null ? System.currentTimeMillis() : timestamp;
    this.instrumentType = instrumentType;
    this.symbol = symbol;
    this.orderID = orderID;
    // Long format is chosen when a field exceeds its short width: 12 bytes for the symbol, 21 for
    // the order ID. For example, a 15-byte symbol widens the layout.
    if ((symbol != null && symbol.length > 12)
        || orderID.length > 21) {
      setLongFormat();
    }
    // State 4 marks every field as decoded while neither buffer holds it yet. The first writeBB or
    // writeBytes then copies them all.
    setAllStates((byte) 4);
  }

  /* currency ID */
  public String getCurrencyID() {
    if (currencyString == null) {
      currencyString = toString(getCurrencyIDBytes());
    }
    return currencyString;
  }

  public byte[] getCurrencyIDBytes() {
    if ((currencyState & 4) == 0) {
      // The ByteBuffer is preferred over the byte array when both are available. When neither is
      // present, the constructor's value is kept and only marked decoded.
      if ((currencyState & 1) > 0 || isBBSet()) {
        currencyID = getStringBytes(bb, CURRENCY_BBOFFSET, 3);
      } else if ((currencyState & 2) > 0 || bytesSet) {
        currencyID = getStringBytes(bytes, CURRENCY_OFFSET + offset, 3);
      }
      currencyState |= 4;
    }
    return currencyID;
  }

  /* exchange code */
  public String getExcode() {
    if (excodeString == null) {
      excodeString = toString(getExcodeBytes());
    }
    return excodeString;
  }

  public byte[] getExcodeBytes() {
    if ((excodeState & 4) == 0) {
      if ((excodeState & 1) > 0 || isBBSet()) {
        excode = getStringBytes(bb, EXCODE_BBOFFSET, 5);
      } else if ((excodeState & 2) > 0 || bytesSet) {
        excode = getStringBytes(bytes, EXCODE_OFFSET + offset, 5);
      }
      excodeState |= 4;
    }
    return excode;
  }

  /* timestamp */
  public Date getTimestamp() {
    // getLongTimestamp is called for its side effect of loading the timestamp field, which the
    // Date is then built from.
    if (timestampDate == null && getLongTimestamp() != null) {
      timestampDate = new Date(timestamp);
    }
    return timestampDate;
  }
  
  public Long getLongTimestamp() {
    if ((timestampState & 4) == 0) {
      if ((timestampState & 1) > 0 || isBBSet()) {
        // The buffer stores raw epoch milliseconds. The byte array stores a HHMMSSmmm time of day,
        // decoded by getLongHHMMSSmmmTimestamp.
        timestamp = getLong(bb, TIMESTAMP_BBOFFSET);
      } else if ((timestampState & 2) > 0 || bytesSet) {
        timestamp = getLongHHMMSSmmmTimestamp(bytes, offset + TIMESTAMP_OFFSET);
      }
      timestampState |= 4;
    }
    return timestamp;
  }

  /* order ID */
  public String getOrderID() {
    if (orderIDString == null) {
      orderIDString = toString(getOrderIDBytes());
    }
    return orderIDString;
  }

  public byte[] getOrderIDBytes() {
    if ((orderIDState & 4) == 0) {
      if ((orderIDState & 1) > 0 || isBBSet()) {
        // In long format the read width grows from 21 by longOrderIdLengthAdjustment.
        orderID = getStringBytes(bb, ORDERID_BBOFFSET, 21 + longOrderIdLengthAdjustment);
      } else if ((orderIDState & 2) > 0 || bytesSet) {
        orderID = getStringBytes(bytes, ORDERID_OFFSET + offset, 21 + longOrderIdLengthAdjustment);
      }
      orderIDState |= 4;
    }
    return orderID;
  }

  @Override
  public String getSymbol() {
    if (symbolString == null) {
      symbolString = toString(getSymbolBytes());
    }
    return symbolString;
  }

  public void setSymbol(String symbol) {
    setSymbol(getBytesFast(symbol));
    // The cached string is set after the delegate call, because the byte version clears
    // symbolString.
    symbolString = symbol;
  }

  public void setSymbol(byte[] symbol) {
    // The current and new symbols are passed with the 12-byte short width to checkFormat before
    // anything is overwritten.
    checkFormat(getSymbolBytes(), symbol, 12);
    symbolString = null;
    this.symbol = symbol;
    // Resetting to 4 drops the buffer bits. The new symbol is marked written only into the forms
    // that exist and are updated below.
    symbolState = 4;
    if (bb != null) {
      // The width is 12 plus longSymbolLengthAdjustment, and the position is shifted past a
      // widened order ID.
      putString(symbol, bb, symbolBBOffset + longOrderIdLengthAdjustment, 12 + longSymbolLengthAdjustment);
      symbolState |= 1;
    }
    if (bytes != null) {
      putString(symbol, bytes, offset + symbolOffset + longOrderIdLengthAdjustment, 12 + longSymbolLengthAdjustment);
      symbolState |= 2;
    }
  }

  public byte[] getSymbolBytes() {
    if ((symbolState & 4) == 0) {
      if ((symbolState & 1) > 0 || isBBSet()) {
        symbol = getStringBytes(bb, symbolBBOffset + longOrderIdLengthAdjustment, 
            12 + longSymbolLengthAdjustment);
      } else if ((symbolState & 2) > 0 || bytesSet) {
        symbol = getStringBytes(bytes, offset + symbolOffset + longOrderIdLengthAdjustment,
            12 + longSymbolLengthAdjustment);
      }
      symbolState |= 4;
    }
    return symbol;
  }

  /**
   * Exchanges whose order IDs need the root symbol and market maker ID to be unique. Membership is
   * tested against the decoded exchange code string.
   */
  private static HashSet<String> COMPLEX_ORDERREFS = new HashSet<String>(6);
  static {
    COMPLEX_ORDERREFS.add("TSX");
    COMPLEX_ORDERREFS.add("CDX");
    COMPLEX_ORDERREFS.add("TSVB");
    COMPLEX_ORDERREFS.add("TSXB");
    COMPLEX_ORDERREFS.add("CNQ");
    COMPLEX_ORDERREFS.add("PURE");
    COMPLEX_ORDERREFS.add("ALPHA");
    COMPLEX_ORDERREFS.add("AQN");
    COMPLEX_ORDERREFS.add("AQNL");
    COMPLEX_ORDERREFS.add("MOE");
  }

  public static String getOrderReference(byte[] excode, byte[] symbol, byte[] mmid,
      byte[] orderID) {
    // For these exchanges the symbol is cut at its first ':'. For example, "ABC:U" gives the root
    // "ABC"; a symbol without ':' is kept whole. The reference is built from excode, root symbol,
    // market maker ID and order ID. Other exchanges use only excode and order ID.
    if (COMPLEX_ORDERREFS.contains(toString(excode))) {
      int i = 0;
      while (i < symbol.length && symbol[i] != ':')
        i++;
      byte[] rootSymbolBytes = Arrays.copyOf(symbol, i);
      return toString(new byte[][] {excode, rootSymbolBytes, mmid, orderID});
    } else {
      return toString(new byte[][] {excode, orderID});
    }
  }

  public String getOrderReference() {
    if (orderReference == null) {
      // The order ID is loaded first, because the null check reads the field that this call fills.
      // With no order ID the reference stays null.
      final byte[] orderIDBytes = getOrderIDBytes();
      orderReference = (orderID != null) ? getOrderReference(getExcodeBytes(), getSymbolBytes(),
          getMarketMakerIDBytes(), orderIDBytes) : null;
    }
    return orderReference;
  }

  public InstrumentType getInstrumentType() {
    if ((typeState & 4) == 0) {
      if ((typeState & 1) > 0 || isBBSet()) {
        // Absolute positioning is needed because the type is a single byte. Long format moves it
        // past the widened order ID.
        bb.position(INSTRUMENTTYPE_BBOFFSET + longOrderIdLengthAdjustment);
        byte typeByte = bb.get();
        // A zero byte means no type. The field is left as it was, null when decoded from a buffer.
        if (typeByte != 0) {
          instrumentType = InstrumentType.valueOf(typeByte);
        }
      } else if ((typeState & 2) > 0 || bytesSet) {
        // The text form holds the type as a two-position integer before the order ID, so no
        // long-format shift applies here.
        int typeValue = getInteger(bytes, offset + INSTRUMENTTYPE_OFFSET, INSTRUMENTTYPE_LEN);
        if (typeValue != 0) {
          instrumentType = InstrumentType.valueOf(typeValue);
        }
      }
      typeState |= 4;
    }
    return instrumentType;
  }

  public String getMarketMakerID() {
    if (mmidString == null) {
      mmidString = toString(getMarketMakerIDBytes());
    }
    return mmidString;
  }

  /**
   * Supplied by each subclass. It feeds the complex order reference and getMarketMakerID.
   */
  public abstract byte[] getMarketMakerIDBytes();

  @Override
  protected void writeBB() {
    // Each field is written only if its bit 1 is clear. Getters load values from the byte array
    // first when only that form exists, which converts text to binary.
    super.writeBB();
    if ((currencyState & 1) == 0) {
      putString(getCurrencyIDBytes(), bb, CURRENCY_BBOFFSET, 3);
      currencyState |= 1;
    }
    if ((excodeState & 1) == 0) {
      putString(getExcodeBytes(), bb, EXCODE_BBOFFSET, 5);
      excodeState |= 1;
    }
    if ((timestampState & 1) == 0) {
      putLong(getLongTimestamp(), bb, TIMESTAMP_BBOFFSET);
      timestampState |= 1;
    }
    if ((orderIDState & 1) == 0) {
      putString(getOrderIDBytes(), bb, ORDERID_BBOFFSET, 21 + longOrderIdLengthAdjustment);
      orderIDState |= 1;
    }
    if ((typeState & 1) == 0) {
      bb.position(INSTRUMENTTYPE_BBOFFSET + longOrderIdLengthAdjustment);
      // A null type is written as 0, which getInstrumentType reads back as no type.
      bb.put(getInstrumentType() != null ? (byte) getInstrumentType().intValue() : (byte) 0);
      typeState |= 1;
    }
    if ((symbolState & 1) == 0) {
      putString(getSymbolBytes(), bb, symbolBBOffset + longOrderIdLengthAdjustment, 12 + longSymbolLengthAdjustment);
      symbolState |= 1;
    }
  }

  @Override
  protected void writeBytes() {
    super.writeBytes();
    /* write remaining fields */
    if ((currencyState & 2) == 0) {
      putString(getCurrencyIDBytes(), bytes, offset + CURRENCY_OFFSET, 3);
      currencyState |= 2;
    }
    if ((excodeState & 2) == 0) {
      putString(getExcodeBytes(), bytes, offset + EXCODE_OFFSET, 5);
      excodeState |= 2;
    }
    if ((timestampState & 2) == 0) {
      // The epoch-millisecond timestamp is written as HHMMSSmmm text, so only the time of day is
      // stored in this form.
      putHHMMSSmmmTimestamp(getLongTimestamp(), bytes, offset + TIMESTAMP_OFFSET);
      timestampState |= 2;
    }
    if ((typeState & 2) == 0) {
      // A null type is written as 0.
      putInt(getInstrumentType() != null ? (byte) getInstrumentType().intValue() : 0,
          bytes, offset + INSTRUMENTTYPE_OFFSET, INSTRUMENTTYPE_LEN);
      typeState |= 2;
    }
    if ((orderIDState & 2) == 0) {
      putString(getOrderIDBytes(), bytes, offset + ORDERID_OFFSET, 21 + longOrderIdLengthAdjustment);
      orderIDState |= 2;
    }
    // The symbol is written last, at its subclass offset shifted by the order ID widening.
    if ((symbolState & 2) == 0) {
      putString(getSymbolBytes(), bytes, offset + symbolOffset + longOrderIdLengthAdjustment,
          12 + longSymbolLengthAdjustment);
      symbolState |= 2;
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(super.toString());
    sb.append(", ");
    sb.append(getExcode());
    sb.append(", ");
    sb.append(getCurrencyID());
    sb.append(", ");
    // A null timestamp is appended as "null" rather than formatted.
    sb.append(getLongTimestamp() != null ? getFormattedTimestamp(getLongTimestamp()) : getLongTimestamp());
    sb.append(", ");
    sb.append(getInstrumentType());
    sb.append(", ");
    sb.append(getOrderID());
    sb.append(", ");
    sb.append(getMarketMakerID());
    sb.append(", ");
    sb.append(getOrderReference());
    sb.append(", ");
    sb.append(getSymbol());
    return sb.toString();
  }

  @Override
  protected void setAllStates(byte state) {
    super.setAllStates(state);
    // Every field's state is replaced, not combined with the existing bits.
    timestampState = state;
    currencyState = state;
    excodeState = state;
    typeState = state;
    orderIDState = state;
    symbolState = state;
  }

  
}
