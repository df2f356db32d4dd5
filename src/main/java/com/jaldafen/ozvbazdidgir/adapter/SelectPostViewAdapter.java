/*
 * Feeds a list view with one row per SelectCountPostData entry, showing its viewCount followed by
 * a fixed label in the select_cpost text view. Each row hands work back to the GetViewChannel
 * passed in: it applies the font on every bind, and a tap on the row's ll_selectpostcount layout
 * calls selectCountPost with that row's entry.
 */
package com.jaldafen.ozvbazdidgir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.GetViewChannel;
import com.jaldafen.ozvbazdidgir.adapter_data.SelectCountPostData;

import java.util.List;

import org.telegram.messenger.R;

public class SelectPostViewAdapter extends BaseAdapter {
	private Context context;
	private final List<SelectCountPostData> counViewData;
	private GetViewChannel self = null;

	public SelectPostViewAdapter(Context context,List<SelectCountPostData> counViewData, GetViewChannel self) {
		this.context = context;
		this.counViewData = counViewData;
		this.self = self;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;

		if (rowView == null) 
		{
			// A new row is inflated only when no recycled row is offered. A recycled row keeps its
			// old click listener until the setter below replaces it with one bound to this
			// position's entry.
			rowView = inflater.inflate(R.layout.select_count_post_item, null,false);

		}
		final SelectCountPostData dataIth = counViewData.get(position);
		
		((TextView)rowView.findViewById(R.id.select_cpost)).setText(dataIth.viewCount+" پست");
		int ids[] = {R.id.select_cpost};
		self.setFont(ids,rowView);
		
		rowView.findViewById(R.id.ll_selectpostcount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.selectCountPost(dataIth);
			}
		});
		return rowView;  
	}
	@Override
	public int getCount() {
		// The row count follows the list given to the constructor, which is held by reference.
		return counViewData.size();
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
