/*
 * Holds one record in public fields: a date, channel and post identifiers as strings, and the req,
 * got and baghimande counts as ints. The constructor's parameters come in a different order from
 * the fields, with countPost last.
 */
package com.jaldafen.ozvbazdidgir.adapter_data;

public class LogGetMemberData {
	
	public String date = "";
	public int req = 0;
	public int got = 0;
	public String stat = "";
	public String ch_user = "";
	public String countPost = "";
	public int baghimande = 0;
	public String count_left = "";
	public String type = "";
	public String idPost = "";
	
	public LogGetMemberData(String date,int req,int got,String stat,String ch_user,int baghimande,String count_left,String type,String idPost,String countPost) {
		this.date = date;
		this.req = req;
		this.got = got;
		this.stat = stat;
		this.ch_user = ch_user;
		this.countPost = countPost;
		this.baghimande = baghimande;
		this.count_left = count_left;
		this.type = type;
		
		this.idPost = idPost;
	}
}
