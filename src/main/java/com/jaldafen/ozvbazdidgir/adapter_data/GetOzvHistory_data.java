/*
 * Pairs the ch_user and ch_id strings given to the constructor.
 */
package com.jaldafen.ozvbazdidgir.adapter_data;

public class GetOzvHistory_data {
	public String ch_user = "";
	public String ch_id = "";
	public GetOzvHistory_data(String ch_user,String ch_id){
		this.ch_user = ch_user;
		this.ch_id = ch_id;
	}
}
