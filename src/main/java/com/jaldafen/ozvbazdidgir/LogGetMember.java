/*
 * Shows the user's log of member orders. onCreate builds the layout with the loading panel and "@"
 * plus the username. It hides the footer and sends a single request whose callback hides the
 * loading panel and calls getLogLike. getLogLike parses the "data" JSON array into
 * LogGetMemberData rows, turning three of the fields into integers, and sets a new adapter on the
 * list. There is no separate empty-state panel, so an empty or unparseable array gives an empty
 * list.
 */
package com.jaldafen.ozvbazdidgir;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.adapter.LogGetMemberAdapter;
import com.jaldafen.ozvbazdidgir.adapter_data.LogGetMemberData;

import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogGetMember extends MyActivity {

    LogGetMember self;
    /**
     * Made visible in initLayout and hidden only by the request callback.
     */
    LinearLayout ll_loading;


    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initLayout();

        LinearLayout ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
        ll_footer.setVisibility(View.GONE);

        self = this;

        setFont(new int[]{R.id.txt_logGetLike_title, R.id.logGetLike_username}) ;

        disableMenu(R.id.ll_menu_logGetOzv);


        // Requested only once, in onCreate, so returning to this screen does not refresh the list.
        final PostRequest req = WebUtility.getReqGetLogGetLike(getBaseContext());

        req.setCallBack(new Callable<Void>() {
            public Void call() throws Exception {

                ll_loading.setVisibility(View.GONE);

                getLogLike(req);

                return null;
            }

        });

        req.run();

    }

    private void initLayout() {
        setLayout(R.layout.log_get_ozv);
        initMainLayot();
        disableBtnGetCoin(Boolean.TRUE);

        ll_loading = (LinearLayout) findViewById(R.id.ll_logGetLike_loading);
        ll_loading.setVisibility(View.VISIBLE);

        TextView txt_username = (TextView) findViewById(R.id.logGetLike_username);
        txt_username.setText("@" + GlobalFunctions.getUserName());

    }

    void getLogLike(PostRequest req){

        String outPutData = null;
        JSONArray outputJsonArray = null;
        JSONObject orderJsonItem;

        String date = "";
        int baghimande = -1;
        int reqCount = -1;
        String left = "" ;
        String status = "";
        String ch_user = "" ;
        String type = "";
        String idPost = "";
        String countPost = "";

        List<LogGetMemberData> rowItems = new ArrayList<LogGetMemberData>();

        int size = 0;

        outPutData = req.outPutData.get("data");

        // Only JSONException is caught here. Malformed data leaves size at 0, and the loop is
        // skipped.
        try {
            outputJsonArray = new JSONArray(outPutData);
            size=outputJsonArray.length();
        }
        catch (JSONException t) {
        }

        for (int i=0; i<size; i++){

            // A non-object element aborts with a toast before the adapter is set, so no rows are
            // shown at all.
            try{
                orderJsonItem = outputJsonArray.getJSONObject(i);
            }
            catch (JSONException e){
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), getBaseContext());
                return;
            }

            date = getStringOfObject(orderJsonItem, "date");
            // "b", "req" and "got" are read as strings and converted to int below. The other
            // fields stay as strings.
            String baghimandeStr = getStringOfObject(orderJsonItem, "b");
            String reqStr = getStringOfObject(orderJsonItem, "req");
            String gotStr = getStringOfObject(orderJsonItem, "got");
            status = getStringOfObject(orderJsonItem, "stat");
            ch_user = getStringOfObject(orderJsonItem, "ch_user");
            left = getStringOfObject(orderJsonItem, "left");
            type = getStringOfObject(orderJsonItem, "type");
            idPost = getStringOfObject(orderJsonItem, "pid");
            countPost = getStringOfObject(orderJsonItem, "post_count");

            // These fields must be integer strings. A missing key gives "", and parseInt then
            // throws NumberFormatException, which this method does not catch.
            baghimande = Integer.parseInt(baghimandeStr);
            reqCount = Integer.parseInt(reqStr);

            // The argument order differs from the read order: date, req, got, stat, ch_user, b,
            // left, type, pid, post_count.
            LogGetMemberData item = new LogGetMemberData(date, reqCount, Integer.parseInt(gotStr), status, ch_user, baghimande, left, type, idPost, countPost);
            rowItems.add(item);
        }


        ListView listView = (ListView) findViewById(R.id.lv_log_getLike);
        LogGetMemberAdapter adapter = new LogGetMemberAdapter(getBaseContext(), rowItems, self);
        listView.setAdapter(adapter);

    }

    /**
     * Returns "" for a null object or a missing key, so each field read needs no try block.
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
