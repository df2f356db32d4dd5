/*
 * Shows the purchase history for the LogBuyCoin screen: one row per LogBuyCoinData entry, then a
 * footer row with a description. Entry rows show date, coin amount, price, token, the balance
 * after, and a colored status. When an entry carries a message, tapping its row opens a popup
 * through GlobalFunctions, and an entry that also has a link gets a popup whose callback opens
 * that link. Entries and footer share one layout whose two table rows are toggled on every bind,
 * since a recycled view may be of either kind.
 */
package com.jaldafen.ozvbazdidgir.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.GlobalFunctions;
import com.jaldafen.ozvbazdidgir.LogBuyCoin;
import com.jaldafen.ozvbazdidgir.adapter_data.LogBuyCoinData;

import java.util.List;
import java.util.concurrent.Callable;

import org.telegram.messenger.R;

public class LogBuyCoinAdapter extends BaseAdapter {

    private Context context;
    private final List<LogBuyCoinData> data;
    private LogBuyCoin logBuyCoin;

    public LogBuyCoinAdapter(Context c, List<LogBuyCoinData> _data, LogBuyCoin logBuyCoin) {
        super();

        context = c;
        data = _data;
        this.logBuyCoin = logBuyCoin;
    }

    @Override
    public int getCount() {
        // The extra position is the footer: with 3 entries, 0–2 are entries and 3 is the footer,
        // and an empty list yields only the footer at 0.
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position == data.size())
            return getLastLL(position, convertView, parent);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = li.inflate(R.layout.log_buy_coin_item, null);
        }

        final TableRow row = (TableRow) convertView.findViewById(R.id.row_main);
        // The rows are reset on each bind because a recycled view may be the footer, whose main
        // row is hidden.
        row.setVisibility(View.VISIBLE);
        TableRow rowEnd = (TableRow) convertView.findViewById(R.id.row_end);
        rowEnd.setVisibility(View.GONE);

        final LogBuyCoinData dataIth = data.get(position);

        TextView txt_log_buy_value = (TextView) convertView.findViewById(R.id.txt_log_buy_value);
        TextView txt_log_buy_price = (TextView) convertView.findViewById(R.id.txt_log_buy_price);
        TextView txt_log_buy_token = (TextView) convertView.findViewById(R.id.txt_log_buy_token);
        TextView txt_log_buy_after = (TextView) convertView.findViewById(R.id.txt_log_buy_after);
        final TextView txt_log_buy_status = (TextView) convertView.findViewById(R.id.txt_log_buy_status);
        TextView txt_log_buy_date = (TextView) convertView.findViewById(R.id.txt_log_buy_date);

        txt_log_buy_date.setText(dataIth.date);
        txt_log_buy_value.setText(dataIth.coin);
        txt_log_buy_price.setText(dataIth.price);
        txt_log_buy_token.setText(dataIth.token);
        txt_log_buy_after.setText(dataIth.coinafter);

        LinearLayout ll_logGetLikeHeader = (LinearLayout) convertView.findViewById(R.id.ll_logGetLikeHeader);

        // The listener is set or cleared on every bind, so a recycled row never keeps the popup of
        // an entry it showed before.
        if (!GlobalFunctions.isStringEmpty(dataIth.msg))
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a link, a one-button popup opens with the close label, and its
                    // callback does nothing. With a link, showPopup2b also receives msg_btn and
                    // the close label, and its Callable starts an ACTION_VIEW intent for msg_link
                    // from the LogBuyCoin activity.
                    if (GlobalFunctions.isStringEmpty(dataIth.msg_link))
                        GlobalFunctions.showPopupCustomBtnText(context, logBuyCoin, "", dataIth.msg, null, new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                return null;
                            }
                        }, "بستن", true);
                    else
                        GlobalFunctions.showPopup2b(context, logBuyCoin, "", dataIth.msg, null, new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(dataIth.msg_link));
                                logBuyCoin.startActivity(intent);
                                return null;
                            }
                        }, null, dataIth.msg_btn, "بستن", true);

                }
            });
        else
            row.setOnClickListener(null);

        txt_log_buy_status.setText(dataIth.status);
        // Only an exact match with the fixed success text gives green (100,202,77); any other
        // status gives red (219,45,73). A null status throws here.
        if (dataIth.status.equals("موفق"))
            txt_log_buy_status.setTextColor(Color.argb(255, 100,202,77));
        else
            txt_log_buy_status.setTextColor(Color.argb(255, 219,45,73));

        // set font
        int[] fonts = {R.id.txt_log_buy_value, R.id.txt_log_buy_price, R.id.txt_log_buy_token, R.id.txt_log_buy_after, R.id.txt_log_buy_status, R.id.txt_log_buy_date, R.id.txt_log_buy_desc};
        // The list also names the footer's description view, because both rows sit in the same
        // inflated layout.
        logBuyCoin.setFont(fonts, convertView);

        return convertView;

    }

    private View getLastLL(final int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = li.inflate(R.layout.log_buy_coin_item, null);
        }

        // Main Row
        TableRow row = (TableRow) convertView.findViewById(R.id.row_main);
        row.setVisibility(View.GONE);
        TableRow rowEnd = (TableRow) convertView.findViewById(R.id.row_end);
        rowEnd.setVisibility(View.VISIBLE);

        TextView txt = (TextView) convertView.findViewById(R.id.txt_log_buy_desc);
        // Here position equals data.size(), so 0 means the history is empty and shows a
        // no-purchases message; otherwise the footer says the list holds the latest purchases.
        if (position == 0)
            txt.setText("هیچ خریدی انجام نشده است.");
        else
            txt.setText("این گزارش شامل آخرین خرید\u200cهای شما است.");

        // set font
        int[] fonts = {R.id.txt_log_buy_desc};
        // Only the description is styled here, since the entry row's views stay hidden in this
        // footer.
        logBuyCoin.setFont(fonts, convertView);

        return convertView;
    }
}
