/*
 * Accessors for one market depth entry: market maker ID, Price, size, excode and timestamp.
 */
package com.selvevia.datacache.data;

import java.util.Date;

public interface MarketDepthItem {
	public String getMarketMakerID();
	public Price getPrice();
	public int getSize();
	public String getExcode();
	public Date getTimestamp();
}
