/*
 * Lists coin entries as one row per LogUnFollowData item plus a final footer row, all built from
 * the single log_unfollow_item layout. getView sends the last position to getLastLL, which hides
 * row_main and shows row_end, while item rows do the opposite. A recycled view may come from
 * either kind, so both paths set both visibilities. Item rows fill coin counts into text templates
 * and color the date strip, and every row gets its fonts through the LogUnFollow screen's setFont.
 */
package com.jaldafen.ozvbazdidgir.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.LogUnFollow;
import com.jaldafen.ozvbazdidgir.adapter_data.LogUnFollowData;

import java.util.List;

import org.telegram.messenger.R;

public class LogUnFollowAdapter extends BaseAdapter {

    private final List<LogUnFollowData> data;
    private Context context;
    private LogUnFollow logUnFollow;

    public LogUnFollowAdapter(Context context, List<LogUnFollowData> data, LogUnFollow logUnFollow) {
        this.context = context;
        this.data = data;
        this.logUnFollow = logUnFollow;
    }

    @Override
    public int getCount() {
        // One extra position is counted for the footer. With 3 items the count is 4 and position 3
        // is the footer; with an empty list the count is 1 and that single row is the footer.
        return data.size() + 1;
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
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (position == data.size()) {
            return getLastLL(position, view, viewGroup);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                view = inflater.inflate(R.layout.log_unfollow_item, null);
            }
            TableRow row_main = view.findViewById(R.id.row_main);
            row_main.setVisibility(View.VISIBLE);
            TableRow row_end = view.findViewById(R.id.row_end);
            row_end.setVisibility(View.GONE);
            LogUnFollowData item = data.get(position);
            TextView txt_hour = (TextView) view.findViewById(R.id.logUnfollow_hour);
            TextView txt_date = (TextView) view.findViewById(R.id.logUnfollow_date);
            TextView txt_after = (TextView) view.findViewById(R.id.txt_logUnfollow_row1);
            TextView txt_plus = (TextView) view.findViewById(R.id.txt_logUnfollow_row2);

            txt_date.setText(item.date);
            txt_hour.setText(item.hour);
            // The templates use # and @ as slots. With coin_plus 5 and coin_after 120, the two
            // lines show 5 and 120 in place of the markers.
            String row1 = "# سکه به شما اضافه شد";
            String row2 = "تعداد سکه\u200cهای شما به @ تغییر یافت";
            txt_after.setText(row1.replace("#", Integer.toString(item.coin_plus)));
            txt_plus.setText(row2.replace("@", Integer.toString(item.coin_after)));

            LinearLayout ll = view.findViewById(R.id.ll_unfollow_date);
            int color;
            // Entries whose date string is exactly "امروز" (today) get a green strip; every other
            // date gets blue.
            if (item.date.equals("امروز")) {
                color = Color.argb(255, 100, 202, 77);
            } else {
                color = Color.argb(255, 77, 127, 202);
            }
            ll.setBackgroundColor(color);
            int ids[] = new int[]{
                    R.id.logUnfollow_hour,
                    R.id.logUnfollow_date,
                    R.id.txt_logUnfollow_row1,
                    R.id.txt_logUnfollow_row2,
            };
            logUnFollow.setFont(ids, view);
            return view;
        }
    }

    /**
     * Binds the footer row. Its position equals data.size(), so it is 0 only when the list is
     * empty.
     */
    private View getLastLL(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.log_unfollow_item, null);
        }
        TableRow row_main = view.findViewById(R.id.row_main);
        row_main.setVisibility(View.GONE);
        TableRow row_end = view.findViewById(R.id.row_end);
        row_end.setVisibility(View.VISIBLE);


        // An empty list gets a centered 20sp message that no record was found; otherwise the
        // footer is a right-aligned 16sp note about the log. Gravity and size are set in both
        // branches, so a recycled footer never keeps the other case's style.
        if (position == 0) {
            TextView txt_desc = (TextView) view.findViewById(R.id.txt_logUnFollow_desc);
            txt_desc.setText("رکوردی پیدا نشد لطفا بعدا سر بزنید");
            txt_desc.setGravity(Gravity.CENTER);
            txt_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else {
            TextView txt_desc = (TextView) view.findViewById(R.id.txt_logUnFollow_desc);
            txt_desc.setText("این گزارش شامل آخرین سکه\u200cهایی است که بابت لفت\u200cها به شما اضافه شده است.");
            txt_desc.setGravity(Gravity.RIGHT);
            txt_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        int ids[] = new int[]{
                R.id.txt_logUnFollow_desc,
        };
        logUnFollow.setFont(ids, view);

        return view;
    }
}
