/*
 * Imbalance categories, each tied to a fixed integer code. fromCode looks the code up in a map
 * filled once from values() and returns Unknown for any unlisted code.
 */
package com.selvevia.datacache.data;

import java.util.HashMap;
import java.util.Map;

public enum ImbalanceType {
	None(0),
	Opening(1),
	MOC(2),
	Regulatory(3),
	Market(4),
	Unknown(5),
	IPO(6),
	Halt(7),
	Equilibrium(8),
	InsufficientOrders(9),	
	;
	
	private final static Map<Integer, ImbalanceType> codes;
	private final int code;
	
	static {
		codes = new HashMap<Integer, ImbalanceType>();
		for (ImbalanceType it : ImbalanceType.values()) {
			codes.put(it.getCode(), it);
		}
	}	
	
	ImbalanceType(int code) {
		this.code = code;
	}
	
	public static ImbalanceType fromCode(int code) {
		ImbalanceType type = codes.get(code);
		return (type != null? type : Unknown);
	}
	
	public int getCode() {
		return this.code;
	}
}
