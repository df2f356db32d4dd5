/*
 * A plain holder whose three fields start empty and are set by the constructor.
 */
package com.jaldafen.ozvbazdidgir.adapter_data;

/**
 * One row of the top joiners, kept as the server's strings.
 */
public class TopUsersData {
	public String phone = "";
	public String liked = "";
	public String rank = "";

	public TopUsersData(String phone,String liked,String rank){
		this.phone = phone;
		this.liked = liked;
		this.rank = rank;
	}
}
