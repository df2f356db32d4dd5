/*
 * Shows a leaderboard of users ranked by channels joined, in two tabs: one for tonight's prizes
 * and one for the ranking. onCreate builds the layout and keeps the tabs invisible. It wires a
 * note that opens Settings, shows a one-time rules popup, and starts ReadJSONFeedTask. The task
 * calls getJsonGetData off the main thread to GET a JSON body. On the main thread it checks
 * "result", then fills up to six prize labels, the user's own rank and count, and a list for
 * TopUsersAdapter. Only after all of that parses does it reveal the tabs and hide the progress
 * bar.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.adapter.TopUsersAdapter;
import com.jaldafen.ozvbazdidgir.adapter_data.TopUsersData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.R;

public class TopUsers extends MyActivity {

    /**
     * Set in onCreate before the task starts; the task passes it as the owning activity for popups
     * and the adapter.
     */
    TopUsers self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: it installs top_users_new, and every findViewById below depends on that
        // layout being in place.
        initLayout();
        LinearLayout ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
        ll_footer.setVisibility(View.GONE);
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        // INVISIBLE still lays the tabs out, so initTab can style them now, while parseJsonTopUser
        // makes them visible only on a fully successful load.
        tabHost.setVisibility(View.INVISIBLE);

        self = this;
        SpannableString spanString = new SpannableString("*اگر می خواهید در این لیست نمایش داده بشوید، تنظیمات را در صفحه پروفایل تغییر دهید.");
        // The span's own handler does nothing; it only marks a link-styled range, and opening
        // Settings comes from the listener on the whole TextView.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

            }
        };
        // Offsets 59 to 72 are character indices into the literal above. Editing the text means
        // recounting the offsets, and an end past its length throws.
        spanString.setSpan(clickableSpan, 59, 72, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView txt_learnSettings = (TextView) findViewById(R.id.txt_topUser_learnSettings);
        txt_learnSettings.setText(spanString);
        txt_learnSettings.setMovementMethod(LinkMovementMethod.getInstance());
        txt_learnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TopUsers.this, Settings.class);
                startActivity(i);
            }
        });


        // Storing "1" before showing the popup means the prize rules appear on the first visit
        // only, since later visits find the preference set.
        if (GlobalFunctions.getStringPreference("toJoiner")=="")
        {
            GlobalFunctions.updateSharedPreferencesString("toJoiner","1");
            GlobalFunctions.showPopup(getBaseContext(), self,"","جوایز بیشترین عضو شوندگان به کاربرانی تعلق می‌گیرد که در همان روز از هیچ کانالی لفت نداده باشند. اگر از کانالی لفت دهید در رتبه بندی همان روز شرکت داده نخواهید شد.",findViewById(R.id.ll_content),null);
        }


        // The task's onPostExecute is posted to the main thread, so it cannot run before onCreate
        // returns and initTab has built the tabs it reveals.
        new ReadJSONFeedTask(this).execute("");
        setFont(new int[]{
                R.id.txt_topUser_header,
                R.id.txt_topUser_amar,
                R.id.txt_topUser_like,
                R.id.lbl_topUser_rank,
                R.id.top_user_Num,
                R.id.top_user_userRank,
                R.id.txt_topUser_learnSettings,
                R.id.txt_rank_topliker1,
                R.id.txt_rank_topliker2,
                R.id.txt_rank_topliker3,
                R.id.txt_rank_topliker4,
                R.id.txt_rank_topliker5,
                R.id.txt_rank_topliker6,
                R.id.txt_coin_topliker1,
                R.id.txt_coin_topliker2,
                R.id.txt_coin_topliker3,
                R.id.txt_coin_topliker4,
                R.id.txt_coin_topliker5,
                R.id.txt_coin_topliker6,
                R.id.txt_topliker_jayzedesc,
                R.id.txt_more_txt
        });


        initTab();

        disableMenu(R.id.ll_menu_topLiker);






    }

    /**
     * setup() has to come before addTab for a TabHost taken from a layout. The two tabs reuse
     * existing children linearLayout11 and linearLayout13 as their content.
     */
    private void initTab() {

        final TabHost host = (TabHost)findViewById(R.id.tabHost);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("tab_creation");
        spec.setIndicator("جوایز امشب", null);
        spec.setContent(R.id.linearLayout11);
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("tab_inser");
        spec.setIndicator("رتبه‌بندی", null);
        spec.setContent(R.id.linearLayout13);
        host.addTab(spec);
        // Index 1 is the second tab added, so the screen opens on the ranking rather than the
        // prizes.
        host.setCurrentTab(1);


        // Indices 0 and 1 match the two addTab calls above; getChildTabViewAt returns null for an
        // index with no tab, which would fail on the next line.
        TabWidget widget = (TabWidget) host.findViewById(android.R.id.tabs);
        View tabView = widget.getChildTabViewAt(0);
        TextView tv = (TextView) tabView.findViewById(android.R.id.title);
        Typeface tf = Typeface.createFromAsset(this.getAssets(),
                "fonts/iraban.ttf");
        tv.setTypeface(tf);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

        TabWidget widget2 = (TabWidget) host.findViewById(android.R.id.tabs);
        View tabView2 = widget2.getChildTabViewAt(1);
        TextView tv2 = (TextView) tabView2.findViewById(android.R.id.title);
        Typeface tf2 = Typeface.createFromAsset(this.getAssets(),
                "fonts/iraban.ttf");
        tv2.setTypeface(tf2);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);


        // Runs over every tab the widget holds, so a tab added above gets the black title without
        // touching this loop.
        for(int i=0;i<host.getTabWidget().getChildCount();i++)
        {
            TextView tv3 = (TextView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv3.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void initLayout() {
        setLayout(R.layout.top_users_new);
        initMainLayot();
    }


    /**
     * doInBackground does the network call off the main thread. onPostExecute then stops at the
     * first failure with a toast: body not JSON, no "result" key, or result "0". Otherwise it
     * hands the object to parseJsonTopUser.
     */
    private class ReadJSONFeedTask extends AsyncTask<String, Void, String> {
        public ReadJSONFeedTask(TopUsers topusers) {

        }

        @Override
        protected String doInBackground(String...urls) {
            // The request URL is built inside getJsonGetData; the argument passed to execute plays
            // no part.
            return getJsonGetData();
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject responseObject;
            String error_result = "";
            try {
                // getJsonGetData returns "" after a network error or a non-200 status, and new
                // JSONObject("") throws, so those cases end here with the error_noJson toast.
                responseObject = new JSONObject(result);
            } catch (JSONException e) {
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_noJson), getBaseContext());
                return;
            }
            try {
                error_result = responseObject.getString("result");
            } catch (JSONException e) {
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), getBaseContext());
                return;
            }

            // Every value other than the exact string "0" counts as success, so "1" or "ok" both
            // fall through to parsing.
            if (error_result.equals("0")) {
                GlobalFunctions.MyToast_long(getResources().getString(R.string.txt_error_result0),getBaseContext());
                return;
            }


            parseJsonTopUser(responseObject);

        }
        /**
         * Order matters for what the user sees. A missing or bad "data" or "users" aborts before
         * anything is shown. A missing "coins" shows a toast but carries on with no prize labels.
         * "msg" and "more" are optional and never abort.
         */
        private void parseJsonTopUser(JSONObject responseObject) {

            List<TopUsersData> data = new ArrayList<>();

            if (responseObject == null){
                GlobalFunctions.MyToast_long(getResources().getString(R.string.txt_error_result0),getBaseContext());
                return;
            }

            JSONObject dataObject;
            try {
                // Reading with getString and reparsing accepts "data" either as a nested object or
                // as a JSON-encoded string, because getString returns the object's text form.
                String data_result = responseObject.getString("data");
                dataObject = new JSONObject(data_result);
            } catch (JSONException e) {
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json),getBaseContext());
                return;
            }
            try {
                // A present "msg" pops up on every load, even when its value is empty; an absent
                // key is skipped without a toast.
                String msg  = responseObject.getString("msg");
                GlobalFunctions.showPopup(getBaseContext(),self,"",msg,findViewById(R.id.ll_content),null);
            } catch (JSONException e) {

            }
            JSONArray topUsersArray;
            try {
                String data_result = responseObject.getString("users");
                topUsersArray = new JSONArray(data_result);
            } catch (JSONException e) {
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json),getBaseContext());
                return;
            }

            // Left null when "coins" is missing, which countJays below turns into zero labels
            // filled.
            JSONArray topUserCoinsArray = null;
            try {
                String data_result = responseObject.getString("coins");
                topUserCoinsArray = new JSONArray(data_result);
            } catch (JSONException e) {
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json),getBaseContext());
            }

            // A non-empty "more" shows ll_more with that text; an empty value or missing key hides
            // it.
            try {
                String more = responseObject.getString("more");
                if (!(GlobalFunctions.isStringEmpty(more))){
                    LinearLayout ll_more = (LinearLayout)findViewById(R.id.ll_more);
                    ll_more.setVisibility(View.VISIBLE);
                    TextView txt_more =(TextView)findViewById(R.id.txt_more_txt);
                    txt_more.setText(more);
                }else {
                    LinearLayout ll_more = (LinearLayout)findViewById(R.id.ll_more);
                    ll_more.setVisibility(View.GONE);
                }
            }catch (JSONException e){

                LinearLayout ll_more = (LinearLayout)findViewById(R.id.ll_more);
                ll_more.setVisibility(View.GONE);

            }

            int[] coinViews = new int[] {
                    R.id.txt_coin_topliker1,
                    R.id.txt_coin_topliker2,
                    R.id.txt_coin_topliker3,
                    R.id.txt_coin_topliker4,
                    R.id.txt_coin_topliker5,
                    R.id.txt_coin_topliker6

            };
            // Six label ids exist, so extra entries are dropped. For example, 8 coins fill labels
            // 1 to 6 and ignore 7 and 8, while 3 coins leave labels 4 to 6 with their layout text.
            int countJays = topUserCoinsArray == null ? 0 : topUserCoinsArray.length();
            if (countJays>6)countJays=6;
            String jay;
            for (int i=0;i<countJays;i++){
                try {
                    // An entry that getString cannot read blanks its label instead of stopping the
                    // loop.
                    jay = topUserCoinsArray.getString(i);
                }catch (JSONException  j) {
                    jay="";
                }

                TextView txt_coin_topliker = (TextView)findViewById(coinViews[i]);
                txt_coin_topliker.setText(jay);

            }
            // getStringOfObject gives "" for a missing key, and either value empty aborts here,
            // leaving the tabs hidden and the progress bar showing.
            String you=getStringOfObject(dataObject, "your_rank");
            String you_like=getStringOfObject(dataObject, "your_liked");

            if(GlobalFunctions.isStringEmpty(you)|| GlobalFunctions.isStringEmpty(you_like)){
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json),getBaseContext());
                return;
            }

            TextView txt_topuser_joined = (TextView)findViewById(R.id.top_user_Num);
            txt_topuser_joined.setText(you_like);

            // A rank of "0" is displayed as "--"; any other value is shown as sent.
            if (you.equals("0"))you="--";
            TextView txt_topuser_rank = (TextView)findViewById(R.id.top_user_userRank);
            txt_topuser_rank.setText(you);
            JSONObject user;
            int count = topUsersArray.length();
            // One entry that is not an object aborts the whole list with a toast, while missing
            // fields inside an entry just become "".
            for (int i =0;i<count;i++){
                try {
                    user = topUsersArray.getJSONObject(i);
                }catch (JSONException  j) {
                    GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), getBaseContext());
                    return;
                }
                String phone = getStringOfObject(user, "phone");
                String liked = getStringOfObject(user, "liked");
                String rank = getStringOfObject(user, "rank");
                data.add(new TopUsersData(phone,liked,rank));

            }
            // Reached only when every required part parsed, so this is the single place the
            // content is revealed and the spinner removed.
            TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
            tabHost.setVisibility(View.VISIBLE);

            View pb_topUser_main = findViewById(R.id.pb_topUser_main);
            pb_topUser_main.setVisibility(View.GONE);

            ListView lv = (ListView)findViewById(R.id.lv_topUser);
            lv.setAdapter(new TopUsersAdapter(getBaseContext(), data,self));

        }
        /**
         * Returns "" both for a null object and for a missing key, so callers test only for
         * emptiness.
         */
        private String getStringOfObject(JSONObject dataObject, String key) {

            String value="";
            if(dataObject==null)
            {
                return value;
            }
            try {
                value = dataObject.getString(key);
            } catch (JSONException e) {

            }

            return value;
        }

    }



    /**
     * Runs on the task's background thread. It sends tg_id and phone through
     * GlobalFunctions.fixPingUrl, appended after "?" to the top_joiners_v2.php path. It returns
     * the body as one string, or "" when the status is not 200 or the request throws before any
     * line is read.
     */
    public String getJsonGetData() {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        Map<String, String> map = new HashMap<>();
        String uId = GlobalFunctions.getUserId();
        String phone = GlobalFunctions.getPhone();
        map.put("tg_id",uId);
        map.put("phone",phone);
        String url = Configs.base_url() + "users/top_joiners_v2.php?"+GlobalFunctions.fixPingUrl(map,true);
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {

                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                // readLine strips line breaks, so the lines are joined with no separator; a JSON
                // body still parses because its breaks are only whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
            } else {
                Log.e("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            Log.e("exception",e.toString() );
        }
        // Reached on success, non-200 and caught exceptions alike, so the client's connections are
        // released on every path.
        client.getConnectionManager().shutdown();
        return builder.toString();
    }

    /**
     * Sends every key press to MyActivity's three-argument onKeyDown with the "backEnable" flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event, "backEnable");
    }
}
