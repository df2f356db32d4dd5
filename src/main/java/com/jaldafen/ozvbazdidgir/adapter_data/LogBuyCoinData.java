/*
 * Groups the strings of one coin log record in public fields that start empty. In the
 * constructor's ten string parameters, msg comes before msg_link and msg_btn.
 */
package com.jaldafen.ozvbazdidgir.adapter_data;

public class LogBuyCoinData {
	
	public String date = "";
	public String coin = "";
	public String price = "";
	public String token = "";
	public String status = "";
	public String coinafter = "";
	public String msg_link = "";
	public String msg_btn = "";
	public String msg = "";
	
	public LogBuyCoinData(String date,String coin,String price,String token,String status,String coinafter,String buy_date,String msg,String msg_link,String msg_btn) {
		this.date = date;
		this.coin = coin;
		this.price = price;
		this.token = token;
		this.status = status;
		this.coinafter = coinafter;
		this.msg = msg;
		this.msg_link = msg_link;
		this.msg_btn = msg_btn;
	}
}
