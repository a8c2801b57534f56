/*
 * Has exactly two instances, since the private constructor is called only for BUYSIDE and
 * SELLSIDE, so Object's identity equals and hashCode, made final here, suffice. valueOf maps 'B'
 * to buy and 'S' or 'A' to sell case-insensitively. It returns null for null, blank or NUL, and
 * throws for anything else.
 */
package com.selvevia.datacache.data;

public class OrderSide implements Comparable<OrderSide> {
	/** Represents an order on the buy side */
	public final static OrderSide BUYSIDE = new OrderSide('B'),
	/** Represents an order on the sell side */
	SELLSIDE = new OrderSide('S');
	private char orderSide;

	private OrderSide(char c) {
		this.orderSide = Character.toUpperCase(c);
		if (c != 'B' && c != 'S') {
			throw new IllegalArgumentException("invalid order side: " + orderSide);
		}
	}
	/**
	 * @return the order side character (B,S)
	 */
	public char charValue() { return orderSide; }
	public byte byteValue() { return (byte)orderSide; }
	public static OrderSide valueOf(byte b) {
		return valueOf(Character.valueOf((char)b));
	}
	public static OrderSide valueOf(Character c) {
		if(c == null) return null;
		c = Character.toUpperCase(c);
		if(c == 'B') return OrderSide.BUYSIDE;
		if(c == 'S' || c == 'A') return OrderSide.SELLSIDE;
		if(c == ' ' || c == 0) return null;
		throw new IllegalArgumentException("invalid order side: " + c);
	}
	
	public String toString() {
		return Character.toString(orderSide);
	}
	
	public final boolean equals(Object obj) {
		return super.equals(obj);
	}
	
	public final int hashCode() {
		return super.hashCode();
	}
	
	public int compareTo(OrderSide o) {
		// Reverses character order: BUYSIDE.compareTo(SELLSIDE) is 'S' - 'B' = 17, so sell sorts
		// first.
		return o.orderSide - this.orderSide;
	}
}
