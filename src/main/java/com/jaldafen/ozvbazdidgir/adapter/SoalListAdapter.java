/*
 * Shows an array of strings as tappable rows in a popup and reports the chosen one back to a
 * ContactUsNew screen. Only the run of non-empty strings at the start of the array is listed, and
 * getCount stores that length in countAll. A tap passes the text, its position, the type given at
 * construction and countAll to selectSoal, then dismisses the popup.
 */
package com.jaldafen.ozvbazdidgir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.ContactUsNew;
import com.jaldafen.ozvbazdidgir.GlobalFunctions;

import org.telegram.messenger.R;

public class SoalListAdapter extends BaseAdapter {
	private Context context;

	private PopupWindow ppview;
	private ContactUsNew selfContactUsNew = null;
	private String[] list = null;
	private String type;

	int countAll = 0;

	public SoalListAdapter(Context context,ContactUsNew selfContactUsNew,final String[] list,String type,PopupWindow ppview) {
		this.context = context;
		this.selfContactUsNew = selfContactUsNew;
		this.list = list;
		this.type = type;
		this.ppview = ppview;
		countAll = 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;

		if (rowView == null) 
		{
			rowView = inflater.inflate(R.layout.soal_item, null,false);
		}

		final String dataith = list[position];

		((TextView)rowView.findViewById(R.id.txt_comment)).setText(dataith);
		int ids[] = {R.id.txt_comment};
		selfContactUsNew.setFont(ids,rowView);


		// Empty entries are hidden rather than drawn as blank rows, though getCount normally stops
		// before the first empty entry.
		if(GlobalFunctions.isStringEmpty(list[position])){
			rowView.setVisibility(View.GONE);
		}else{
			rowView.setVisibility(View.VISIBLE);		
		}

		rowView.findViewById(R.id.ll_cat_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selfContactUsNew.selectSoal(dataith,position,type,countAll);
				ppview.dismiss();
			}
		});

		return rowView;
	}
	@Override
	public int getCount() {
		// Count only the leading non-empty entries
		int i = 0;
		while(i<list.length && !GlobalFunctions.isStringEmpty(list[i])){
			i++;
		}
		// For the array a, b, empty, c, the loop stops at index 2, so countAll becomes 2 and c is
		// never listed.
		countAll = i;
		return i;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
}
