/*
 * Binds the channel history list for either of two screens. The constructor takes both, and
 * whichever of ozvScreen or viewScreen is non-null picks the row layout, the click target and the
 * font setter, with ozvScreen checked first. At least one of the two must be non-null, because a
 * null ozvScreen sends every call to viewScreen. Each row shows the channel user with an @ prefix,
 * and a tap on its sabt area calls gotoGetOzvCh on the chosen screen with the channel user and id.
 */
package com.jaldafen.ozvbazdidgir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.GetOzv;
import com.jaldafen.ozvbazdidgir.GetView;
import com.jaldafen.ozvbazdidgir.adapter_data.GetOzvHistory_data;

import java.util.List;

import org.telegram.messenger.R;

public class LogGetOzvHistoryAdapter extends BaseAdapter {

    private final List<GetOzvHistory_data> data;
    private Context context;
    private GetOzv ozvScreen;
    private GetView viewScreen;

    public LogGetOzvHistoryAdapter(Context context, List<GetOzvHistory_data> data_, GetOzv ozvScreen_, GetView viewScreen_) {
        this.context = context;
        data = data_;
        ozvScreen = ozvScreen_;
        viewScreen = viewScreen_;
    }

    @Override
    public int getCount() {
        // An empty history has no rows; the screens show their no-data view instead.
        return data.size();
    }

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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuse skips inflation; the layout choice depends only on the screen fields set once in
        // the constructor, so a view recycled by this adapter has the same layout as a fresh one.
        if (view == null) {
            if (ozvScreen != null) {
                view = inflater.inflate(R.layout.get_ozv_history_item, null);
            } else {
                view = inflater.inflate(R.layout.get_view_history_item, null);
            }
        }

        GetOzvHistory_data item = data.get(i);
        TextView txt = (TextView) view.findViewById(R.id.txt_getOzvHistory_row1);
        txt.setText("@" + item.ch_user);
        LinearLayout row_sabt = (LinearLayout) view.findViewById(R.id.ll_getOzvHistory_sabt);
        // Set on every bind, so a recycled row navigates for the item it now shows, which this
        // call captures.
        row_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ozvScreen != null) {
                    ozvScreen.gotoGetOzvCh(item.ch_user, item.ch_id, 1);
                } else {
                    viewScreen.gotoGetOzvCh(item.ch_user, item.ch_id, 1);
                }
            }
        });

        int ids[] = new int[]{
                R.id.logUnfollow_date,
                R.id.txt_getOzvHistory_row1
        };
        if (ozvScreen != null) {
            ozvScreen.setFont(ids, view);
        } else {
            viewScreen.setFont(ids, view);
        }
        return view;
    }
}
