/*
 * Feeds an AdapterView a list of coin packages. Position 0 is a discount banner, the last position
 * is a contact footer, and each position between binds one BuyCoinsData from product_data at index
 * position - 1. All three kinds of row inflate the same coin_item layout and only switch which of
 * its row_top, row_main and row_end TableRows is visible, so any recycled view can serve any
 * position. A price button passes its package to self.onClick_buyCoin. The footer text opens a
 * popup through GlobalFunctions.showPopup2b, whose contact action starts an email chooser.
 */
package com.jaldafen.ozvbazdidgir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import org.telegram.messenger.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.Callable;

public class BuyCoinsBazarAdapter extends BaseAdapter {
    private Context context;
    private final List<BuyCoinsData> product_data;
    /**
     * Owning screen: supplies resources and fonts, starts activities, provides ll_content for the
     * popup and receives purchase clicks.
     */
    private buyCoinBazar self;
    /**
     * Banner text for the header row; when isStringEmpty reports it empty, the header's row_top is
     * hidden.
     */
    private String msg;
    /**
     * Shown in txt_takhfif_1 next to the fixed discount word in the header.
     */
    private String ta;

    public BuyCoinsBazarAdapter(Context context, List<BuyCoinsData> product_data, buyCoinBazar self,String msg,String ta) {
        this.context = context;
        this.product_data = product_data;
        this.self=self;
        this.msg = msg;
        this.ta = ta;
    }

