/*
 * Binds the rows of TopUsers' list, reusing a row view when the list passes one back and inflating
 * a new one otherwise. The fonts are applied through the TopUsers activity on every bind, because
 * a reused view may come from any row.
 */
package com.jaldafen.ozvbazdidgir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.TopUsers;
import com.jaldafen.ozvbazdidgir.adapter_data.TopUsersData;

import java.util.List;

import org.telegram.messenger.R;

/**
 * One row per top joiner: rank, phone and the day's join count.
 */
public class TopUsersAdapter extends BaseAdapter {
    private Context context;
    private final List<TopUsersData> data;
    private TopUsers topUsers;

    public TopUsersAdapter(Context context, List<TopUsersData> data, TopUsers topUsers) {
        this.context = context;
        this.data = data;
        this.topUsers = topUsers;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Rows carry no item or id, so callers of the list must use their own index into the data.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view already has the row layout, so only its texts are replaced.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.top_users_item, null);
        }
        TopUsersData item = data.get(i);
        ((TextView) view.findViewById(R.id.txt_topUser_rank)).setText(item.rank);
        ((TextView) view.findViewById(R.id.txt_topUser_phone)).setText(item.phone);
        ((TextView) view.findViewById(R.id.txt_topUser_liked)).setText(item.liked);

        int ids[] = new int[]{R.id.txt_topUser_rank, R.id.txt_topUser_phone, R.id.txt_topUser_liked};
        topUsers.setFont(ids, view);
        return view;
    }
}
