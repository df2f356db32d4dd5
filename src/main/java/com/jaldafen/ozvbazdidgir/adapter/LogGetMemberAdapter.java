/*
 * Fills each row of the order log list from a LogGetMemberData item, choosing the row labels by
 * the item's type and the accent color and popup text by its status string. getView inflates
 * log_get_ozv_item or reuses the recycled row and writes the item's fields. It then wires both the
 * whole row and a clickable span to the same GlobalFunctions.showPopup call, which is anchored on
 * the LogGetMember screen's ll_content view. That screen also applies fonts to the row's text
 * views through setFont. getItem and getItemId return null and 0 for every position, so only
 * getCount and getView carry data.
 */
package com.jaldafen.ozvbazdidgir.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.GlobalFunctions;
import com.jaldafen.ozvbazdidgir.LogGetMember;
import com.jaldafen.ozvbazdidgir.adapter_data.LogGetMemberData;

import java.util.List;

import org.telegram.messenger.R;

public class LogGetMemberAdapter extends BaseAdapter {

    /**
     * Held by reference with no copy, so changes the caller makes to the list show up on the next
     * getCount and getView.
     */
    private final List<LogGetMemberData> data;
    private Context context;
    /**
     * Screen passed to showPopup; it also supplies the popup's anchor view ll_content and the
     * setFont call.
     */
    private LogGetMember logGetMember;

    public LogGetMemberAdapter(Context context, List<LogGetMemberData> data, LogGetMember logGetMember_) {
        this.context = context;
        this.data = data;
        logGetMember = logGetMember_;
    }

