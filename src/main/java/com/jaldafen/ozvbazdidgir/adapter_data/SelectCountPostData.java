/*
 * One option row for SelectPostViewAdapter, which shows viewCount and hands the whole object back
 * when tapped.
 */
package com.jaldafen.ozvbazdidgir.adapter_data;

public class SelectCountPostData {
	public String viewCount;
	public String darsadSeke;
	public String def;
	public int indx=0;
	

	public SelectCountPostData(String viewCount,String darsadSeke, String def,int indx){
		this.viewCount = viewCount;
		this.darsadSeke = darsadSeke;
		this.def = def;
		this.indx = indx;
	}

}
