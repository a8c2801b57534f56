/*
 * Holds one market maker's buy and sell position in a symbol as a conflatable message, where each
 * field can live in three places: a Java field, a binary ByteBuffer bb, and a fixed-width byte
 * array bytes read from offset. Each field has a state int whose bits record whether it has been
 * written to bb (1), written to bytes (2), or loaded into the Java field (4). Getters decode a
 * field on first use and then set bit 4, while setters store the value, reset the state to 4 and
 * write straight into whichever buffers exist. writeBB and writeBytes run the superclass step
 * first, then encode only the fields whose written bit is still clear. Every buffer position is
 * shifted by the superclass's longSymbolLengthAdjustment.
 */
package com.selvevia.datacache.messaging.impl;

import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.NetHouseData;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.messaging.GenericDataMessage;
import com.selvevia.datacache.messaging.SymbolInfoKeyMessage;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Equality, hashing, ordering and the conflation key all turn on the market maker ID, with equals
 * and hashCode also folding in the superclass's result.
 */
public class NethousePosition
      extends SymbolInfoKeyMessage
      implements NetHouseData, Comparable {

   /**
    * Name and type are handed to every superclass constructor below, so all four buffer-backed
    * forms and the field form identify themselves the same way.
    */
   public static final byte[] MSG_NAME = "NHPos".getBytes();
   public static final int MSG_TYPE = 39;

   /**
    * Market maker identifier
    */
   private String marketMakerID;
   /**
    * Buy volume for a market maker and investment company
    */
   private long buyVolume;
   /**
    * Buy Value for the market maker and investment company;
    */
   private Price buyValue;
   /**
    * Sell volume for a market maker and investment company.
    */
   private long sellVolume;
   /**
    * Sell value for a market maker and an investment company
    */
   private Price sellValue;
   /**
    * Volume for Buy Blocks for a given Market Maker
    */
   private long buyBlockVolume;
   /**
    * Total value for all Buy Block trades
    */
   private Price buyBlockValue;
   /**
    * Total number of trades executed by the market maker within a given type of investment company
    */
   private int buyTransactions;
   /**
    * Number of Buy Block Transactions
    */
   private int buyBlockTransactions;
   /**
    * Volume for Sell Blocks for a given Market Maker, for a given IC
    */
   private long sellBlockVolume;
   /**
    * Total value for all Sell Block trades
    */
   private Price sellBlockValue;
   /**
    * Total number of trades executed by the market maker within a given type of investment company
    */
   private int sellTransactions;
   /**
    * Number of Sell Block Transactions
    */
   private int sellBlockTransactions;

   // State bits: 1 = written to bb, 2 = written to bytes, 4 = field value loaded
   private int mmidState;
   private int buyVolumeState;
   private int buyValueState;
   private int buyTransactionsState;
   private int buyBlockTransactionsState;
   private int sellVolumeState;
   private int sellValueState;
   private int sellTransactionsState;
   private int sellBlockTransactionsState;
   private int buyBlockVolumeState;
   private int buyBlockValueState;
   private int sellBlockVolumeState;
   private int sellBlockValueState;

   /**
    * Binary positions before longSymbolLengthAdjustment; the gaps leave 4 bytes for the ID, 5 for
    * each Price, 8 for each long and 4 for each int. The order differs from the text layout: the
    * block buy value sits right after the ID at 34, e.g. 34 + 5 = 39 where the buy value starts.
    */
   private static final int MMID_BBOFFSET = 30;
   private static final int BUYBLOCKVALUE_BBOFFSET = 34;
   private static final int BUYVALUE_BBOFFSET = 39;
   private static final int BUYVOLUME_BBOFFSET = 44;
   private static final int SELLVALUE_BBOFFSET = 52;
   private static final int SELLVOLUME_BBOFFSET = 57;
   private static final int BUYBLOCKVOLUME_BBOFFSET = 65;
   private static final int SELLBLOCKVALUE_BBOFFSET = 73;
   private static final int SELLBLOCKVOLUME_BBOFFSET = 78;
   private static final int BUYTRANSACTIONS_BBOFFSET = 86;
   private static final int SELLTRANSACTIONS_BBOFFSET = 90;
   private static final int BUYBLOCKTRANSACTIONS_BBOFFSET = 94;
   private static final int SELLBLOCKTRANSACTIONS_BBOFFSET = 98;

   /**
    * End of the last binary field: SELLBLOCKTRANSACTIONS_BBOFFSET 98 plus a 4-byte int gives 102.
    */
   public static final int BB_LENGTH = 102;

   /**
    * Text positions are relative to offset; the ID spans 4 characters, 36 to 39, ending where the
    * buy volume starts at 40.
    */
   private static final int MMID_OFFSET = 36;

   /**
    * Widths passed to the put and get calls are 15 for volumes, 11 for values and 10 for counts,
    * so each offset is the previous one plus its width, e.g. 40 + 15 = 55 and 55 + 11 = 66.
    */
   private static final int BUYVOLUME_OFFSET = 40;
   private static final int BUYVALUE_OFFSET = 55;
   private static final int SELLVOLUME_OFFSET = 66;
   private static final int SELLVALUE_OFFSET = 81;
   private static final int BUYBLOCKVOLUME_OFFSET = 92;
   private static final int BUYBLOCKVALUE_OFFSET = 107;
   private static final int SELLBLOCKVOLUME_OFFSET = 118;
   private static final int SELLBLOCKVALUE_OFFSET = 133;
   private static final int BUYTRANSACTIONS_OFFSET = 144;
   private static final int SELLTRANSACTIONS_OFFSET = 154;
   private static final int BUYBLOCKTRANSACTIONS_OFFSET = 164;
   private static final int SELLBLOCKTRANSACTIONS_OFFSET = 174;
   /**
    * End of the text layout: the last count at 174 plus width 10 reaches 184.
    */
   public static final short STR_LENGTH = 184;

   @Override
   public GenericDataMessage.ConflationKey getConflationKey() {
      // Messages for the same symbol and market maker share a key and so conflate into one; symbol
      // "ABC" with ID "XYZ" gives "ABC_XYZ" under this class.
      return new GenericDataMessage.ConflationKey(this.getClass(), this.getSymbol() + "_" + this.getMarketMakerID());
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      // An exact class match is required, so a subclass instance never equals a NethousePosition.
      if ((o == null) || (getClass() != o.getClass())) return false;

      if (!super.equals(o)) return false;

      NethousePosition nhpos = (NethousePosition) o;

      // Calling the getter loads the ID from a buffer if it has not been read yet; a null ID on
      // this side throws NullPointerException.
      return (getMarketMakerID().equals(nhpos.getMarketMakerID()));
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      // Uses the same ID as equals on top of the superclass hash, so equal objects hash alike.
      result = 31 * result + getMarketMakerID().hashCode();
      return result;
   }

   public int compareTo(Object o) {
      if (this == o) return 0;
      // Unlike equals, null or another class raises ClassCastException instead of returning a
      // result.
      if ((o == null) || (getClass() != o.getClass())) throw new ClassCastException();
      NethousePosition nhpos = (NethousePosition) o;

      // Only the market maker IDs are compared, as plain String order; superclass fields play no
      // part in the ordering.
      return (getMarketMakerID().compareTo(nhpos.getMarketMakerID()));
   }

   public boolean isConflatable() {
      // Always true, so every instance takes part in conflation under the key from
      // getConflationKey.
      return true;
   }

   public NethousePosition() {
      // No source buffer is given, so every field state starts at 0 and stays so until a setter or
      // setAllStates changes it.
      super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, 0);
   }

   public NethousePosition(ByteBuffer buffy) {
      // Field states start at 0, so each getter decodes its field on first call from bb when it is
      // set, otherwise from bytes when bytesSet holds.
      super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, 0);
   }

   public NethousePosition(ByteBuffer buffy, boolean copy) {
      // Same as the single-argument buffer form, with the copy flag passed through to the
      // superclass unchanged.
      super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, buffy, copy, 0);
   }

   public NethousePosition(byte[] bytes, int off, boolean copy) {
      // Text-backed form; off becomes the base that every text offset in this class is added to.
      super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, bytes, off, copy, 0);
   }

   public NethousePosition(String excode,
                           String currencyID,
                           Date timestamp,
                           InstrumentType instrumentType,
                           String symbol,
                           String marketMakerID,
                           long buyVolume,
                           Price buyValue,
                           int buyTransactions,
                           long sellVolume,
                           Price sellValue,
                           int sellTransactions,
                           long buyBlockVolume,
                           Price buyBlockValue,
                           int buyBlockTransactions,
                           long sellBlockVolume,
                           Price sellBlockValue,
                           int sellBlockTransactions) {
      // Fields are assigned only after the superclass has been built, so no buffer exists yet to
      // write them into.
      super(MSG_TYPE, MSG_NAME, BB_LENGTH, STR_LENGTH, excode, currencyID, timestamp, instrumentType, symbol, 0);

      this.marketMakerID = marketMakerID;
      this.buyVolume = buyVolume;
      this.buyValue = buyValue;
      this.sellVolume = sellVolume;
      this.sellValue = sellValue;
      this.buyBlockVolume = buyBlockVolume;
      this.buyBlockValue = buyBlockValue;
      this.sellBlockVolume = sellBlockVolume;
      this.sellBlockValue = sellBlockValue;
      this.buyTransactions = buyTransactions;
      this.sellTransactions = sellTransactions;
      this.buyBlockTransactions = buyBlockTransactions;
      this.sellBlockTransactions = sellBlockTransactions;

      // State 4 marks every field as loaded, so getters return these values without decoding, and
      // with bits 1 and 2 clear the first writeBB or writeBytes encodes all of them.
      setAllStates((byte) 4);
   }

   protected void writeBytes() {
      // The superclass part is written first; each block below writes only while bit 2 is clear
      // and then sets it, so a second call re-encodes only fields changed by a setter.
      super.writeBytes();

      if ((buyVolumeState & 2) == 0) {
         // The getter supplies the value, decoding it from bb first if it has not been loaded, so
         // a message read as binary can be rendered as text.
         putLong(this.getBuyVolume(), bytes, offset + BUYVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
         buyVolumeState |= 2;
      }

      if ((buyValueState & 2) == 0) {
         putPrice(this.getBuyValue(), bytes, offset + BUYVALUE_OFFSET + longSymbolLengthAdjustment, 11);
         buyValueState |= 2;
      }

      if ((sellVolumeState & 2) == 0) {
         putLong(this.getSellVolume(), bytes, offset + SELLVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
         sellVolumeState |= 2;
      }

      if ((sellValueState & 2) == 0) {
         putPrice(this.getSellValue(), bytes, offset + SELLVALUE_OFFSET + longSymbolLengthAdjustment, 11);
         sellValueState |= 2;
      }

      if ((buyBlockVolumeState & 2) == 0) {
         putLong(this.getBuyBlockVolume(), bytes, offset + BUYBLOCKVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
         buyBlockVolumeState |= 2;
      }

      if ((buyBlockValueState & 2) == 0) {
         putPrice(this.getBuyBlockValue(), bytes, offset + BUYBLOCKVALUE_OFFSET + longSymbolLengthAdjustment, 11);
         buyBlockValueState |= 2;
      }

      if ((sellBlockVolumeState & 2) == 0) {
         putLong(this.getSellBlockVolume(), bytes, offset + SELLBLOCKVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
         sellBlockVolumeState |= 2;
      }

      if ((sellBlockValueState & 2) == 0) {
         putPrice(this.getSellBlockValue(), bytes, offset + SELLBLOCKVALUE_OFFSET + longSymbolLengthAdjustment, 11);
         sellBlockValueState |= 2;
      }

      if ((mmidState & 2) == 0) {
         // The ID is written into a 4-character slot at offset + 36 plus the adjustment.
         putString(this.getMarketMakerID(), bytes, offset + MMID_OFFSET + longSymbolLengthAdjustment, 4);
         mmidState |= 2;
      }

      if ((buyTransactionsState & 2) == 0) {
         // Transaction counts each take a 10-character slot; the four slots run 144, 154, 164 and
         // 174 from offset.
         putInt(this.getBuyTransactions(), bytes, offset + BUYTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
         buyTransactionsState |= 2;
      }

      if ((sellTransactionsState & 2) == 0) {
         putInt(this.getSellTransactions(), bytes, offset + SELLTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
         sellTransactionsState |= 2;
      }

      if ((buyBlockTransactionsState & 2) == 0) {
         putInt(this.getBuyBlockTransactions(), bytes, offset + BUYBLOCKTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
         buyBlockTransactionsState |= 2;
      }

      if ((sellBlockTransactionsState & 2) == 0) {
         putInt(this.getSellBlockTransactions(), bytes, offset + SELLBLOCKTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
         sellBlockTransactionsState |= 2;
      }
   }

   public String toString() {
      // Each value comes from its getter, so printing forces every field to load; the order is ID,
      // then buy and sell volume, value and count, then the block buy and block sell triples.
      StringBuffer sb;

      sb = new StringBuffer();
      sb.append(super.toString());
      sb.append(", ");
      sb.append(this.getMarketMakerID());
      sb.append(", ");
      sb.append(this.getBuyVolume());
      sb.append(", ");
      sb.append(this.getBuyValue());
      sb.append(", ");
      sb.append(this.getBuyTransactions());
      sb.append(", ");
      sb.append(this.getSellVolume());
      sb.append(", ");
      sb.append(this.getSellValue());
      sb.append(", ");
      sb.append(this.getSellTransactions());
      sb.append(", ");
      sb.append(this.getBuyBlockVolume());
      sb.append(", ");
      sb.append(this.getBuyBlockValue());
      sb.append(", ");
      sb.append(this.getBuyBlockTransactions());
      sb.append(", ");
      sb.append(this.getSellBlockVolume());
      sb.append(", ");
      sb.append(this.getSellBlockValue());
      sb.append(", ");
      sb.append(this.getSellBlockTransactions());

      return sb.toString();
   } //end toString()

   public String getMarketMakerID() {

      // Bit 4 clear means the field has not been read yet; once set, later calls return the cached
      // value without touching either buffer.
      if ((mmidState & 4) == 0) {
         // Binary data wins over text whenever bb is marked written for this field or is set as a
         // whole.
         if (((mmidState & 1) > 0) || isBBSet()) {
            marketMakerID = getString(bb, MMID_BBOFFSET + longSymbolLengthAdjustment, 4);
         }
         else {
            // If neither buffer applies, the field keeps whatever it holds, null for a fresh
            // no-arg instance, and the next line still marks it loaded.
            if (((mmidState & 2) > 0) || bytesSet) {
               marketMakerID = getString(bytes, offset + MMID_OFFSET + longSymbolLengthAdjustment, 4);
            }
         }

         mmidState |= 4;
      }
      return marketMakerID;
   }

   public void setMarketMakerID(String marketMakerID) {
      this.marketMakerID = marketMakerID;

      // Assigning 4 rather than OR-ing clears bits 1 and 2, so even after the direct writes below,
      // the next writeBB or writeBytes writes the ID again.
      mmidState = 4;

      // Each buffer that already exists is updated in place so it never holds a stale ID; buffers
      // not yet created pick the value up when first written.
      if (bb != null) {
         putString(marketMakerID, bb, MMID_BBOFFSET + longSymbolLengthAdjustment, 4);
      }

      if (bytes != null) {
         putString(marketMakerID, bytes, offset + MMID_OFFSET + longSymbolLengthAdjustment, 4);
      }
   }

   public long getBuyVolume() {
      if ((buyVolumeState & 4) == 0) {
         if (((buyVolumeState & 1) > 0) || isBBSet()) {
            // Reads the binary long at 44 plus the adjustment; with an adjustment of 0 it starts
            // at byte 44, right after the 5-byte buy value at 39.
            buyVolume = getNonNullableLong(bb, BUYVOLUME_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((buyVolumeState & 2) > 0) || bytesSet) {
               // Text fallback reads 15 characters starting at offset + 40 plus the adjustment.
               buyVolume = getNonNullableLong(bytes, offset + BUYVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
            }
         }

         buyVolumeState |= 4;
      }

      return buyVolume;
   }

   public Price getBuyValue() {
      if ((buyValueState & 4) == 0) {
         if (((buyValueState & 1) > 0) || isBBSet()) {
            // Binary prices are read without a width; the text form passes 11 characters.
            buyValue = getPrice(bb, BUYVALUE_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((buyValueState & 2) > 0) || bytesSet) {
               buyValue = getPrice(bytes, offset + BUYVALUE_OFFSET + longSymbolLengthAdjustment, 11);
            }
         }

         buyValueState |= 4;
      }

      return buyValue;
   }

   public int getBuyTransactions() {
      if ((buyTransactionsState & 4) == 0) {
         if (((buyTransactionsState & 1) > 0) || isBBSet()) {
            buyTransactions = getInt(bb, BUYTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((buyTransactionsState & 2) > 0) || bytesSet) {
               // The text count is parsed from 10 characters, while the binary form reads a plain
               // int at 86 plus the adjustment.
               buyTransactions = getInteger(bytes, offset + BUYTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
            }
         }

         buyTransactionsState |= 4;
      }
      return buyTransactions;
   }

   public void setBuyBlockTransactions(int buyBlockTransactions) {
      this.buyBlockTransactions = buyBlockTransactions;

      // Clearing the written bits here means a later writeBB or writeBytes writes this count
      // again, even though the lines below have already updated both buffers.
      buyBlockTransactionsState = 4;

      if (bb != null) {
         // With the state just set to 4, the getter returns the value stored above rather than
         // decoding the old buffer content.
         putInt(this.getBuyBlockTransactions(), bb, BUYBLOCKTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
      }
      if (bytes != null) {
         putInt(this.getBuyBlockTransactions(), bytes, offset + BUYBLOCKTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
      }
   }

   public int getBuyBlockTransactions() {
      // Same lazy pattern as the other counts: binary int at 94, else 10 characters at offset +
      // 164, each plus the adjustment.
      if ((buyBlockTransactionsState & 4) == 0) {
         if (((buyBlockTransactionsState & 1) > 0) || isBBSet()) {
            buyBlockTransactions = getInt(bb, BUYBLOCKTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((buyBlockTransactionsState & 2) > 0) || bytesSet) {
               buyBlockTransactions = getInteger(bytes, offset + BUYBLOCKTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
            }
         }

         buyBlockTransactionsState |= 4;
      }

      return buyBlockTransactions;
   }

   public void setBuyTransactions(int buyTransactions) {
      this.buyTransactions = buyTransactions;

      // Resets to loaded-only, so the buffer writes below are not recorded in bits 1 or 2.
      buyTransactionsState = 4;

      if (bb != null) {
         putInt(this.getBuyTransactions(), bb, BUYTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
      }
      if (bytes != null) {
         putInt(this.getBuyTransactions(), bytes, offset + BUYTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
      }
   }

   public void setBuyVolume(long buyVolume) {
      this.buyVolume = buyVolume;

      // Same reset as the other setters; the volume then goes to bb as an 8-byte long and to bytes
      // in 15 characters.
      buyVolumeState = 4;

      if (bb != null) {
         putLong(this.getBuyVolume(), bb, BUYVOLUME_BBOFFSET + longSymbolLengthAdjustment);
      }

      if (bytes != null) {
         putLong(this.getBuyVolume(), bytes, offset + BUYVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
      }
   }

   public void setBuyValue(Price buyValue) {
      this.buyValue = buyValue;

      // After the reset, the getter below returns this Price as given, with no decoding.
      buyValueState = 4;

      if (bb != null) {
         putPrice(this.getBuyValue(), bb, BUYVALUE_BBOFFSET + longSymbolLengthAdjustment);
      }

      if (bytes != null) {
         putPrice(this.getBuyValue(), bytes, offset + BUYVALUE_OFFSET + longSymbolLengthAdjustment, 11);
      }
   }

   public long getSellVolume() {
      // Lazy load from bb at 57 or from text at offset + 66, each plus the adjustment.
      if ((sellVolumeState & 4) == 0) {
         if (((sellVolumeState & 1) > 0) || isBBSet()) {
            sellVolume = getNonNullableLong(bb, SELLVOLUME_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((sellVolumeState & 2) > 0) || bytesSet) {
               sellVolume = getNonNullableLong(bytes, offset + SELLVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
            }
         }

         sellVolumeState |= 4;
      }

      return sellVolume;
   }

   public Price getSellValue() {
      // Lazy load from bb at 52 or from 11 characters at offset + 81, each plus the adjustment.
      if ((sellValueState & 4) == 0) {
         if (((sellValueState & 1) > 0) || isBBSet()) {
            sellValue = getPrice(bb, SELLVALUE_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((sellValueState & 2) > 0) || bytesSet) {
               sellValue = getPrice(bytes, offset + SELLVALUE_OFFSET + longSymbolLengthAdjustment, 11);
            }
         }

         sellValueState |= 4;
      }

      return sellValue;
   }

   public int getSellTransactions() {
      // Binary int at 90, else 10 characters at offset + 154, each plus the adjustment.
      if ((sellTransactionsState & 4) == 0) {
         if (((sellTransactionsState & 1) > 0) || isBBSet()) {
            sellTransactions = getInt(bb, SELLTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((sellTransactionsState & 2) > 0) || bytesSet) {
               sellTransactions = getInteger(bytes, offset + SELLTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
            }
         }

         sellTransactionsState |= 4;
      }

      return sellTransactions;
   }

   public void setSellTransactions(int sellTransactions) {
      this.sellTransactions = sellTransactions;

      // Clears the written bits; both buffers are updated directly below.
      sellTransactionsState = 4;

      if (bb != null) {
         putInt(this.getSellTransactions(), bb, SELLTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
      }
      if (bytes != null) {
         putInt(this.getSellTransactions(), bytes, offset + SELLTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
      }
   }

   public int getSellBlockTransactions() {
      // Binary int at 98, the last binary field, else 10 characters at offset + 174.
      if ((sellBlockTransactionsState & 4) == 0) {
         if (((sellBlockTransactionsState & 1) > 0) || isBBSet()) {
            sellBlockTransactions = getInt(bb, SELLBLOCKTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((sellBlockTransactionsState & 2) > 0) || bytesSet) {
               sellBlockTransactions = getInteger(bytes, offset + SELLBLOCKTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
            }
         }

         sellBlockTransactionsState |= 4;
      }
      return sellBlockTransactions;
   }

   public void setSellBlockTransactions(int sellBlockTransactions) {
      this.sellBlockTransactions = sellBlockTransactions;

      // As with the other counts, the state reset makes the next writeBB or writeBytes encode this
      // field again.
      sellBlockTransactionsState = 4;

      if (bb != null) {
         putInt(this.getSellBlockTransactions(), bb, SELLBLOCKTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
      }
      if (bytes != null) {
         putInt(this.getSellBlockTransactions(), bytes, offset + SELLBLOCKTRANSACTIONS_OFFSET + longSymbolLengthAdjustment, 10);
      }
   }

   public void setSellVolume(long sellVolume) {
      this.sellVolume = sellVolume;

      // Loaded-only state, then a direct write to each buffer that exists.
      sellVolumeState = 4;

      if (bb != null) {
         putLong(this.getSellVolume(), bb, SELLVOLUME_BBOFFSET + longSymbolLengthAdjustment);
      }

      if (bytes != null) {
         putLong(this.getSellVolume(), bytes, offset + SELLVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
      }
   }

   public void setSellValue(Price sellValue) {
      this.sellValue = sellValue;

      // Same reset and write-through pattern as setBuyValue, at the sell value positions 52 and
      // 81.
      sellValueState = 4;

      if (bb != null) {
         putPrice(this.getSellValue(), bb, SELLVALUE_BBOFFSET + longSymbolLengthAdjustment);
      }

      if (bytes != null) {
         putPrice(this.getSellValue(), bytes, offset + SELLVALUE_OFFSET + longSymbolLengthAdjustment, 11);
      }
   }

   public long getBuyBlockVolume() {
      // Binary long at 65, else 15 characters at offset + 92, each plus the adjustment.
      if ((buyBlockVolumeState & 4) == 0) {
         if (((buyBlockVolumeState & 1) > 0) || isBBSet()) {
            buyBlockVolume = getNonNullableLong(bb, BUYBLOCKVOLUME_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((buyVolumeState & 2) > 0) || bytesSet) {
               buyBlockVolume = getNonNullableLong(bytes, offset + BUYBLOCKVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
            }
         }

         buyBlockVolumeState |= 4;
      }

      return buyBlockVolume;
   }

   public Price getBuyBlockValue() {
      // Binary Price at 34, right after the 4-byte ID, else 11 characters at offset + 107.
      if ((buyBlockValueState & 4) == 0) {
         if (((buyBlockValueState & 1) > 0) || isBBSet()) {
            buyBlockValue = getPrice(bb, BUYBLOCKVALUE_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((buyValueState & 2) > 0) || bytesSet) {
               buyBlockValue = getPrice(bytes, offset + BUYBLOCKVALUE_OFFSET + longSymbolLengthAdjustment, 11);
            }
         }

         buyBlockValueState |= 4;
      }

      return buyBlockValue;
   }


   public void setBuyBlockVolume(long buyBlockVolume) {
      this.buyBlockVolume = buyBlockVolume;

      // Reset to loaded-only; the volume goes to bb at 65 and to text at offset + 92.
      buyBlockVolumeState = 4;

      if (bb != null) {
         putLong(this.getBuyBlockVolume(), bb, BUYBLOCKVOLUME_BBOFFSET + longSymbolLengthAdjustment);
      }
      if (bytes != null) {
         putLong(this.getBuyBlockVolume(), bytes, offset + BUYBLOCKVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
      }
   }

   public void setBuyBlockValue(Price buyBlockValue) {
      this.buyBlockValue = buyBlockValue;

      // After the reset the getter returns this value unchanged for the writes below.
      buyBlockValueState = 4;

      if (bb != null) {
         putPrice(this.getBuyBlockValue(), bb, BUYBLOCKVALUE_BBOFFSET + longSymbolLengthAdjustment);
      }

      if (bytes != null) {
         putPrice(this.getBuyBlockValue(), bytes, offset + BUYBLOCKVALUE_OFFSET + longSymbolLengthAdjustment, 11);
      }
   }

   public long getSellBlockVolume() {
      // Binary long at 78, else 15 characters at offset + 118, each plus the adjustment.
      if ((sellBlockVolumeState & 4) == 0) {
         if (((sellBlockVolumeState & 1) > 0) || isBBSet()) {
            sellBlockVolume = getNonNullableLong(bb, SELLBLOCKVOLUME_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((sellVolumeState & 2) > 0) || bytesSet) {
               sellBlockVolume = getNonNullableLong(bytes, offset + SELLBLOCKVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
            }
         }

         sellBlockVolumeState |= 4;
      }

      return sellBlockVolume;
   }

   public Price getSellBlockValue() {
      // Binary Price at 73, else 11 characters at offset + 133, each plus the adjustment.
      if ((sellBlockValueState & 4) == 0) {
         if (((sellBlockValueState & 1) > 0) || isBBSet()) {
            sellBlockValue = getPrice(bb, SELLBLOCKVALUE_BBOFFSET + longSymbolLengthAdjustment);
         }
         else {
            if (((sellValueState & 2) > 0) || bytesSet) {
               sellBlockValue = getPrice(bytes, offset + SELLBLOCKVALUE_OFFSET + longSymbolLengthAdjustment, 11);
            }
         }

         sellBlockValueState |= 4;
      }

      return sellBlockValue;
   }

   public void setSellBlockVolume(long sellBlockVolume) {
      this.sellBlockVolume = sellBlockVolume;

      // Loaded-only state; both buffers get the new volume directly.
      sellBlockVolumeState = 4;

      if (bb != null) {
         putLong(this.getSellBlockVolume(), bb, SELLBLOCKVOLUME_BBOFFSET + longSymbolLengthAdjustment);
      }

      if (bytes != null) {
         putLong(this.getSellBlockVolume(), bytes, offset + SELLBLOCKVOLUME_OFFSET + longSymbolLengthAdjustment, 15);
      }
   }

   public void setSellBlockValue(Price sellBlockValue) {
      this.sellBlockValue = sellBlockValue;

      // Last setter in the same pattern; the next writeBB or writeBytes writes this value again
      // because bits 1 and 2 were cleared.
      sellBlockValueState = 4;

      if (bb != null) {
         putPrice(this.getSellBlockValue(), bb, SELLBLOCKVALUE_BBOFFSET + longSymbolLengthAdjustment);
      }

      if (bytes != null) {
         putPrice(this.getSellBlockValue(), bytes, offset + SELLBLOCKVALUE_OFFSET + longSymbolLengthAdjustment, 11);
      }
   }

   protected void writeBB() {

      // The superclass part goes first; each block below writes only while bit 1 is clear, so
      // fields already in bb are skipped.
      super.writeBB();

      if ((mmidState & 1) == 0) {
         // The getter supplies the ID, decoding it first if it has not been loaded, so text input
         // can be re-encoded as binary.
         putString(this.getMarketMakerID(), bb, MMID_BBOFFSET + longSymbolLengthAdjustment, 4);
         mmidState |= 1;
      }

      if ((buyVolumeState & 1) == 0) {
         putLong(this.getBuyVolume(), bb, BUYVOLUME_BBOFFSET + longSymbolLengthAdjustment);
         buyVolumeState |= 1;
      }

      if ((buyValueState & 1) == 0) {
         putPrice(this.getBuyValue(), bb, BUYVALUE_BBOFFSET + longSymbolLengthAdjustment);
         buyValueState |= 1;
      }

      if ((sellVolumeState & 1) == 0) {
         putLong(this.getSellVolume(), bb, SELLVOLUME_BBOFFSET + longSymbolLengthAdjustment);
         sellVolumeState |= 1;
      }

      if ((sellValueState & 1) == 0) {
         putPrice(this.getSellValue(), bb, SELLVALUE_BBOFFSET + longSymbolLengthAdjustment);
         sellValueState |= 1;
      }

      if ((buyBlockVolumeState & 1) == 0) {
         putLong(this.getBuyBlockVolume(), bb, BUYBLOCKVOLUME_BBOFFSET + longSymbolLengthAdjustment);
         buyBlockVolumeState |= 1;
      }

      if ((buyBlockValueState & 1) == 0) {
         putPrice(this.getBuyBlockValue(), bb, BUYBLOCKVALUE_BBOFFSET + longSymbolLengthAdjustment);
         buyBlockValueState |= 1;
      }

      if ((sellBlockVolumeState & 1) == 0) {
         putLong(this.getSellBlockVolume(), bb, SELLBLOCKVOLUME_BBOFFSET + longSymbolLengthAdjustment);
         sellBlockVolumeState |= 1;
      }

      if ((sellBlockValueState & 1) == 0) {
         putPrice(this.getSellBlockValue(), bb, SELLBLOCKVALUE_BBOFFSET + longSymbolLengthAdjustment);
         sellBlockValueState |= 1;
      }

      // The four counts fill the tail of the binary layout as 4-byte ints at 86, 90, 94 and 98.
      if ((buyTransactionsState & 1) == 0) {
         putInt(this.getBuyTransactions(), bb, BUYTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
         buyTransactionsState |= 1;
      }

      if ((sellTransactionsState & 1) == 0) {
         putInt(this.getSellTransactions(), bb, SELLTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
         sellTransactionsState |= 1;
      }

      if ((buyBlockTransactionsState & 1) == 0) {
         putInt(this.getBuyBlockTransactions(), bb, BUYBLOCKTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
         buyBlockTransactionsState |= 1;
      }

      if ((sellBlockTransactionsState & 1) == 0) {
         putInt(this.getSellBlockTransactions(), bb, SELLBLOCKTRANSACTIONS_BBOFFSET + longSymbolLengthAdjustment);
         sellBlockTransactionsState |= 1;
      }
   }

   protected void setAllStates(byte state) {

      // The same state goes to the superclass and then to every field here; with 4, as the field
      // constructor passes, all fields count as loaded and none as written.
      super.setAllStates(state);

      mmidState = state;
      buyVolumeState = state;
      buyValueState = state;
      sellVolumeState = state;
      sellValueState = state;
      buyBlockVolumeState = state;
      buyBlockValueState = state;
      sellBlockVolumeState = state;
      sellBlockValueState = state;
      buyTransactionsState = state;
      sellTransactionsState = state;
      buyBlockTransactionsState = state;
      sellBlockTransactionsState = state;
   }
}
