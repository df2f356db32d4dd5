/*
 * Lets the user order views for a channel post and pay for them in coins. onCreate reads the
 * channel and post from the intent, or builds a chat from a template when no usable serialized
 * chat arrives. It lists the order options from the shared GlobalVar.order_view_data and the
 * post-count options parsed from jsCountView. Choosing a post count fills req_coin_map_view with
 * prices, and onCreate empties that map first. So until a count is selected, the coin check finds
 * no price and no order can be submitted. A submitted order goes through a coin check, a
 * confirmation popup, a PostRequest and finishReqSendOzv, which updates the coin count or reports
 * the error.
 */
package com.jaldafen.ozvbazdidgir;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldafen.ozvbazdidgir.adapter.GetFollowerAdapter;
import com.jaldafen.ozvbazdidgir.adapter.SelectPostViewAdapter;
import com.jaldafen.ozvbazdidgir.adapter_data.SelectCountPostData;
import com.jaldafen.ozvbazdidgir.adapter_data.ShowOrderData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.R;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;

public class GetViewChannel extends MyActivity implements View.OnClickListener {
    /**
     * Points at this activity so anonymous dialog and callback classes and the list adapters can
     * reach it.
     */
    public GetViewChannel self;
    TLRPC.Chat channel = null;
    String curent,ch_id,jsCountView;
    String ch_title;
    String p_id;
    String st_ch;
    String post_msg;
    /**
     * Holds the orderCount of the last tapped order and is the key into req_coin_map_view. It
     * stays 0 until an order is chosen.
     */
    private int requestValue = 0;
    LinearLayout ll_selectCountPost;
    public List<SelectCountPostData> selectCountPostData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self=this;
        setLayout(R.layout.get_view_channel);
        initMainLayot();
        findViewById(R.id.ll_footer).setVisibility(View.GONE);

        Intent in=getIntent();

        ch_title=in.getStringExtra("ch_title");
        ch_username=in.getStringExtra("ch_username");
        ch_id=in.getStringExtra("ch_id");
        st_ch=in.getStringExtra("ch");
        p_id=in.getStringExtra("post_id");
        post_msg=in.getStringExtra("post_msg");
        curent=in.getStringExtra("curent");
        jsCountView=in.getStringExtra("jsCountView");
        ll_selectCountPost =(LinearLayout)findViewById(R.id.ll_selectCountPost);
        if (st_ch != null) {
            // st_ch is Base64 text of a serialized chat; the first int32 in the bytes is the
            // constructor id that TLdeserialize uses to pick the chat type.
            byte[] ss = Base64.decode(st_ch, Base64.DEFAULT);
            if (ss != null) {
                SerializedData serializedData=new SerializedData(ss);
                // If deserialization gives null, the template branch below builds the chat
                // instead.
                channel = TLRPC.Chat.TLdeserialize(serializedData,serializedData.readInt32(false),false);
                serializedData.cleanup();
            }
        }
        GlobalVar glob=GlobalVar.getInstanse();
        if (channel==null)
        {
            // No serialized chat passed: build one from a template and the intent's channel data
            st_ch="VXNwTm9XRWdBQUIwS1pjLzIxbS9XVm5NUkEwSlQzcDJaR0Z5YjNwMkFBQUpiM3AyWkdGeWIzcDJBQUJxSjFOaGRwRFdVd1FBQUFENApSR1laQUFBQUFLbEtBQUJ4VXpSaDRXRTkrSGFRMWxNRUFBQUErRVJtR1FBQUFBQ3JTZ0FBVUVISXl3eVdZai9ZQjZkWEFBQUFBQT09Cg==";
            // The template goes through two decoding steps: GlobalFunctions.base64decoded yields
            // Base64 text, which Base64.decode then turns into the serialized bytes.
            st_ch= GlobalFunctions.base64decoded(st_ch);
            byte[] ss = Base64.decode(st_ch, Base64.DEFAULT);
            SerializedData serializedData=new SerializedData(ss);
            channel = TLRPC.Chat.TLdeserialize(serializedData,serializedData.readInt32(false),false);
            serializedData.cleanup();
            // The photo location comes from the shared GlobalVar, and the username, title and id
            // come from the intent extras.
            channel.photo.photo_small=glob.imgLoc;
            channel.username=ch_username;
            channel.title=ch_title;
            // Precondition for this branch: the intent must carry a numeric ch_id, because
            // parseInt throws on null or non-numeric text.
            channel.id=Integer.parseInt(ch_id);
        }
        if (ch_id==null)
        {
            // Only the serialized chat was passed: the order and its confirmation take its fields.
            ch_id=Long.toString(channel.id);
            ch_username=channel.username;
            ch_title=channel.title;
        }
        TLRPC.FileLocation myFileLoc=null;
        // photo or photo_small may be missing on the chat, so any failure while reading them is
        // turned into a null location.
        try {
            myFileLoc =channel.photo.photo_small;
        }catch (Throwable t)
        {
            myFileLoc=null;
        }
        // Once a location is in hand, the shared imgLoc is cleared.
        if (myFileLoc!=null)
            glob.imgLoc=null;
        ((TextView)findViewById(R.id.txt_title_ch)).setText(channel.title);
        ((TextView)findViewById(R.id.txt_user_ch)).setText("@" + channel.username);
        ((TextView)findViewById(R.id.txt_id)).setText(p_id);
        ((TextView)findViewById(R.id.txt_msg)).setText(post_msg);
        ((TextView)findViewById(R.id.txt_vew_post)).setText(curent);
        ListView lv=(ListView) findViewById(R.id.listView2);
        // Prices in order_view_data keep whatever values they already had until a post count is
        // selected and updateCoinView recomputes them.
        lv.setAdapter(new GetFollowerAdapter(getBaseContext(), GlobalVar.getInstanse().order_view_data,self));
        setFont(new int[]{R.id.lbl_post_id,R.id.txt_title_ch,R.id.txt_id,R.id.txt_vew_post,R.id.txt_msg,R.id.textView_lbl,R.id.textView_count,R.id.txt_olderpost});

