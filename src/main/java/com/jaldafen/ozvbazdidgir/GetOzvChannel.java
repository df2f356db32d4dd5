/*
 * Lets the user order members for a channel and pay for them with coins. onCreate rebuilds a
 * TLRPC.Chat from the Base64 "ch" intent extra. If that extra is absent or does not deserialize,
 * it uses a built-in template filled from the other extras, then shows the channel header and a
 * list of order sizes from GetFollowerAdapter. onClick_Sefaresh records the chosen size in
 * requestValue and checks the coin balance. submitReqGetFollow then asks for confirmation, and
 * sendReqGetOzv posts the order. Its callback, finishReqSendOzv, reads the response, updates coins
 * and hands off to followUserOk, which shows a delivery estimate and closes the activity.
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
import com.jaldafen.ozvbazdidgir.adapter_data.ShowOrderData;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.telegram.messenger.R;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;

public class GetOzvChannel extends MyActivity implements View.OnClickListener{

    /**
     * Holds this activity so anonymous listeners and callables can pass it to the adapter and
     * popup helpers.
     */
    public GetOzvChannel self;
    /**
     * Number of members chosen, where 0 means nothing has been chosen yet. onClick_Sefaresh sets
     * it, and submitReqGetFollow, sendReqGetOzv and followUserOk read it.
     */
    private int requestValue =0;

    TLRPC.Chat channel=null;
    String ch_title;
    String ch_username;
    String ch_id;

    /**
     * Serialized chat text taken from the "ch" extra or from the template path. sendReqGetOzv
     * sends it with the order.
     */
    String st_ch;
    String curent;
    String pl;

    @SuppressWarnings("ResourceType")
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        self=this;
        setLayout(R.layout.get_ozv_channel);
        initMainLayot();
      
        LinearLayout ll_footer=(LinearLayout)findViewById(R.id.ll_footer);
        ll_footer.setVisibility(View.GONE);

        Intent in=getIntent();
        ch_title=in.getStringExtra("ch_title");
        
        ch_username=in.getStringExtra("ch_username");
        ch_id=in.getStringExtra("ch_id");

        st_ch=in.getStringExtra("ch");
        curent=in.getStringExtra("curent");
        pl   =in.getStringExtra("pl");


        // readInt32 reads the constructor id that TLdeserialize uses to pick the Chat subclass.
        // With the exception flag false, an unknown id leaves channel null, so the template branch
        // below takes over.
        if(st_ch!=null){
        	byte [] s_dt= Base64.decode(st_ch,Base64.DEFAULT);
        	if(s_dt!=null){
                SerializedData ts = new SerializedData(s_dt);
                channel = TLRPC.Chat.TLdeserialize(ts, ts.readInt32(false), false);
                ts.cleanup();
        	}
        }
        
        GlobalVar glob=GlobalVar.getInstanse();
        // The template text goes through GlobalFunctions.base64decoded and then Base64.decode.
        // st_ch keeps the intermediate text, so the request carries it. This path needs a ch_id
        // extra that parses as an int, or parseInt throws.
        if(channel==null){
            // no serialized chat passed: use a template chat and fill it from the intent
        	st_ch="VXNwTm9XRWdBQUIwS1pjLzIxbS9XVm5NUkEwSlQzcDJaR0Z5YjNwMkFBQUpiM3AyWkdGeWIzcDJBQUJxSjFOaGRwRFdVd1FBQUFENApSR1laQUFBQUFLbEtBQUJ4VXpSaDRXRTkrSGFRMWxNRUFBQUErRVJtR1FBQUFBQ3JTZ0FBVUVISXl3eVdZai9ZQjZkWEFBQUFBQT09Cg==";
            st_ch= GlobalFunctions.base64decoded(st_ch);
        	byte [] s_dt= Base64.decode(st_ch,Base64.DEFAULT);
        	SerializedData ts = new SerializedData(s_dt);
            channel = TLRPC.Chat.TLdeserialize(ts, ts.readInt32(false), false);
            ts.cleanup();
            // The photo comes from the shared GlobalVar.imgLoc. It is cleared further down once it
            // has been used.
            channel.photo.photo_small=glob.imgLoc;
            channel.username=ch_username;
            channel.title   =ch_title;
            channel.id      =Integer.parseInt(ch_id);
        }
        // Reached when only "ch" was given. The order request and the confirmation text then use
        // the deserialized chat's id, username and title.
        if(ch_id==null){
            // only the serialized chat was passed: the order and its confirmation take its fields
            ch_id=Long.toString(channel.id);
            ch_username=channel.username;
            ch_title=channel.title;
        }

        TLRPC.FileLocation channelPhoto=null;
        // Reading the photo is guarded because the chat's photo object may be null. A failure just
        // leaves channelPhoto null.
        try{
            channelPhoto=channel.photo.photo_small;
        }catch(Throwable ee){}
        // A chat that carries a small photo consumes the shared image location. For example, on
        // the template path imgLoc is copied into photo_small and then reset here.
        if(channelPhoto!=null){
            glob.imgLoc=null;
        }
        // View setup errors are swallowed so a missing view does not stop the screen from opening.
        try{
        	((TextView)findViewById(R.id.txt_title_ch)).setText(channel.title);
        	((TextView)findViewById(R.id.txt_username_ch)).setText("@"+channel.username);
        	((TextView)findViewById(R.id.txt_username)).setText("@"+GlobalFunctions.getUserName());
            getResources().getDrawable(R.drawable.loading);
        }catch(Throwable ee){}

        //Show Adapter ------->
       
        ListView lv2=(ListView) findViewById(R.id.listView2);
        // The adapter shows the shared order_ozv_data list and gets this activity so it can reach
        // its public methods.
        GetFollowerAdapter adapter=new GetFollowerAdapter(getBaseContext(),GlobalVar.getInstanse().order_ozv_data,self);
        lv2.setAdapter(adapter);
        //<---------Show Adapter

        setFont(new int[]{R.id.txt_username_ch,R.id.txt_title_ch,R.id.txt_username,R.id.lbl_getozv});
        initButton();

        requestValue=0;
    }

    @Override
    protected void onResume(){
    	super.onResume();
    }

    /**
     * orderCount is parsed as a decimal int; for example, "1000" becomes 1000. submitReqGetFollow
     * runs only when the balance covers the price of that count.
     */
    public void onClick_Sefaresh(ShowOrderData shows_data){
        int num=Integer.parseInt(shows_data.orderCount);
        requestValue=num;
        if(showErrorAndCloseIfCoinIsZero(num)){
            submitReqGetFollow();
        }
    }

    private void initButton(){
    }

    @Override
    public void onClick(View v){
    }

    /**
     * The price is looked up in req_coin_map_ozv using the count as a string key, so 500 uses key
     * "500". A missing key makes parseInt throw. The method returns false after showing the
     * no-coins popup, and true otherwise.
     */
    private Boolean showErrorAndCloseIfCoinIsZero(int i){
        int numberOfCoins=GlobalFunctions.getNumberOfCoins(getBaseContext());
        String reqStr=Integer.toString(i);
        if(numberOfCoins<Integer.parseInt(GlobalVar.getInstanse().req_coin_map_ozv.get(reqStr))){

            AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("نداشتن سکه").setMessage(getResources().getString(R.string.txt_error_need_more_coin));

            builder.setNeutralButton("خرید سکه", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity( new Intent(GetOzvChannel.this,buyCoinBazar.class) );
                }
            });
            // Finishes this activity before opening GetCoins, so going back does not land on this
            // order screen.
            builder.setPositiveButton("سکه بگیر", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                	self.finish();
                    startActivity(new Intent(GetOzvChannel.this, GetCoins.class));
                }
            });
            builder.setNegativeButton("بستن", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            GlobalFunctions.setFontAndShowPopUp(self,"نداشتن سکه", builder, false, getResources().getString(R.string.txt_error_need_more_coin));
            return false;
        }

    	return true;
    }

    /**
     * When cheakShowMarket is true, a rating popup is shown but does not stop the method.
     * Validation and the order confirmation still follow, so both popups can appear.
     */
    public void submitReqGetFollow(){

        if(GlobalFunctions.cheakShowMarket(getBaseContext())) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
            adb.setTitle("ثبت نظر").setMessage("با ثبت نظر از برنامه حمایت کنید").setPositiveButton("رای", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean success = true;
                    try {
                        // Tries the store app first. If starting it throws, success is false and
                        // the web page is opened instead.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(Uri.parse("bazaar://details?id=com.jaldafen.ozvbazdidgir"));
                        startActivity(intent);
                    } catch (Exception e) {
                        success = false;
                    }
                    if (success == false) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://cafebazaar.ir/app/?id=com.jaldafen.ozvbazdidgir"));
                        startActivity(intent);
                    }
                    // Each rating button writes its own value to count_show_market2: 99 here, 3
                    // for later and 50 for never.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor edit2 = prefs.edit();
                    edit2.putInt("count_show_market2", 99);
                    edit2.commit();
                }
            });

            adb.setNeutralButton("بعدا", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor edit2 = prefs.edit();
                    edit2.putInt("count_show_market2", 3);
                    edit2.commit();
                }
            });

            adb.setNegativeButton("هرگز", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor edit2 = prefs.edit();
                    edit2.putInt("count_show_market2", 50);
                    edit2.commit();
                }
            });

            GlobalFunctions.setFontAndShowPopUp(self,"ثبت نظر",adb, false, "با ثبت نظر از برنامه حمایت کنید");


        }


        int coin_numbers=GlobalFunctions.getNumberOfCoins(getBaseContext());
        int reqCoinsForOrder=Integer.parseInt(GlobalVar.getInstanse().req_coin_map_ozv.get(Integer.toString(requestValue)));

        // Rejects a submit made before any size was chosen.
        if(requestValue==0){
            Toast.makeText(this.getApplicationContext(), "لطفا تعداد عضو مورد نظر خودتان را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks the balance again at submit time, because coins may have changed since the
        // selection.
        if(reqCoinsForOrder>coin_numbers){
            Toast.makeText(this.getApplicationContext(), "تعداد عضو درخواستی از تعداد سکه ها بیشتر است !", Toast.LENGTH_SHORT).show();
            return;
        }


        String msg= "شما در حال سفارش عضو برای کانال "+ch_username+" هستید.\n";
        msg=msg+"برای";
        // Counts are formatted with US grouping, so 10000 shows as "10,000".
        msg=msg+ " "+NumberFormat.getNumberInstance(Locale.US).format(requestValue)+" ";
        msg=msg+"عضو  تعداد";
        int requestCoin=Integer.parseInt(GlobalVar.getInstanse().req_coin_map_ozv.get(Integer.toString(requestValue)));
        msg=msg+ " "+NumberFormat.getNumberInstance(Locale.US).format(requestCoin)+" ";
        msg=msg+"سکه از حساب شما کاهش می باید.\n";
        // Runs only on the confirm button: it shows the wait indicator and sends the order. Cancel
        // passes null, so nothing happens then.
        Callable<Void> p_pos = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LinearLayout ll_pb_wait_getFollower=(LinearLayout)findViewById(R.id.ll_pb_wait_getFollow);
                ll_pb_wait_getFollower.setVisibility(View.VISIBLE);
                sendReqGetOzv();
        		return null;
            }
        };
        GlobalFunctions.showPopup2b(getBaseContext(),self,"",msg,findViewById(R.id.ll_getFollowerMain),p_pos,null,"تایید","انصراف");
    }

    /**
     * Builds the order from the channel id, chosen count, username, title, serialized chat, curent
     * and pl. The completion callable sends the response to finishReqSendOzv.
     */
    public void sendReqGetOzv(){
        String value=Integer.toString(requestValue);

        final PostRequest req = WebUtility.getReqGetOzv(getBaseContext(), ch_id,value,ch_username,ch_title,st_ch,curent,pl);
        req.setCallBack(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                finishReqSendOzv(req);
                return null;
            }
        });
        req.run();
    }

    /**
     * Returns "" for a missing key, so callers can compare with equals without a null check.
     */
    public String getStringOfMap(Map<String, String> map,String key){
        String ss="";
        if(map.containsKey(key)){
            ss=map.get(key);
        }
        return ss;
    }

    /**
     * Hides the wait indicator first, so it clears on every outcome. Any non-empty server "msg" is
     * shown before result is checked.
     */
    public  void finishReqSendOzv(PostRequest req){
        LinearLayout ll_pb_wait_getFollower=(LinearLayout)findViewById(R.id.ll_pb_wait_getFollow);
        ll_pb_wait_getFollower.setVisibility(View.GONE);


        Map<String, String> response_map = req.outPutData;
        if (response_map.containsKey("msg")) {
            String order_msg=response_map.get("msg");
            if(!GlobalFunctions.isStringEmpty(order_msg)){
                GlobalFunctions.showPopup(getBaseContext(), self, "",order_msg
                        ,findViewById(R.id.ll_content), null);
            }
        }
        // Any result other than "1" counts as failure. The error "exit_app" sends the user to
        // Login and closes this screen; any other error shows a toast.
        if(!getStringOfMap(response_map,"result").equals("1")){
            if(getStringOfMap(response_map,"error").equals("exit_app")){
                startActivity(new Intent(self,Login.class));
                self.finish();
            }else {
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), getBaseContext());
            }
            return;
        }

        // -1 marks a missing or non-numeric cc, because parsing "" throws and leaves cc at -1. A
        // server value of -1 is treated the same way.
        int cc=-1;
        try {
            cc=Integer.parseInt(getStringOfMap(response_map, "cc"));
        } catch (Exception e) {
        }
        if(cc==-1){
            GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), getBaseContext());
            return;
        }

        // Only a successful response with a valid cc reaches this point to pass the new count on
        // and show success.
        GlobalFunctions.updateCoinsCount(getBaseContext(),cc);
        followUserOk();
    }

    public void followUserOk() {
        View ll_getFollwerMain=findViewById(R.id.ll_getFollowerMain);
        Callable<Void> p=new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                finish();
        		return null;
            }
        };
        updateLabelCoinCount();
        String msg="طی xxx آینده شما عضو\u200cهای درخواست داده شده را دریافت خواهید کرد."+"\n"+" لطفا تا اتمام دریافت عضوها آدرس کانال خود را تغییر ندهید. در صورت تغییر آدرس یا خصوصی کردن کانال بدون برگشت سکه\u200cها سفارش شما لغو می\u200cشود.";
        // Picks the delivery wording from the ordered count: up to 1000, up to 5000, up to 10000,
        // or more. For example, 3000 falls in the second tier.
        if(requestValue<=1000) {
            msg = msg.replace("xxx","۲۴ ساعت");
        }else if(requestValue<=5000){
            msg = msg.replace("xxx","۳ روز");
        }else if(requestValue<=10000){
            msg = msg.replace("xxx","یک هفته");
        }else{
            msg = msg.replace("xxx","چند روز");
        }
        // The popup's callable finishes the activity once the user dismisses it.
        GlobalFunctions.showPopup(getBaseContext(), this, "تبریک",msg , ll_getFollwerMain,p);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Delegates to the three-argument onKeyDown with "backEnable".
        return super.onKeyDown(keyCode, event, "backEnable");
    }
}
