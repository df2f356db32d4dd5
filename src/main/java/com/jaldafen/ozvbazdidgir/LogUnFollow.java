/*
 * Shows the user's unfollow log: summary counts at the top and a per-entry list below. onCreate
 * builds the layout with the loading panel and "@" plus the username, applies fonts, and sends one
 * request. Its callback hides the loading panel and calls getLogUnFollow. That method fills the
 * summary texts from "unfl_shode" and "unfl_karde", sizes the ListView to fit inside its
 * ScrollView, and turns the "data" array into LogUnFollowData rows.
 */
package com.jaldafen.ozvbazdidgir;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.adapter.LogUnFollowAdapter;
import com.jaldafen.ozvbazdidgir.adapter_data.LogUnFollowData;

import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUnFollow extends MyActivity {

    LogUnFollow self;
    LinearLayout ll_loading;


    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initLayout();

        LinearLayout ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
        ll_footer.setVisibility(View.GONE);

        self = this;

        // Every text view that gets the custom font, including the four summary values filled in
        // later.
        int[] fontViews = {R.id.txt_logUnFollow_title, R.id.logUnFollower_username, R.id.txt_logUnfollow_1,
                R.id.txt_logUnfollow_2, R.id.txt_logUnfollow_3, R.id.txt_logUnfollow_4,
                R.id.txt_5, R.id.txt_logUnfollow_coinm, R.id.txt_logUnfollow_coinp,
                R.id.txt_logUnfollow_leftkarde, R.id.txt_logUnfollow_leftshode};

        setFont(fontViews) ;

        disableMenu(R.id.ll_menu_logUnFollow);

        final PostRequest req = WebUtility.getReqGetLogUnFollow(getBaseContext());

        req.setCallBack(new Callable<Void>() {
            public Void call() throws Exception {

                ll_loading.setVisibility(View.GONE);

                getLogUnFollow(req);

                return null;
            }

        });

        req.run();

    }

    private void initLayout() {
        setLayout(R.layout.log_unfollow);
        initMainLayot();
        disableBtnGetCoin(Boolean.TRUE);

        ll_loading = (LinearLayout) findViewById(R.id.ll_logUnFollow_loading);
        // Shown until the request callback hides it.
        ll_loading.setVisibility(View.VISIBLE);

        TextView txt_username = (TextView) findViewById(R.id.logUnFollower_username);
        txt_username.setText("@" + GlobalFunctions.getUserName());

    }

    void getLogUnFollow(PostRequest req){

        String outPutData = null;
        String plusedValue = "";
        String countLeftShode ="";
        JSONArray outputJsonArray = null;
        JSONObject unFollowJsonItem;

        String date = "";
        String countLeftKarde = "";
        int coinMinus = -1;
        String time = "";
        String coin = "" ;
        int plused = -1;

        List<LogUnFollowData> rowItems = new ArrayList<LogUnFollowData>();

        int size = 0;

        outPutData = req.outPutData.get("data");
        // Both totals fall back to "0" when absent or empty, so the summary always shows a number.
        countLeftShode = req.outPutData.get("unfl_shode");
        countLeftKarde =  req.outPutData.get("unfl_karde");

        if (GlobalFunctions.isStringEmpty(countLeftShode))
            countLeftShode = "0";

        if (GlobalFunctions.isStringEmpty(countLeftKarde))
            countLeftKarde = "0";
        // The deducted coins are twice the unfl_karde count. For example, "3" gives 6. A
        // non-numeric value throws NumberFormatException here.
        coinMinus = Integer.parseInt(countLeftKarde) * 2;

        TextView txt_leftshode = (TextView) findViewById(R.id.txt_logUnfollow_leftshode);
        txt_leftshode.setText(countLeftShode);

        TextView txt_leftKarde = (TextView) findViewById(R.id.txt_logUnfollow_leftkarde);
        txt_leftKarde.setText(countLeftKarde);

        TextView txt_coin_add = (TextView) findViewById(R.id.txt_logUnfollow_coinp);
        // The coin-gain text reuses the unfl_shode count unchanged, while the loss text shows the
        // doubled value.
        txt_coin_add.setText(countLeftShode);

        TextView txt_coin_minus = (TextView) findViewById(R.id.txt_logUnfollow_coinm);
        txt_coin_minus.setText(Integer.toString(coinMinus));


        ListView listView = (ListView) findViewById(R.id.lv_log_unfollow);

        try {
            outputJsonArray = new JSONArray(outPutData);
            size=outputJsonArray.length();

            // The height is set in pixels. At density 2.0 with 5 rows it is 1120 + 100 = 1220. If
            // the data cannot be parsed, the height is left unchanged and size stays 0.
            float density = getResources().getDisplayMetrics().density;

            // 112dp per row plus a 50dp header, so the list fits inside the scroll view
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = (int) (112 * density * size + density * 50);

            listView.setLayoutParams(params);
        }
        catch (JSONException t) {
        }

        for (int i=0; i<size; i++){

            try{
                // A non-object element aborts with a toast. The summary texts are already filled,
                // but no rows are shown.
                unFollowJsonItem = outputJsonArray.getJSONObject(i);
            }
            catch (JSONException e){
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), getBaseContext());
                return;
            }

            date = getStringOfObject(unFollowJsonItem, "date");
            time = getStringOfObject(unFollowJsonItem, "time");
            plusedValue = getStringOfObject(unFollowJsonItem, "plused");
            coin = getStringOfObject(unFollowJsonItem, "coin");
            // "plused" and "coin" must be integer strings. A missing key gives "", and parseInt
            // then throws.
            plused = Integer.parseInt(plusedValue);

            LogUnFollowData item = new LogUnFollowData(date, time, plused, Integer.parseInt(coin));
            rowItems.add(item);
        }
        // The list is made non-focusable so it does not take focus once filled, and the scroll
        // view is disabled only while the adapter is set.
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollLogUnfollow);
        scrollView.setEnabled(false);
        listView.setFocusable(false);

        LogUnFollowAdapter adapter = new LogUnFollowAdapter(getBaseContext(), rowItems, self);
        listView.setAdapter(adapter);

        scrollView.setEnabled(true);

    }

    /**
     * Returns "" for a null object or a missing key.
     */
    private String getStringOfObject(JSONObject obj, String key){

        if (obj == null)
            return "" ;

        try {
            return obj.getString(key);
        }

        catch (JSONException e1){
            return "" ;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always delegated with "backEnable".
        return super.onKeyDown(keyCode, event,"backEnable");
    }

}