        initButton();
        requestValue=0;
        // Prices left from an earlier screen are dropped: only a chosen post count fills them.
        GlobalVar.getInstanse().req_coin_map_view=new HashMap<>();
        // If a JSON entry is marked as the default, this call also preselects it and fills the
        // price map.
        setTableSelectPost();
    }
    /**
     * Recomputes every order's coin price from the selected post count's multiplier and rebuilds
     * req_coin_map_view. The map is keyed by the orderCount string, so a duplicate count
     * overwrites the earlier entry. Precondition: selectedCountPost is non-null.
     */
    private void updateCoinView() {
        // Worked example: darsadSeke "1.5" and orderCount "1000" give 1500.0, stored as "1500".
        // With "0.75" and "333" the result is 249.75, which is floored to "249".
        Double multiplier=Double.parseDouble(selectedCountPost.darsadSeke);
        GlobalVar.getInstanse().req_coin_map_view.clear();
        for (ShowOrderData showOrderData:GlobalVar.getInstanse().order_view_data)
        {
            Double price = multiplier * Integer.parseInt(showOrderData.orderCount);
            showOrderData.coinPrice = Integer.toString((int) Math.floor(price));
            GlobalVar.getInstanse().req_coin_map_view.put(showOrderData.orderCount, showOrderData.coinPrice);
        }
        ListView lv=(ListView) findViewById(R.id.listView2);
        lv.setAdapter(new GetFollowerAdapter(getBaseContext(), GlobalVar.getInstanse().order_view_data,self));
    }

    /**
     * Stores the tapped order's count, then goes on to the submission only if a price exists and
     * the balance covers it.
     */
    public void onClick_Sefaresh(ShowOrderData dt) {
        this.requestValue = Integer.parseInt(dt.orderCount);
        if (showErrorAndCloseIfCoinIsZero(this.requestValue))
            submitReqGetFollow();
    }
    private void setTableSelectPost() {
        // Rebuilds the post-count options from jsCountView. Each entry needs non-empty "count" and
        // "price"; "d" is optional.
        selectCountPostData=new ArrayList<>();
        selectCountPostData.clear();
        JSONArray jsArr=null;
        try {
            // If parsing throws a JSONException, jsArr stays null, and the failing length call
            // below leaves len at 0, so the option list shows empty.
            jsArr=new JSONArray(jsCountView);
        } catch (JSONException e) {
        }
        int len=0;
        try {
            len = jsArr.length();
        }catch (Exception ex){}
        for (int i=0;i<len;i++)
        {
            JSONObject jsOb=null;
            try {
                jsOb=jsArr.getJSONObject(i);
            } catch (JSONException e) {
                // An entry that is not a JSON object is skipped, but i still advances, so the
                // position passed to each option is its index in the JSON array and the sequence
                // can have gaps.
                continue;
            }
            String s_order_count=getStringOfObject(jsOb,"count");
            String s_order_price=getStringOfObject(jsOb,"price");
            String defStr=getStringOfObject(jsOb,"d");
           if (!GlobalFunctions.isStringEmpty(s_order_count) && !GlobalFunctions.isStringEmpty(s_order_price))
           {
               SelectCountPostData countPost=new SelectCountPostData(s_order_count,s_order_price,defStr,i);
               // Each entry with d equal to "1" is selected as it is read, so when several entries
               // are marked, the last one ends up selected. Passing "1" suppresses the single-post
               // popup while the screen loads.
               if (countPost.def.equals("1"))
                   selectCountPost(countPost,"1");
               selectCountPostData.add(countPost);

           }
        }
        ListView lv=(ListView) findViewById(R.id.lv_selectCountPost);
        lv.setAdapter(new SelectPostViewAdapter(getBaseContext(),selectCountPostData,self));
    }
    SelectCountPostData selectedCountPost=null;
    /**
     * c is the number of earlier posts that also get views. Example: viewCount "5" gives c=4,
     * which shows "and 4 previous posts" and closes the panel. With viewCount "1", c=0 hides that
     * label. With forceMessage "0" a popup then says only the chosen post gets views, and its
     * button closes the panel. With "1" the panel is left as it is.
     */
    public void selectCountPost(SelectCountPostData s,String forceMessage)
    {
        selectedCountPost=s;
        updateCoinView();
        int c=Integer.parseInt(s.viewCount);
        c--;
        ((TextView)findViewById(R.id.textView_count)).setText(s.viewCount + " پست");
        if (c==0) {
            findViewById(R.id.txt_olderpost).setVisibility(View.GONE);
        if (forceMessage.equals("0"))
            GlobalFunctions.showPopupCustomBtnText(getBaseContext(), self, "",
                "در این حالت فقط پست انتخابی بازدید دریافت خواهد کرد و پست\u200Cهای قبل از آن هیچ بازدیدی دریافت نخواهند کرد.", findViewById(R.id.ll_content),
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        ll_selectCountPost.setVisibility(View.GONE);
                        return null;
                    }
                }, "باشه");
        }
        else {
            findViewById(R.id.txt_olderpost).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_olderpost)).setText("و " + Integer.toString(c) + " پست قبل");
            ll_selectCountPost.setVisibility(View.GONE);
        }
    }
    /**
     * Overload for choices made in the list, which always allows the single-post popup.
     */
    public void selectCountPost(SelectCountPostData s)
    {
        selectCountPost(s,"0");
    }
    /**
     * Returns "" for a null object or a missing field, so callers test for emptiness and never
     * receive null from here.
     */
    private String getStringOfObject(JSONObject jsonObject, String field) {
        if (jsonObject==null)
            return "";
        String res="";
        try {
            res=jsonObject.getString(field);
        } catch (JSONException e) {
            res="";
        }
        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

            // Runs the same check-then-submit path as onClick_Sefaresh, using the last stored
            // requestValue.
            if (showErrorAndCloseIfCoinIsZero(this.requestValue))
                submitReqGetFollow();

    }
    /**
     * Returns true only when a price exists for reqVal and the balance covers it. With no entry,
     * such as before any post count is chosen or with requestValue 0, it returns false and shows
     * nothing. Example: a balance of 100 against a price of "150" shows the no-coins dialog and
     * returns false.
     */
    private Boolean showErrorAndCloseIfCoinIsZero(int reqVal)
    {
        int numberOfCoins = GlobalFunctions.getNumberOfCoins(getBaseContext());
        String reqStr=Integer.toString(reqVal);
        if (GlobalVar.getInstanse().req_coin_map_view.get(reqStr)==null) return false;
        if (numberOfCoins < Integer.parseInt(GlobalVar.getInstanse().req_coin_map_view.get(reqStr) )) {
            AlertDialog.Builder builder =new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("نداشتن سکه");
            builder.setMessage(getResources().getString(R.string.txt_error_need_more_coin));
            builder.setNeutralButton("خرید سکه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens the coin purchase screen and leaves this screen open underneath.
                    startActivity(new Intent(GetViewChannel.this, buyCoinBazar.class));
                }
            });
            builder.setPositiveButton("سکه بگیر", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Closes this screen before opening the coin-earning screen, so the order in
                    // progress is dropped.
                    self.finish();
                    startActivity(new Intent(GetViewChannel.this, GetCoins.class));
                }
            });
            builder.setNegativeButton("بستن", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            GlobalFunctions.setFontAndShowPopUp(self, "نداشتن سکه", builder,
                    false, getResources().getString(R.string.txt_error_need_more_coin));
            return false;
        }
        else
            return true;
    }
    private void initButton() {
        // The trigger row opens the post-count panel. A tap on the panel's own container hides it
        // again.
        findViewById(R.id.ll_select_count_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_selectCountPost.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.ll_selectCountPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_selectCountPost.setVisibility(View.GONE);
            }
        });
    }

    public void submitReqGetFollow() {
        // The review prompt is not blocking: execution goes on to the order checks below, so the
        // prompt and the order popups can appear together.
        if (GlobalFunctions.cheakShowMarket(getBaseContext())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(GetViewChannel.this,
                    AlertDialog.THEME_HOLO_LIGHT);
            dialog.setTitle("ثبت نظر")
                    .setMessage("با ثبت نظر از برنامه حمایت کنید")
                    .setPositiveButton("رای", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {


                            try {
                                // Tries the market app's details page first. If no activity
                                // handles that intent, startActivity throws
                                // ActivityNotFoundException and the catch opens the web page
                                // instead.
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setData(Uri.parse("bazaar://details?id=" + "com.jaldafen.ozvbazdidgir"));
                                startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://cafebazaar.ir/app/?id=" + "com.jaldafen.ozvbazdidgir"));
                                startActivity(intent);
                            }
                            SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            SharedPreferences.Editor editor2 = preferences2.edit();
                            // Each button of the prompt writes its own value under
                            // count_show_market2: 99 for vote, 3 for later and 50 for never.
                            editor2.putInt("count_show_market2", 99);
                            editor2.commit();
                        }
                    });

            dialog.setNeutralButton("بعدا", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor2 = preferences2.edit();
                    editor2.putInt("count_show_market2", 3);
                    editor2.commit();

                }
            });


            dialog.setNegativeButton("هرگز", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor2 = preferences2.edit();
                    editor2.putInt("count_show_market2", 50);
                    editor2.commit();

                }
            });
            GlobalFunctions.setFontAndShowPopUp(self, "ثبت نظر",
                    dialog, false,
                    "با ثبت نظر از برنامه حمایت کنید");
        }

        int numberOfCoins=GlobalFunctions.getNumberOfCoins(getBaseContext());
        String savedValue = GlobalVar.getInstanse().req_coin_map_view.get(Integer.toString(this.requestValue));
        // Both callers get here only after showErrorAndCloseIfCoinIsZero returned true, so
        // savedValue is present.
        int coin=Integer.parseInt(savedValue);
        // Once the callers' check has passed, these two branches do not trigger; they only act
        // when this method is reached by another path.
        if(this.requestValue==0)
        {
            Toast.makeText(getApplicationContext(), "لطفا تعداد بازدید مورد نظر خودتان را انتخاب کنید", Toast.LENGTH_SHORT).show();
        }
        else if(coin>numberOfCoins)
        {
            Toast.makeText(getApplicationContext(), "تعداد بازدید درخواستی از تعداد سکه ها بیشتر است !", Toast.LENGTH_SHORT).show();
        }
        else
        {

            // Counts are formatted with US grouping, so a requestValue of 5000 appears as "5,000".
            // The coin amount is read again from the same map entry as coin.
            String msg="شما در حال سفارش بازدید برای کانال " + ch_username + " هستید." + "\n"+ "برای" + " "+ NumberFormat.getNumberInstance (Locale.US).format(this.requestValue)+" "+"بازدید برای " + selectedCountPost.viewCount + " پست  تعداد" + " " + NumberFormat.getNumberInstance (Locale.US).format(Integer.parseInt(GlobalVar.getInstanse().req_coin_map_view.get(Integer.toString(this.requestValue))))  + " "+"سکه از حساب شما کاهش می باید."+"\n";
            // Confirming shows the wait overlay and sends the request. Cancel has no callback.
            GlobalFunctions.showPopup2b(getBaseContext(), self, "", msg, findViewById(R.id.ll_getFollowerMain), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    findViewById(R.id.ll_pb_wait_getFollow).setVisibility(View.VISIBLE);
                    sendReqGetOzv();
                    return null;
                }
            }, null, "تایید", "انصراف");
        }
    }

    String ch_username;

    public void sendReqGetOzv() {
        // Sends the channel fields, the post fields and the selected post-count option together
        // with the requested view count as one request.
        PostRequest req = WebUtility.getReqGetView(getBaseContext(), ch_id, Integer.toString(this.requestValue), ch_username,ch_title,st_ch,curent,p_id,post_msg,selectedCountPost);
        req.setCallBack(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // When the request completes, this callback hands the same request object to
                // finishReqSendOzv, which reads its outPutData.
                finishReqSendOzv(req);
                return null;
            }
        });
        req.run();
    }
    /**
     * An absent key yields "", so the equals calls in finishReqSendOzv do not run on null when a
     * key is missing.
     */
    public String getStringOfMap(Map<String, String> map,String key)
    {
        if (map.containsKey(key))
            return map.get(key);
        return "";
    }
    public void finishReqSendOzv(PostRequest req) {
        // Hides the wait overlay first, so every outcome below leaves the screen usable.
        findViewById(R.id.ll_pb_wait_getFollow).setVisibility(View.GONE);
        String ret=getStringOfMap(req.outPutData,"result");
        // A non-empty server message is shown whatever the result code is.
        if (req.outPutData.containsKey("msg"))
        {
            String str=req.outPutData.get("msg");
            if (!GlobalFunctions.isStringEmpty(str))
                GlobalFunctions.showPopup(getBaseContext(),self,"",str,findViewById(R.id.ll_content),null);
        }
        if (ret.equals("1"))
        {
            int countInt=0;
            try {
                // On success "cc" carries the new coin balance. A value that is not numeric, or is
                // -1, shows the error toast and returns before the balance is updated.
                countInt=Integer.parseInt(getStringOfMap(req.outPutData, "cc"));
            }catch (Exception e)
            {
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json),getBaseContext());
                return;
            }
            if (countInt==-1)
            {
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json),getBaseContext());
                return;
            }
            GlobalFunctions.updateCoinsCount(getBaseContext(), countInt);
            followUserOk();
        }
        else if (getStringOfMap(req.outPutData,"error").equals("exit_app"))
        {
            startActivity(new Intent(self, Login.class));
            self.finish();
        }
        else
            GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json),getBaseContext());
    }
    /**
     * Refreshes the coin label, then shows a message whose delivery time depends on the amount
     * ordered. Closing that message finishes the activity.
     */
    public void followUserOk() {
        Callable<Void> callback=new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                finish();
                return null;
            }
        };
        updateLabelCoinCount();
        String msgTemplate="طی xxx آینده شما بازدید\u200Cهای درخواست داده شده را دریافت خواهید کرد.\n" +
                " لطفا تا اتمام دریافت بازدیدها آدرس کانال خود را تغییر ندهید. در صورت تغییر آدرس یا خصوصی کردن کانال بدون برگشت سکه\u200Cها سفارش شما لغو می\u200Cشود.";
        String msg;
        // Up to 1000 views the message says 24 hours, up to 5000 two days, up to 10000 one week,
        // and above that several days. Example: 3000 falls in the second band, so it says two
        // days.
        if (this.requestValue<=1000)
            msg=msgTemplate.replace("xxx","۲۴ ساعت");
        else if (this.requestValue<=5000)
            msg=msgTemplate.replace("xxx","۲ روز");
        else if (this.requestValue<=10000)
            msg=msgTemplate.replace("xxx","یک هفته");
        else
            msg=msgTemplate.replace("xxx","چند روز");
        GlobalFunctions.showPopup(getBaseContext(),this,"تبریک",msg,findViewById(R.id.ll_getFollowerMain),callback);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hands back-key handling to the MyActivity overload that takes the "backEnable" string.
        return super.onKeyDown(keyCode, event,"backEnable");
    }
}
