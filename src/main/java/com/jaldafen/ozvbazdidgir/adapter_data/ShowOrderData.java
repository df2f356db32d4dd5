/*
 * Pairs an order count with a coin price, both kept as strings.
 */
package com.jaldafen.ozvbazdidgir.adapter_data;

public class ShowOrderData 
{
	public String orderCount;
	public String coinPrice;
	
	public ShowOrderData(String orderCount,String coinPrice){
		this.orderCount = orderCount;
		this.coinPrice = coinPrice;
	}
}
