/*
 * Feeds an AdapterView a list of coin packages. Position 0 is a discount banner, the last position
 * is a contact footer, and each position between binds product_data at index position - 1. Every
 * row type reuses the coin_item layout and toggles its row_top, row_main and row_end TableRows, so
 * a recycled view fits any position. A price button passes its package to self.onClick_buyCoin,
 * and the footer opens a showPopup2b popup with no close action and a contact action that starts
 * an email chooser.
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

public class BuyCoinsMyketAdapter extends BaseAdapter {
    private Context context;
    private final List<BuyCoinsData> product_data;
    /**
     * Owning screen: supplies resources, fonts, activity launches, the ll_content anchor and
     * purchase clicks.
     */
    private buyCoinMyket self;
    /**
     * Header text; when it is empty, the header row is hidden.
     */
    private String msg;
    /**
     * Text set into txt_takhfif_1 beside the discount word.
     */
    private String ta;

    public BuyCoinsMyketAdapter(Context context, List<BuyCoinsData> product_data, buyCoinMyket self, String msg, String ta) {
        this.context = context;
        this.product_data = product_data;
        this.self=self;
        this.msg = msg;
        this.ta = ta;
    }

    @Override
    public int getCount() {
        // One extra position at each end: 2 products give a count of 4, with positions 1 and 2
        // reading indices 0 and 1. An empty list still shows header and footer.
        return product_data.size()+2;
    }

    @Override
    public Object getItem(int i) {
        // Always null, and item ids are always 0; the clicked package reaches onClick_buyCoin
        // through the button listener.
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

        // Tested before indexing so position size + 1 never reaches product_data.get.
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

        // Set on every bind because convertView may come from a header or footer row.
        row_main.setVisibility(View.VISIBLE);
        row_end.setVisibility(View.GONE);
        row_top.setVisibility(View.GONE);

        // Shifted by one for the header at position 0.
        final BuyCoinsData dataIth = product_data.get(position - 1);

        TextView coin = (TextView) vi.findViewById(R.id.txt_coin);
        TextView coinTakhfif = (TextView) vi.findViewById(R.id.txt_coin_takhfif);
        Button btn_coin = (Button) vi.findViewById(R.id.btn_buy_coins);
        ProgressBar pb_buyCoins = (ProgressBar) vi.findViewById(R.id.pb_buyCoins);
        pb_buyCoins.setVisibility(View.GONE);

        // Hidden before the discount check so a recycled discounted row does not leak its old
        // struck count.
        coinTakhfif.setVisibility(View.GONE);

        // Throws NumberFormatException on a non-numeric coinCount. "#,###" drops fractions and
        // groups digits, so "5000" becomes "5,000" with a comma separator.
        double co = Double.parseDouble(dataIth.coinCount);
        DecimalFormat fr = new DecimalFormat("#,###");
        String text = fr.format(co);
        coin.setText(text);

        String doubleAsString = dataIth.price;
        double price = Double.parseDouble(doubleAsString);
        // For example, "12000" becomes the label "12,000" followed by the currency word.
        String priceStr = fr.format(price) + " تومان";
        btn_coin.setText(priceStr);

        // Edited in place and then reapplied with setLayoutParams below.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) coin.getLayoutParams();

        if(dataIth.hasTakhfif) {
            // show the discounted count and strike through the original one
            double dPrice = Double.parseDouble(dataIth.coinCountTakhfif);
            double dOldPrice = Double.parseDouble(dataIth.coinCount);
            coin.setText(fr.format(dPrice));
            coinTakhfif.setText(fr.format(dOldPrice));
            // coinTakhfif receives coin's paint flags plus the strike, not its own previous flags.
            coinTakhfif.setPaintFlags(coin.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            coinTakhfif.setVisibility(View.VISIBLE);

            // -9 dp at density 2.0 is -18 px; at density 1.5, -13.5 truncates to -13 px.
            margins.setMargins(0, (int) (-9 * context.getResources().getDisplayMetrics().density), 0, 0);
        }else {
            // Always reset so a recycled view does not keep the -9 dp margin; at density 2.0 this
            // is -6 px.
            margins.setMargins(0, (int) (-3 * context.getResources().getDisplayMetrics().density), 0, 0);
        }

        coin.setLayoutParams(margins);

        int [] ids = {R.id.txt_coin,R.id.txt_coin_takhfif,R.id.btn_buy_coins};
        self.setFont(ids,vi);


        btn_coin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the item captured when this bind ran.
                self.onClick_buyCoin(dataIth);
            }
        });


        return vi;
    }

    /**
     * Builds the footer from row_end, whose txt_buyCoin_emailUs text opens the support popup when
     * tapped anywhere.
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

        String txt_dis =  self.getResources().getString(R.string.txt_dis_buyCoin);
        SpannableString dis = new SpannableString(txt_dis);
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }
        };

        // Needs txt_dis_buyCoin to have at least 41 characters, or setSpan throws
        // IndexOutOfBoundsException. The span's onClick is empty.
        dis.setSpan(myClickableSpan, 24, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView buyCoin_emailUs = ((TextView) vi.findViewById(R.id.txt_buyCoin_emailUs));
        buyCoin_emailUs.setText(dis);
        // Required for the ClickableSpan to receive touches.
        buyCoin_emailUs.setMovementMethod(LinkMovementMethod.getInstance());
        buyCoin_emailUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    // Runs only if showPopup2b invokes it.
                    final Callable<Void> sendEmail = new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            // Uri.fromParts builds a bare mailto URI, so the subject travels only
                            // in EXTRA_SUBJECT.
                            Intent i = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts(
                                            "mailto","support@app.example", null));
                            // The subject has the user id followed by an extra trailing word.
                            i.putExtra(Intent.EXTRA_SUBJECT, " عضو در عضو ،  مشکل در پرداخت - " + GlobalFunctions.getUserId() + " مایکت" );
                            self.startActivity(Intent.createChooser(i, "ارسال بازخورد از طریق ایمیل"));
                            return null;
                        }
                    };


                    // null is passed as the close action, and sendEmail is passed as the contact
                    // action, together with the two labels.
                    GlobalFunctions.showPopup2b(context, self,
                            "",
                            "اگر بعد از خرید، سکه‌های شما اضافه نشده است لطفا یک بار دیگر روی بسته خریداری شده کلیک کنید، اگر سکه‌های شما اضافه نشد با ما تماس بگیرید.",
                            self.findViewById(R.id.ll_content),
                            null,
                            sendEmail,
                            "بستن",
                            "تماس با ما");

                }catch(Exception ex) {
                    // Shown for exceptions thrown while the listener runs, including any callback
                    // invoked before showPopup2b returns.
                    GlobalFunctions.MyToast_long("مشکلی رخ داده است. لطفا مطمین شوید نرم افزار ایمیل بر روی دستگاه شما نصب است و دوباره تلاش کنید.", context);
                }
            }
        });
        int [] ids = {R.id.txt_buyCoin_emailUs};
        self.setFont(ids,vi);


        return vi;
    }

    /**
     * Header: row_top with msg, ta and the discount word in bhoma0, or all three rows hidden when
     * msg is empty.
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
            // Overrides the visibility set just above, so an empty msg leaves the header with no
            // visible content.
            row_top.setVisibility(View.GONE);
        }else{
            TextView txt_msg = ((TextView) vi.findViewById(R.id.txt_takhfif_mant));
            TextView txt_1 = ((TextView) vi.findViewById(R.id.txt_takhfif_1));
            TextView txt_2 = ((TextView) vi.findViewById(R.id.txt_takhfif_2));

            // Read from assets on each header bind; a missing file makes createFromAsset throw.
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