    @Override
    public int getCount() {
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

        View rowView = null;
        // A recycled row is reused as is; every item-dependent text, color and listener below is
        // rewritten on each call, so nothing from the previous item stays visible.
        if (view == null) {
            // With a null parent, the layout's root layout_* attributes are not applied from the
            // ListView.
            rowView = inflater.inflate(R.layout.log_get_ozv_item, null);
        } else {
            rowView = view;
        }

        LogGetMemberData item = data.get(i);
        TextView txt_date = (TextView) rowView.findViewById(R.id.txt_log_get_like_date);
        TextView txt_remain = (TextView) rowView.findViewById(R.id.txt_log_get_baghimande);
        TextView txt_req = (TextView) rowView.findViewById(R.id.txt_log_get_like_req);
        TextView txt_got = (TextView) rowView.findViewById(R.id.txt_log_get_got);
        TextView txt_stat = (TextView) rowView.findViewById(R.id.txt_log_get_stat);
        TextView txt_left = (TextView) rowView.findViewById(R.id.txt_log_get_left);

        txt_date.setText(item.date);
        // Counts are turned into strings because TextView.setText(int) would treat the number as a
        // string resource id.
        txt_remain.setText(Integer.toString(item.baghimande));
        txt_req.setText(Integer.toString(item.req));
        txt_stat.setText(item.stat);
        ((TextView) rowView.findViewById(R.id.txt_ch_name)).setText(item.ch_user);

        int color = Color.TRANSPARENT;
        LinearLayout ll = rowView.findViewById(R.id.ll_logGetLikeHeader);

        // item.type and item.stat must be non-null, since equals is called on them. Any type other
        // than "view" is shown as a member order, with the left count and the received count in
        // place of the post number and post count.
        if (item.type.equals("view")) {
            TextView txt_click = (TextView) rowView.findViewById(R.id.txt_log_get_like_row1);
            txt_click.setText("تعداد سفارش بازدید :");
            txt_click = (TextView) rowView.findViewById(R.id.txt_log_get_like_row4);
            txt_click.setText("شماره پست :");
            txt_left.setText(item.idPost);
            txt_click = (TextView) rowView.findViewById(R.id.txt_log_get_like_row2);
            txt_click.setText("تعداد پست :");
            txt_got.setText(item.countPost);
        } else {
            TextView txt_click = (TextView) rowView.findViewById(R.id.txt_log_get_like_row1);
            txt_click.setText("تعداد سفارش عضو :");
            txt_click = (TextView) rowView.findViewById(R.id.txt_log_get_like_row4);
            txt_click.setText("تعداد لفت\u200cها :");
            txt_left.setText(item.count_left);
            txt_click = (TextView) rowView.findViewById(R.id.txt_log_get_like_row2);
            txt_click.setText("تعداد دریافت :");
            txt_got.setText(Integer.toString(item.got));
        }

        String desc = "";
        // Statuses are matched by exact string. This first literal, written in Unicode escapes,
        // gives blue and a waiting message that depends on the type. A status that matches none of
        // the literals gets dark grey and an empty description.
        if (item.stat.equals("\u062f\u0631\u062d\u0627\u0644 \u062f\u0631\u064a\u0627\u0641\u062a")) {
            color = Color.argb(255, 75, 131, 201);
            if (item.type.equals("view")) {
                desc = "پست کانال شما در حال دریافت بازدید می\u200cباشد. برای دریافت بازدیدها لطفا منتظر بمانید.";
            } else {
                desc = "کانال شما در حال دریافت عضو می\u200cباشد. برای دریافت عضوها لطفا منتظر بمانید.";
            }
        } else if (item.stat.equals("رد شده")) {
            color = Color.argb(255, 219, 45, 73);
            desc = "کانال شما به دلیل محتوای غیر اخلاقی حذف شده است. در صورتی که فکر می\u200cکنید اشتباهی رخ داده است با ما تماس بگیرید.";
        } else if (item.stat.equals("بسته شده")) {
            color = Color.argb(255, 100, 202, 77);
            if (item.type.equals("view")) {
                desc = "پست کانال شما تمام بازدیدهای درخواستی را دریافت کرده است.";
            } else {
                desc = "کانال شما تمام عضوهای درخواستی را دریافت کرده است.";
            }
        } else if (item.stat.equals("متوقف شده")) {
            color = Color.argb(255, 219, 45, 73);
            desc = "کانال شما یا حذف شده یا آدرس آن عوض شده است. به همین دلیل سفارش برای این کانال متوقف شده است.\n";
        } else if (item.stat.equals("در صف")) {
            color = Color.argb(255, 238, 108, 21);
            desc = "کانال شما هنگام دریافت سفارش با خطا مواجه می\u200cشود. برای دریافت سفارشات لطفا چند ساعت صبر کنید.";
        } else if (item.stat.equals("متوقف شده (سکه منفی)")) {
            color = Color.argb(255, 238, 108, 21);
            if (item.type.equals("view")) {
                desc = "بدلیل منفی بودن سکه\u200cهای شما دریافت بازدید برای  پست کانال\u200cهای شما متوقف شده است. در صورتی که سکه\u200cهای شما مثبت شود به صورت خودکار شروع به دریافت بازدید می\u200cکنید.";
            } else {
                desc = "بدلیل منفی بودن سکه\u200cهای شما دریافت عضو برای کانال\u200cهای شما متوقف شده است. در صورتی که سکه\u200cهای شما مثبت شود به صورت خودکار شروع به دریافت عضو می\u200cکنید.";
            }
        } else if (item.stat.equals("حذف شده")) {
            color = Color.argb(255, 219, 45, 73);
            desc = "کانال شما یا حذف شده یا آدرس آن عوض شده است. به همین دلیل سفارش برای این کانال متوقف شده است.\n";
        } else {
            color = Color.argb(255, 75, 75, 75);
        }

        // The header strip and the status text share the one color, so both change together for
        // each status.
        ll.setBackgroundColor(color);
        txt_stat.setTextColor(color);


        // desc is reassigned above, so it is not effectively final; this copy lets the two
        // anonymous listeners capture it.
        final String desc_ = desc;
        LinearLayout row_main = (LinearLayout) rowView.findViewById(R.id.row_main);
        // The listener is replaced on every bind, so a recycled row opens the popup for its
        // current item.
        row_main.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunctions.showPopup(context, logGetMember, "وضعیت : " + item.stat, desc_, logGetMember.findViewById(R.id.ll_content), null);
            }
        });
        SpannableString ss = new SpannableString("توضیحات بیشتر");
        ClickableSpan mySpannable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GlobalFunctions.showPopup(context, logGetMember, "وضعیت : " + item.stat, desc_, logGetMember.findViewById(R.id.ll_content), null);

            }
        };
        // The span runs from 0 to the text's length, so a tap anywhere on the link text opens the
        // same popup as a tap on the row.
        ss.setSpan(mySpannable, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView txt_view = rowView.findViewById(R.id.txt_click_log);
        txt_view.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        txt_view.setMovementMethod(LinkMovementMethod.getInstance());


        // Includes row3, whose text comes from the layout and is not set here, and the link text
        // set above.
        int[] ids = new int[]{
                R.id.txt_log_get_like_date,
                R.id.txt_log_get_baghimande,
                R.id.txt_log_get_like_row1,
                R.id.txt_log_get_like_row2,
                R.id.txt_log_get_left,
                R.id.txt_ch_name,
                R.id.txt_log_get_like_row3,
                R.id.txt_log_get_like_row4,
                R.id.txt_log_get_like_req,
                R.id.txt_log_get_got,
                R.id.txt_log_get_stat,
                R.id.txt_click_log,

        };
        logGetMember.setFont(ids, rowView);

        return rowView;
    }

}
