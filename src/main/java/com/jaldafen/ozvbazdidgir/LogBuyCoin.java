/*
 * Shows the user's coin purchase history. onCreate builds the layout with the loading panel shown,
 * hides the footer, and disables the coin-details views. It also wires the buy button to open
 * buyCoinBazar and close this screen without animation. Each onResume sends a new request. Its
 * callback hides the loading panel and passes the request to getLogBuyCoin, which turns the "data"
 * JSON array into LogBuyCoinData rows for the list. If the array is empty or cannot be parsed, it
 * shows the no-data panel instead.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaldafen.ozvbazdidgir.adapter.LogBuyCoinAdapter;
import com.jaldafen.ozvbazdidgir.adapter_data.LogBuyCoinData;

import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogBuyCoin extends MyActivity {

    /**
     * Set in onCreate and handed to the adapter as its activity.
     */
    LogBuyCoin self;
    /**
     * Assigned in initLayout. It is made visible again on every onResume and hidden by the request
     * callback.
     */
    LinearLayout ll_loading;
    private LinearLayout getCoinBtn;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initLayout();

        LinearLayout ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
        ll_footer.setVisibility(View.GONE);

        self = this;

        setFont(new int[]{R.id.txt_buycoin, R.id.txt_history, R.id.txt_nodata}) ;

        disableMenu(R.id.ll_menu_buyCoin);

        LinearLayout ll_goBuyCoin = (LinearLayout) findViewById(R.id.ll_go_buycoin);
        ll_goBuyCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(LogBuyCoin.this, buyCoinBazar.class);
                // The no-animation flag and overridePendingTransition(0, 0) together remove the
                // transition both ways. finish() takes this screen off the back stack.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LogBuyCoin.this.startActivity(myIntent);
                LogBuyCoin.this.finish();
                self.overridePendingTransition( 0, 0);
            }
        });

        getCoinBtn = (LinearLayout) findViewById(R.id.ll_coins_details);
        LinearLayout ll_getCoinBtn = (LinearLayout) findViewById(R.id.ll_coins_details_click);

        // Both coin-detail views start disabled. getCoinBtn is not read anywhere else in this
        // class.
        ll_getCoinBtn.setEnabled(false);
        getCoinBtn.setEnabled(false);

    }


    @Override
    protected void onResume() {

        super.onResume();

        // Runs each time the screen comes back to the foreground, so the list is fetched again and
        // replaced with a new adapter.
        final PostRequest req = WebUtility.getReqGetLogBuyCoin(getBaseContext());
        ll_loading.setVisibility(View.VISIBLE);

        req.setCallBack(new Callable<Void>() {
            public Void call() throws Exception {

                ll_loading.setVisibility(View.GONE);

                getLogBuyCoin(req);

                return null;
            }

        });

        // Sends the request. The callback set above handles the response.
        req.run();

    }


    private void initLayout() {
        setLayout(R.layout.log_buy_coin);
        initMainLayot();
        disableBtnGetCoin(Boolean.TRUE);

        ll_loading = (LinearLayout) findViewById(R.id.ll_logGetLike_loading);
        ll_loading.setVisibility(View.VISIBLE);

    }

    void getLogBuyCoin(PostRequest req){

        String outPutData = null;
        JSONArray outputJsonArray = null;
        JSONObject buyCoinJsonItem;

        int size = 0;

        String date = "";
        String coin = "";
        String price = "";
        String token = "";
        String status = "";
        String coinafter = "";
        String market = "";
        String msg = "";
        String msg_link = "";
        String msg_btn = "";


        List<LogBuyCoinData> rowItems = new ArrayList<LogBuyCoinData>();

        // The response is read from the "data" key of the request's output map.
        outPutData = req.outPutData.get("data");

        // Any Throwable, including missing data or JSON that is not an array, leaves size at 0 and
        // leads to the no-data branch.
        try {
            outputJsonArray = new JSONArray(outPutData);
            size=outputJsonArray.length();
        }
        catch (Throwable t) {
        }

        // Both branches set both panels, so a reload that goes from rows to none, or back,
        // switches correctly.
        if (size==0){
            LinearLayout ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
            ll_noData.setVisibility(View.VISIBLE);
            LinearLayout ll_listView= (LinearLayout) findViewById(R.id.ll_listView);
            ll_listView.setVisibility(View.GONE);
            return;
        }

        else {
            LinearLayout ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
            ll_noData.setVisibility(View.GONE);
            LinearLayout ll_listView= (LinearLayout) findViewById(R.id.ll_listView);
            ll_listView.setVisibility(View.VISIBLE);
        }

        for (int i=0; i<size; i++){

            // One element that is not an object aborts the whole list with a toast. No adapter is
            // set, though the list panel has already been made visible.
            try{
                buyCoinJsonItem = outputJsonArray.getJSONObject(i);
            }
            catch (JSONException e){
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), getBaseContext());
                return;
            }

            // Missing keys become "" through getStringOfObject, so incomplete records still
            // produce rows.
            date = getStringOfObject(buyCoinJsonItem, "date");
            coin = getStringOfObject(buyCoinJsonItem, "coin");
            price = getStringOfObject(buyCoinJsonItem, "price");
            token = getStringOfObject(buyCoinJsonItem, "token");
            status = getStringOfObject(buyCoinJsonItem, "status");
            coinafter = getStringOfObject(buyCoinJsonItem, "coinafter");
            market = getStringOfObject(buyCoinJsonItem, "market");
            msg = getStringOfObject(buyCoinJsonItem, "msg");
            msg_link = getStringOfObject(buyCoinJsonItem, "msg_link");
            msg_btn = getStringOfObject(buyCoinJsonItem, "msg_btn");

            LogBuyCoinData item = new LogBuyCoinData(date,coin, price, token, status, coinafter, market, msg, msg_link ,msg_btn);
            rowItems.add(item);
        }
        ListView listView = (ListView) findViewById(R.id.lv_log_buy_coin);
        LogBuyCoinAdapter adapter = new LogBuyCoinAdapter(getBaseContext(), rowItems, self);
        listView.setAdapter(adapter);

    }

    /**
     * Returns "" for a null object or a missing key instead of throwing, so callers never handle
     * JSONException per field.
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