    @Override
    public int getCount() {
        // Two extra positions frame the products. With 3 items the count is 5: position 0 is the
        // header, 1 to 3 map to indices 0 to 2, and 4 is the footer. An empty list still yields
        // header and footer.
        return product_data.size()+2;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers cannot look up a package here; each price
        // button's listener carries its own item instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // first row is the discount header, last row is the contact footer
        if(position == 0)
            return getLastFF(position, convertView, parent);

        // Checked before the product branch so that product_data.get is never called with an index
        // equal to size.
        if(position == product_data.size()+1)
            return getLastLL(position, convertView, parent);


        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View vi=convertView;
        if(convertView==null) {
            vi = new View(context);
            vi = mInflater.inflate(R.layout.coin_item, null);
        }

        TableRow row_main = (TableRow) vi.findViewById(R.id.row_main);
        TableRow row_end = (TableRow) vi.findViewById(R.id.row_end);
        TableRow row_top = (TableRow) vi.findViewById(R.id.row_top);

        // All three rows are set on every bind because a recycled view may last have been a header
        // or footer.
        row_main.setVisibility(View.VISIBLE);
        row_end.setVisibility(View.GONE);
        row_top.setVisibility(View.GONE);

        // Minus one because position 0 is taken by the header.
        final BuyCoinsData dataIth = product_data.get(position - 1);

        TextView coin = (TextView) vi.findViewById(R.id.txt_coin);
        TextView coinTakhfif = (TextView) vi.findViewById(R.id.txt_coin_takhfif);
        Button btn_coin = (Button) vi.findViewById(R.id.btn_buy_coins);
        ProgressBar pb_buyCoins = (ProgressBar) vi.findViewById(R.id.pb_buyCoins);
        pb_buyCoins.setVisibility(View.GONE);

        // Hidden first so a view recycled from a discounted package does not keep its
        // struck-through count.
        coinTakhfif.setVisibility(View.GONE);

        // Double.parseDouble throws NumberFormatException on an empty or non-numeric coinCount.
        // The "#,###" pattern groups thousands and drops any fraction, so "10000" becomes "10,000"
        // with a comma separator.
        double co = Double.parseDouble(dataIth.coinCount);
        DecimalFormat fr = new DecimalFormat("#,###");
        String text = fr.format(co);
        coin.setText(text);

        String doubleAsString = dataIth.price;
        double price = Double.parseDouble(doubleAsString);
        // For example, a price of "25000" gives a button label of "25,000" followed by the
        // currency word.
        String priceStr = fr.format(price) + " تومان";
        btn_coin.setText(priceStr);

        // getLayoutParams returns the view's own params object, so the margin is edited in place
        // and applied again below.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) coin.getLayoutParams();

        if(dataIth.hasTakhfif) {
            // show the discounted count and strike through the original one
            double dPrice = Double.parseDouble(dataIth.coinCountTakhfif);
            double dOldPrice = Double.parseDouble(dataIth.coinCount);
            coin.setText(fr.format(dPrice));
            coinTakhfif.setText(fr.format(dOldPrice));
            // The strike flag is ORed onto coin's paint flags, not onto coinTakhfif's own, so
            // coinTakhfif takes coin's flags plus the strike.
            coinTakhfif.setPaintFlags(coin.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            coinTakhfif.setVisibility(View.VISIBLE);

            // The top margin is -9 dp converted to pixels and truncated to int: at density 1.5,
            // -13.5 becomes -13 px.
            margins.setMargins(0, (int) (-9 * context.getResources().getDisplayMetrics().density), 0, 0);
        }else {
            // Both branches set a margin so a recycled view never keeps the other branch's value;
            // at density 1.5, -4.5 truncates to -4 px.
            margins.setMargins(0, (int) (-3 * context.getResources().getDisplayMetrics().density), 0, 0);
        }

        coin.setLayoutParams(margins);

        int [] ids = {R.id.txt_coin,R.id.txt_coin_takhfif,R.id.btn_buy_coins};
        self.setFont(ids,vi);


        btn_coin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dataIth is captured at bind time, so a click passes the package shown when this
                // listener was set.
                self.onClick_buyCoin(dataIth);
            }
        });


        return vi;
    }

    /**
     * Builds the footer: only row_end is visible, and txt_buyCoin_emailUs shows the
     * txt_dis_buyCoin string, with a tap anywhere on it opening the support popup.
     */
    private View getLastLL(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View vi=convertView;
        if(convertView==null)
            vi = mInflater.inflate(R.layout.coin_item, null);

        TableRow row_main = (TableRow) vi.findViewById(R.id.row_main);
        TableRow row_end = (TableRow) vi.findViewById(R.id.row_end);
        TableRow row_top = (TableRow) vi.findViewById(R.id.row_top);

        row_main.setVisibility(View.GONE);
        row_end.setVisibility(View.VISIBLE);
        row_top.setVisibility(View.GONE);

        String txt_dis = self.getResources().getString(R.string.txt_dis_buyCoin);
        SpannableString dis = new SpannableString(txt_dis);
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }
        };

        // The span covers characters 24 up to 41, so the string resource must be at least 41
        // characters long or setSpan throws IndexOutOfBoundsException. The span's own onClick does
        // nothing.
        dis.setSpan(myClickableSpan, 24, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView buyCoin_emailUs = ((TextView) vi.findViewById(R.id.txt_buyCoin_emailUs));
        buyCoin_emailUs.setText(dis);
        // LinkMovementMethod is what routes touches to ClickableSpans inside the TextView.
        buyCoin_emailUs.setMovementMethod(LinkMovementMethod.getInstance());
        buyCoin_emailUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    // Wrapped in a Callable and handed to the popup, so the email chooser starts
                    // only if showPopup2b calls it.
                    final Callable<Void> sendEmail = new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            Intent i = new Intent(Intent.ACTION_SENDTO);
                            // ACTION_SENDTO with a mailto URI targets apps that handle mailto. The
                            // subject, ending in the user id, is placed both in the URI query and
                            // in EXTRA_SUBJECT.
                            i.setData(Uri.parse("mailto:support@app.example?subject= عضو در عضو،  مشکل در پرداخت - " + GlobalFunctions.getUserId()));
                            i.putExtra(Intent.EXTRA_SUBJECT, " عضو در عضو،  مشکل در پرداخت - " + GlobalFunctions.getUserId());
                            // createChooser shows the app picker with the given title on every
                            // tap, instead of using a remembered default.
                            self.startActivity(Intent.createChooser(i, "ارسال بازخورد از طریق ایمیل"));
                            return null;
                        }
                    };

                    // Close action for the popup; it returns null and has no side effect.
                    final Callable<Void> dis = new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            return null;
                        }
                    };

                    // The popup is attached at self's ll_content view. The close and contact
                    // callbacks go in with the two button labels, in the same order.
                    GlobalFunctions.showPopup2b(context, self,
                            "",
                            "اگر بعد از خرید، سکه‌های شما اضافه نشده است لطفا تا ۲۴ ساعت صبر کنید، اگر پول به حساب شما برگشت داده نشد، شماره کارتی که از آن خرید داشته‌اید به همراه تاریخ و زمان خرید برای ما ارسال کنید.",
                            self.findViewById(R.id.ll_content),
                            dis,
                            sendEmail,
                            "بستن",
                            "تماس با ما");

                }catch(Exception ex) {
                    // Catches exceptions thrown while this listener runs, whether from showPopup2b
                    // or from a callback it invokes before returning.
                    GlobalFunctions.MyToast_long("مشکلی رخ داده است. لطفا مطمین شوید نرم افزار ایمیل بر روی دستگاه شما نصب است و دوباره تلاش کنید.", context);
                }
            }
        });
        int [] ids = {R.id.txt_buyCoin_emailUs};
        self.setFont(ids,vi);


        return vi;
    }

    /**
     * Builds the header: only row_top is visible, showing msg, ta and the fixed discount word in
     * the bhoma0 font. When msg is empty, all three rows end up hidden.
     */
    private View getLastFF(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View vi=convertView;
        if(convertView==null)
            vi = mInflater.inflate(R.layout.coin_item, null);

        TableRow row_main = (TableRow) vi.findViewById(R.id.row_main);
        TableRow row_end = (TableRow) vi.findViewById(R.id.row_end);
        TableRow row_top = (TableRow) vi.findViewById(R.id.row_top);

        row_main.setVisibility(View.GONE);
        row_end.setVisibility(View.GONE);
        row_top.setVisibility(View.VISIBLE);

        if(GlobalFunctions.isStringEmpty(msg)) {
            // row_top was made visible just above and is hidden again here, so a recycled view's
            // earlier state is always overwritten.
            row_top.setVisibility(View.GONE);
        }else{
            TextView txt_msg = ((TextView) vi.findViewById(R.id.txt_takhfif_mant));
            TextView txt_1 = ((TextView) vi.findViewById(R.id.txt_takhfif_1));
            TextView txt_2 = ((TextView) vi.findViewById(R.id.txt_takhfif_2));

            // Loaded from assets on every header bind; createFromAsset throws if the file is
            // missing from assets.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/bhoma0.ttf");
            txt_1.setTypeface(font);
            txt_2.setTypeface(font);
            txt_msg.setTypeface(font);


            txt_1.setText(ta);
            txt_2.setText("تخفیف");
            txt_msg.setText(msg);
        }

        return vi;
    }

}
