package com.selvevia.streamer.messages;

/**
 * Marks classes as being symbol locateable.
 */
public interface SymbolLocateable {
	String getSymbol();
	/**
	 * LastSale receives its locate code through this, because decoding leaves it null.
	 */
	void setLocateCode(Integer locateCode);
}
