/*
 * Round-trips one price message through both of its encodings. A message built from values is
 * written once as a ByteBuffer and once as a byte array of fixed-width text. Each is parsed into a
 * new message, and the same getters are printed for both so the two readings can be compared line
 * by line.
 */
import com.selvevia.datacache.data.InstrumentType;
import com.selvevia.datacache.data.Price;
import com.selvevia.datacache.data.Tick;
import com.selvevia.datacache.messaging.impl.PriceData;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Builds a PriceData, writes it in its binary and text forms, reads both back and prints them.
 */
public class PriceDataExample {
    public static void main(String[] args) {
        PriceData built = new PriceData("XNAS", "USD", new Date(), InstrumentType.EQUITY, "ACME",
                new Price("12.34"), Tick.UP, 15000, new Price("12.00"), new Price("12.05"), new Price("12.50"),
                new Price("11.95"), null, null, 42, new Date(), "XNAS");

        PriceData fromBinary = new PriceData(built.getBB());
        // Offset 0 is correct because getBytes on a message built from values allocates its text
        // array and starts the message at index 0.
        PriceData fromText = new PriceData(built.getBytes(), 0, true);

        for (PriceData read : new PriceData[] {fromBinary, fromText}) {
            System.out.println(read.getSymbol() + " on " + read.getExcode() + ": last " + read.getLast()
                    + ", previous close " + read.getPreviousClose() + ", open " + read.getOpen()
                    + ", high " + read.getHigh() + ", low " + read.getLow()
                    + ", volume " + read.getAccumulatedVolume() + ", last trade " + read.getLastTradeTime());
        }
    }
}
