/*
 * Accessors for one market maker's buy and sell volumes, Price values and transaction counts.
 */
package com.selvevia.datacache.data;

public interface NetHouseData {
	public String getMarketMakerID();
	public long getBuyVolume();
	public Price getBuyValue();
	public long getSellVolume();
	public Price getSellValue();
	public int getBuyTransactions();
	public int getSellTransactions();
}
