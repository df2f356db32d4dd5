/*
 * Holds a dated coin credit and the running total after it.
 */
package com.jaldafen.ozvbazdidgir.adapter_data;

public class LogUnFollowData {
	
	public String date = "";
	public String hour = "";
	public int coin_plus = 0;
	public int coin_after = 0;
	
	public LogUnFollowData(String date,String hour,int coin_plus,int coin_before) {
		this.date = date;
		this.hour = hour;
		this.coin_plus = coin_plus;
		// The total is derived here rather than passed in. For example, 100 before plus 20 gives
		// coin_after 120.
		this.coin_after = coin_before + coin_plus;
	}
}
