/*
 * Holds six string fields that describe a channel entry; all are stored as given except linkPV.
 */
package com.jaldafen.ozvbazdidgir.adapter_data;

import com.jaldafen.ozvbazdidgir.GlobalFunctions;

public class UserNeedMemberData 
{
	public String ch_id	="";
	public String ch_name	="";
	public String ch_s		="";
	public String id		="";
	public String linkPV	="";
	public String v		="";


	public UserNeedMemberData(String ch_id,String ch_name,String ch_s,String id,String linkPV,String v)
	{
		this.ch_id = ch_id;
		this.ch_name = ch_name;
		this.ch_s = ch_s;
		this.id = id;
		// linkPV arrives base64-encoded and is stored already decoded through GlobalFunctions.
		this.linkPV = GlobalFunctions.base64decoded(linkPV);
		this.v = v;
	}
}
