/*
 * Instrument categories, each with a numeric code, a display description and flags for valuation,
 * IV/Greeks processing and expiry. Static maps built once from values() resolve codes and
 * descriptions back to constants. valueOf(int) and descriptionValueOf throw on a miss, while
 * getXmlDescription returns the caller's default.
 */
package com.selvevia.datacache.data;

import java.util.HashMap;
import java.util.Map;

public enum InstrumentType {
 	NA(0, "N/A"),
 	CASH(1, "Cash"),
 	BOND(2, "Bond", false, false, true),
 	COMPOSITE(3, "Composite"),
 	FUTURE(4, "Future", false, false, true),
 	FUTURE_OPTION(5, "Future Option", false, false, true),
 	FOREX(6, "Forex", false, true, false),
 	INDEX(7, "Index", true, true, false),
 	MUTUAL_FUND(8, "Mutual Fund", false, true, false),
 	MONEY_MARKET_FUND(9, "Money Market Fund", false, true, false),
 	MARKET_STAT(10, "Market Statistic"),
 	EQUITY(11, "Equity", true),
 	EQUITY_OPTION(12, "Equity Option", false, false, true),
 	GOVT_BOND(13, "Government Bonds", false, false, true),
 	MUNI_BOND(14, "Municipal Bonds", false, false, true),
 	CORP_BOND(15, "Corporate Bonds", false, false, true),
 	ETF(16, "ETF", true),
 	FUTURE_SPREAD(17, "Future Spread", false, false, true),
 	OPTION_ROOT(97, "Option Root"),
 	UNKNOWN(98, "Unknown"),
	RATE(99, "Rate", false, true, false),
 	;
	
	private final int value;
	private final String description;
	private final boolean valuation;
	private final boolean processIVGreeks;
	private final boolean expires;	
	
	private final static Map<Integer, InstrumentType> map;
	private final static Map<Integer, String> xmlDescriptionMap;
	private final static Map<String, InstrumentType> descriptionLookupMap;

	static {
		map = new HashMap<Integer, InstrumentType>();
		xmlDescriptionMap = new HashMap<Integer, String>();
		// All descriptions are distinct, so each maps to exactly one constant.
		descriptionLookupMap = new HashMap<String, InstrumentType>();
		for(InstrumentType it : InstrumentType.values()) {
			map.put(it.intValue(), it);
			xmlDescriptionMap.put(it.intValue(), it.getDescription());
			descriptionLookupMap.put(it.getDescription(), it);
		}
	}

	/**
	 * All three flags default to false.
	 */
	InstrumentType(int value, String description) {
		this(value, description, false, false, false);
	}

	/**
	 * The third argument sets processIVGreeks, not valuation; EQUITY and ETF use this form.
	 */
	InstrumentType(int value, String description, boolean processIVGreeks) {
		this(value, description, processIVGreeks, false, false);
	}
	
 	/**
 	 * @param valuation Indicates if Instrument Type is of a type used in Valuation.
 	 */
	InstrumentType(int value, String description, boolean processIVGreeks, boolean valuation, boolean expires) {
 		this.value = value;
 		this.description = description;
 		this.valuation = valuation;
 		this.processIVGreeks = processIVGreeks;
 		this.expires = expires;
 	}
 	
	public int intValue() {
		return value;
	}
	
	/**
	 * Every code is at most 99, so the byte cast keeps the value.
	 */
	public byte byteValue() {
		return (byte)value;
	}
	
	/**
	 * Gets textual description for Instrument type.
	 */
	public String getDescription() {
		return description;
	}	
	
 	/**
 	 * @return Indicates if Instrument Type is of a type used in Valuation.
 	 */
	public boolean isValuation() {
 		return valuation;
 	}
 	
	public boolean expires() {
		return expires;
	}
	
 	/**
 	 * Return true if the IV/Greeks process should be applied to this type.
 	 */
 	public boolean processIVGreeks() {
 		return processIVGreeks;
 	}
 	
	/**
	 * provides common value mapping
	 * @param  value enumeration value
	 * @return corresponding enumeration
	 */
	public static InstrumentType valueOf(int value) {
		InstrumentType type = map.get(value);
		if (type == null) throw new IllegalArgumentException("invalid instrument type " + value);
		return type;
	}

	public static InstrumentType descriptionValueOf(String description) {
		InstrumentType type = descriptionLookupMap.get(description);
		if (type == null) throw new IllegalArgumentException("invalid instrument description type " + description);
		return type;
	}

	public static String getXmlDescription(int value, String def) {
		String description = xmlDescriptionMap.get(value);
		return description != null? description: def;
	}

	@Override
	public String toString() {
		// Yields the code, e.g. EQUITY prints "11", while Enum.valueOf(String) still expects the
		// constant name.
		return Integer.toString(value);
	}
}
