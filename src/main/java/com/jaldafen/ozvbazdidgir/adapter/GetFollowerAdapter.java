/*
 * Lists orderable packages, each with a count and a coin price, for one of two host screens: a
 * GetOzvChannel or a GetViewChannel. Each constructor sets one host field and nulls the other.
 * Every later branch tests ozvChannel for null to choose the row icon, the host that sets fonts
 * and the host that receives the order click. Rows reuse a recycled view when one is given and are
 * fully rebound on every call.
 */
package com.jaldafen.ozvbazdidgir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.GetOzvChannel;
import com.jaldafen.ozvbazdidgir.GetViewChannel;
import com.jaldafen.ozvbazdidgir.adapter_data.ShowOrderData;

import java.text.DecimalFormat;
import java.util.List;

import org.telegram.messenger.R;

public class GetFollowerAdapter extends BaseAdapter {
    private Context context;
    private final List<ShowOrderData> product_data;
    private GetOzvChannel ozvChannel;
    private GetViewChannel viewChannel;

    public GetFollowerAdapter(Context c, List<ShowOrderData> _product_data, GetOzvChannel getOzvChannel) {
        super();
        context = c;
        product_data = _product_data;
        ozvChannel = getOzvChannel;
        viewChannel = null;
    }

    public GetFollowerAdapter(Context c, List<ShowOrderData> _product_data, GetViewChannel getViewChannel) {
        super();
        context = c;
        product_data = _product_data;
        ozvChannel = null;
        viewChannel = getViewChannel;
    }

    @Override
    public int getCount() {
        return product_data.size();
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
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = li.inflate(R.layout.getozv_item, null);
        }

        // A null ozvChannel means the adapter was built with the view host, so the row gets the
        // view icon; otherwise it gets the heart icon.
        if (ozvChannel == null) {
            ImageView iv = (ImageView)convertView.findViewById(R.id.imageView17);
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.theviewsmall));
        } else {
            ImageView iv = (ImageView)convertView.findViewById(R.id.imageView17);
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.theheartsmall));
        }

        final ShowOrderData dataIth = product_data.get(position);

        TextView txt_coin = (TextView) convertView.findViewById(R.id.txt_coin);
        LinearLayout btn_sefaresh_fl = (LinearLayout) convertView.findViewById(R.id.btn_sefaresh_fl);
        TextView txt_btn_sefaresh_fl = (TextView) convertView.findViewById(R.id.txt_btn_sefaresh_fl);

        // Both fields are strings parsed as doubles, and a non-numeric or null value throws here.
        // The "#,###" pattern groups thousands and drops decimals, so in an English locale "12500"
        // shows as "12,500" and "1234.6" rounds to "1,235".
        double orderCount = Double.parseDouble(dataIth.orderCount);
        double coinPrice = Double.parseDouble(dataIth.coinPrice);
        DecimalFormat formatter = new DecimalFormat("#,###");

        txt_coin.setText(formatter.format(orderCount));

        txt_btn_sefaresh_fl.setText(formatter.format(coinPrice));

        // Pulls the count up by 3 dp: the density turns dp into pixels, so a 2.0 screen gives -6
        // px, and on 1.5 the int cast truncates -4.5 to -4. The cast needs the parent to supply
        // margin layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) txt_coin.getLayoutParams();
        int margin = (int)(-3 * context.getResources().getDisplayMetrics().density);
        params.setMargins(0, margin, 0, 0);
        txt_coin.setLayoutParams(params);

        // set font
        int[] elements = {R.id.txt_coin, R.id.txt_btn_sefaresh_fl};
        if (ozvChannel == null)
            viewChannel.setFont(elements, convertView);
        else
            ozvChannel.setFont(elements, convertView);

        // set click handler
        btn_sefaresh_fl.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dataIth is captured as final, so each click hands the host the package
                        // this row was bound with.
                        if(ozvChannel == null)
                            viewChannel.onClick_Sefaresh(dataIth);
                        else
                            ozvChannel.onClick_Sefaresh(dataIth);
                    }
                }
        );

        return convertView;

    }

}
