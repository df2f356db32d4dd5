/*
 * Lets the user enter a public channel username, resolves it through the Telegram client's
 * connection layer, and hands the chosen channel and post on to GetViewChannel. A click runs
 * gotoGetOzvCh, a contacts search; any miss falls back to gotoGetOzvChTry2, an exact username
 * resolve, and both end in validateChannel. On success validateChannel shows a confirm popup whose
 * accept callback sets GlobalVar flags and opens the channel inside this app; on failure it shows
 * an error popup and may send a backend request. Each onResume forwards a picked post to
 * GetViewChannel if one is pending, then reloads the order history with request type "viw", which
 * fills zarib, jsCountView, the history list and the GlobalVar product tables.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.adapter.LogGetOzvHistoryAdapter;
import com.jaldafen.ozvbazdidgir.adapter_data.GetOzvHistory_data;
import com.jaldafen.ozvbazdidgir.adapter_data.ShowOrderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class GetView extends MyActivity {

    /**
     * Reference to this activity for the anonymous callbacks; it is assigned in onCreate right
     * after initLayout.
     */
    GetView self;
    LinearLayout btn_getOzv;
    EditText et_chName;
    LinearLayout ll_loading;
    /**
     * Starts at "1" and is replaced by the history response's "vz" value; it is passed unchanged
     * to GetViewChannel.
     */
    String zarib = "1";
    /**
     * Holds the history response's "cv" value, or "" when that key is absent; it is forwarded to
     * GetViewChannel.
     */
    String jsCountView="";
    /**
     * Set to whatever channel validateChannel receives, including null on failure, so onResume
     * forwards only after a successful resolve.
     */
    TLRPC.Chat chGlobal;
    /**
     * Set before each lookup request; a response callback proceeds only while it is still true and
     * clears it at once, so each request is handled once.
     */
    boolean sendReq=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: it sets the content layout and assigns ll_loading, which onResume and
        // every callback use.
        initLayout();
        self=this;

        disableBtnGetView(false);
        // btn_getOzv is assigned only inside init, so nothing that enables or disables the button
        // may run before this call.
        init();

        ((ProgressBar) findViewById(R.id.getOzv_loading)).getIndeterminateDrawable().setColorFilter(Color.rgb(150,150,150), PorterDuff.Mode.MULTIPLY);
        setFont(new int[]{R.id.txt_unfollow_header,R.id.txt_unfollow_header,R.id.txt_tg,R.id.txt_noCh,R.id.txt_history,R.id.txt_getOzv});
    }

    @Override
    protected void onResume(){
        super.onResume();

        GlobalVar instanse=GlobalVar.getInstanse();

        // selectPost is raised by the accept callback in validateChannel before the channel is
        // opened. Clearing it before anything else means a selection is forwarded at most once.
        if(instanse.selectPost && chGlobal!=null){
            instanse.selectPost=false;

            // The accept callback resets idPost to -1, so a negative value means no post was
            // picked; the return also skips the history reload below.
            if(instanse.idPost<0)
            {
                GlobalFunctions.MyToast_long("شما هیچ پستی انتخاب نکرده‌اید. لطفا پست مورد نظر خود را انتخاب کنید." , getApplicationContext());
                return;
            }

            Intent intent = new Intent(this, GetViewChannel.class);
            intent.putExtra("ch_title", chGlobal.title);
            intent.putExtra("ch_username", chGlobal.username);
            intent.putExtra("ch_id", Long.toString(chGlobal.id));
            intent.putExtra("post_id", Integer.toString(instanse.idPost));
            intent.putExtra("post_msg", instanse.msgPost);
            intent.putExtra("curent", Integer.toString(instanse.msgView));
            intent.putExtra("zarib", zarib);
            intent.putExtra("jsCountView", jsCountView);
            // The TL channel object is serialized with the client's own SerializedData and
            // Base64-encoded so it travels as a string extra; cleanup runs after the byte array
            // has been taken.
            SerializedData serializedData = new SerializedData();
            chGlobal.serializeToStream(serializedData);
            intent.putExtra("ch", Base64.encodeToString(serializedData.toByteArray(), Base64.DEFAULT));
            serializedData.cleanup();
            startActivity(intent);
        }

        // Runs on every resume, even right after forwarding. The loading panel stays visible until
        // the callback hides it and hands the response to getHistoryFinish.
        PostRequest req = WebUtility.getReqGetHistoryGetOzv(getBaseContext() , "viw");
        ll_loading.setVisibility(View.VISIBLE);
        req.setCallBack(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                ll_loading.setVisibility(View.GONE);
                getHistoryFinish(req);

                return null;
            }
        });
        req.run();
    }

    /**
     * First lookup: a contacts search on the text, limited to five results. With a non-empty ch_id
     * a chat must carry exactly that id; otherwise its username must match case-insensitively. An
     * error, an empty result, a users-only result or no match all fall through to
     * gotoGetOzvChTry2.
     */
    public void gotoGetOzvCh(final String username , String ch_id , int atempt){

        // Shows the spinner and blocks the button so a second click cannot start a parallel
        // lookup.
        ll_loading.setVisibility(View.VISIBLE);
        btn_getOzv.setEnabled(false);
        // Hides the soft keyboard so the spinner and later popups are not covered.
        View currentFocus=self.getCurrentFocus();
        if(currentFocus!=null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        TLRPC.TL_contacts_search req=new TLRPC.TL_contacts_search();
        req.q=username;
        req.limit=5;

        sendReq=true;

        ConnectionsManager.getInstance(0).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_buffer error) {

                // The network delegate is not called on the UI thread, so all handling is posted
                // there because it touches views.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        if(!sendReq)return;
                        sendReq=false;

                        if (error == null) {
                            TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;
                            ArrayList<TLRPC.User> users = res.users;
                            ArrayList<TLRPC.Chat> chats = res.chats;

                            // Registers the returned users and chats with the client's in-memory
                            // controller and local storage before they are used.
                            MessagesController.getInstance(0).putUsers(users, false);
                            MessagesController.getInstance(0).putChats(chats, false);
                            MessagesStorage.getInstance(0).putUsersAndChats(users, chats, false, true);

                            if (chats.size() > 0 || users.size() > 0) {
                                // Only users came back; the second attempt runs, and its resolve
                                // reports "no channel" for a plain user.
                                if (chats.size() <= 0) {
                                    gotoGetOzvChTry2(username, ch_id);
                                    return;
                                }

                                //check ch id
                                if(!GlobalFunctions.isStringEmpty(ch_id)) {

                                    for (int i = 0; i < chats.size(); i++) {
                                        String sch_id=Long.toString(chats.get(i).id);
                                        if (ch_id.equals(sch_id)) {
                                            validateChannel(username, "", chats.get(i), ch_id);
                                            return;
                                        }
                                    }
                                }
                                else{//check ch username
                                    for (int i = 0; i < chats.size(); i++) {
                                        String user=chats.get(i).username;
                                        // Case-insensitive compare: input "MyChan" matches a chat
                                        // whose username is "mychan". A chat without a username
                                        // never matches.
                                        if(username!=null && user!=null && username.toLowerCase().equals(user.toLowerCase())){
                                            validateChannel(username, "", chats.get(i), ch_id);
                                            return;
                                        }
                                    }
                                }

                                gotoGetOzvChTry2(username, ch_id);
                            }
                            else
                                gotoGetOzvChTry2(username, ch_id);
                        }
                        else {
                            gotoGetOzvChTry2(username, ch_id);
                        }
                    }
                });
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
        return;
    }

    /**
     * Second lookup: an exact username resolve. Every outcome reaches validateChannel, either with
     * a chat and "" or with null and an error string that validateChannel branches on: "no
     * channel", "no mach id --old…", "empty res" or the server's error text.
     */
    public void gotoGetOzvChTry2(final String username , String ch_id){

        ll_loading.setVisibility(View.VISIBLE);
        btn_getOzv.setEnabled(false);
        View currentFocus=self.getCurrentFocus();
        if(currentFocus!=null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        // Uses the same username and ch_id as the first attempt; only the request type differs.
        TLRPC.TL_contacts_resolveUsername req=new TLRPC.TL_contacts_resolveUsername();
        req.username=username;

        sendReq=true;
        ConnectionsManager.getInstance(0).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_buffer error) {

                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        if(!sendReq)return;
                        sendReq=false;

                        if (error == null) {
                            TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
                            ArrayList<TLRPC.User> users = res.users;
                            ArrayList<TLRPC.Chat> chats = res.chats;

                            MessagesController.getInstance(0).putUsers(users, false);
                            MessagesController.getInstance(0).putChats(chats, false);
                            MessagesStorage.getInstance(0).putUsersAndChats(users, chats, false, true);

                            if (chats.size() > 0 || users.size() > 0) {
                                // Something resolved but it is not a chat, so the input named a
                                // user rather than a channel.
                                if (chats.size() <= 0) {
                                    validateChannel(username, "no channel" , null, ch_id);
                                    return;
                                }

                                //check ch id
                                if(!GlobalFunctions.isStringEmpty(ch_id)) {

                                    for (int i = 0; i < chats.size(); i++) {
                                        String sch_id=Long.toString(chats.get(i).id);
                                        if (ch_id.equals(sch_id)) {
                                            validateChannel(username, "", chats.get(i), ch_id);
                                            return;
                                        }
                                    }

                                    // Example: ch_id "100" while the first returned chat has id
                                    // 200 gives "no mach id --old:100-new:200", which
                                    // validateChannel treats as a changed address.
                                    String msg="no mach id --old:" + ch_id + "-new:" + chats.get(0).id;
                                    validateChannel(username, msg, null , ch_id);
                                    return;
                                }
                                else{//check ch username
                                    for (int i = 0; i < chats.size(); i++) {
                                        String user=chats.get(i).username;
                                        if(username!=null && user!=null && username.toLowerCase().equals(user.toLowerCase())){
                                            validateChannel(username, "", chats.get(i), ch_id);
                                            return;
                                        }
                                    }
                                }

                                // In username mode, when no chat name matches, the first returned
                                // chat is accepted anyway.
                                validateChannel(username, "", chats.get(0), ch_id);
                            }
                            else{
                                validateChannel(username , "empty res" ,null, ch_id);
                            }
                        }
                        else {
                            // The server's error text, such as a FLOOD_WAIT value, is passed
                            // through for validateChannel to classify.
                            validateChannel(username, error.text , null, ch_id);
                        }
                    }
                });
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
        return;
    }

    private void init(){
        et_chName=(EditText) findViewById(R.id.et_chName);

        btn_getOzv=(LinearLayout) findViewById(R.id.btn_getOzv);
        btn_getOzv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked on the raw text, before "@" is stripped, so input made only
                // of "@" passes this check and is sent as an empty string.
                if(GlobalFunctions.isStringEmpty(et_chName.getText().toString())){
                    GlobalFunctions.MyToast_long("لطفا آدرس کانال را وارد کنید" , getBaseContext());
                    return;
                }

                String ch=et_chName.getText().toString();
                // Removes every "@", not just a leading one, then trims whitespace; " @my_chan "
                // becomes "my_chan".
                ch=ch.replace("@" , "");
                ch=ch.trim();

                if(ch==null)return;

                // An empty ch_id selects username matching in both lookup attempts.
                gotoGetOzvCh(ch , "",1);
            }
        });

        final TextView txt_address=(TextView)findViewById(R.id.txt_address);
        et_chName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The preview label shows the raw text, including any "@" the user typed.
                txt_address.setText("t.me/" + et_chName.getText().toString());
            }
        });

    }

    /**
     * An empty error means the lookup succeeded; any other string selects an error branch. A
     * non-empty ch_id suppresses every popup and always sends a backend request carrying the error
     * text.
     */
    private void validateChannel(String uname , String error , final TLRPC.Chat ch , String ch_id){

        // Assigned before any check, so a failed lookup clears the channel and a later onResume
        // cannot forward stale data.
        chGlobal=ch;
        if(error.equals("") ){
            // Success was reported but no chat came back, so only a short toast is shown and the
            // UI is unlocked.
            if(ch==null) {
                GlobalFunctions.MyToast_short("آدرس کانال معتبر نیست" , getBaseContext());
                ll_loading.setVisibility(View.GONE);
                btn_getOzv.setEnabled(true);

                return;
            }

            Callable<Void> cancelCallBack=new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    ll_loading.setVisibility(View.GONE);
                    btn_getOzv.setEnabled(true);
                    return null;
                }
            };

            // Runs only when the user confirms. It raises selectPost, which onResume waits for,
            // and resets idPost and msgPost so a pick from an earlier channel cannot be reused.
            Callable<Void> acceptCallBack=new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    GlobalVar instanse=GlobalVar.getInstanse();
                    instanse.canReturn=false;
                    instanse.selectPost=true;
                    instanse.openGetCoin=true;

                    //init data
                    instanse.idPost=-1;
                    instanse.msgPost="";
                    // Reading the photo is wrapped in a catch because the chat may have no photo;
                    // imgLoc then becomes null.
                    try{
                        instanse.imgLoc=ch.photo.photo_small;
                    }catch (Throwable e){
                        instanse.imgLoc=null;
                    }

                    // The channel's public address is opened as a VIEW intent limited to this
                    // app's own package, so the in-app client shows the channel where a post is
                    // chosen.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/" + ch.username));
                    i.setPackage("com.jaldafen.ozvbazdidgir");
                    startActivity(i);

                    return null;
                }
            };


            String msgTmp="شما در حال سفارش بازدید برای کانال " + ch.username + " هستید.\n لطفا پست مورد نظر برای دریافت بازدید را انتخاب کنید.";

            GlobalFunctions.showPopup2b(getBaseContext() , self , "انتخاب پست" , msgTmp , findViewById(R.id.ll_content) , acceptCallBack , cancelCallBack , "انتخاب پست" , "انصراف");

            // The spinner is dismissed and the button re-enabled while the popup is still showing;
            // the popup callbacks repeat this on cancel.
            ll_loading.setVisibility(View.GONE);
            btn_getOzv.setEnabled(true);
            return;
        }

        // Stays null for the recognised errors unless ch_id is set; the final branch always builds
        // one.
        PostRequest req=null;
        if(error.contains("USERNAME_INVALID") || error.contains("USERNAME_NOT_OCCUPIED") || error.contains("QUERY_TOO_SHORT")){
            String msg="آدرس کانال معتبر نیست. لطفا آدرس کانال را دوباره وارد کنید.";
            msg+="\n" + "برای سفارش بازدید باید آدرس کانال خود را در حالت عمومی وارد کنید. لطفا مطمئن شوید آدرس خصوصی کانال را وارد نکرده باشید.";
            msg+="در صورت نیاز به آموزش عمومی کردن کانال به راهنما واقع در منوی سمت راست برنامه مراجعه کنید.";
            // Popups appear only for lookups the user typed, that is with an empty ch_id.
            if(GlobalFunctions.isStringEmpty(ch_id))
                GlobalFunctions.showPopup(getBaseContext(), this, "آدرس کانال معتبر نیست", msg, findViewById(R.id.ll_content), null);
        }
        else if(error.contains("no channel")){
            String msg="شما نام کاربری وارد کرده‌اید. فقط برای کانال‌ها می‌توانید سفارش بازدید دهید. لطفا آدرس کانال را وارد کنید.";
            if(GlobalFunctions.isStringEmpty(ch_id))
                GlobalFunctions.showPopup(getBaseContext(), this, "آدرس کانال معتبر نیست", msg, findViewById(R.id.ll_content) , null);
        }
        else if(error.contains("no mach id --old")){
            String msg="بنظر می‌آید آدرس کانال عوض شده است. لطفا مطمئن شوید آدرس کانال را درست وارد کرده اید.";
            if(GlobalFunctions.isStringEmpty(ch_id))
                GlobalFunctions.showPopup(getBaseContext(), this, "آدرس کانال معتبر نیست", msg, findViewById(R.id.ll_content) , null);
        }
        else if(error.contains("empty res")){
            String msg="آدرس کانال معتبر نیست. لطفا آدرس کانال را دوباره وارد کنید.\n";
            msg+="برای سفارش بازدید باید آدرس کانال خود را در حالت عمومی وارد کنید. لطفا مطمئن شوید آدرس خصوصی کانال را وارد نکرده باشید.";
            if(GlobalFunctions.isStringEmpty(ch_id))
                GlobalFunctions.showPopup(getBaseContext(), this, "آدرس کانال معتبر نیست", msg, findViewById(R.id.ll_content) , null);
        }
        else if(error.contains("FLOOD_WAIT")){

            // the wait time in seconds is the third part of FLOOD_WAIT_xx
            String numSecond[]=error.split("_");

            String msg="در حال حاضر امکان پیدا کردن کانال وجود ندارد. این محدودیت موقتی و از سمت تلگرام است لطفا حدود xx ثانیه بعد دوباره تست کنید.";
            msg=msg.replace("xx" , numSecond.length==3?numSecond[2]:"چند");
            if(GlobalFunctions.isStringEmpty(ch_id))
                GlobalFunctions.showPopup(getBaseContext(), this, "محدودیت تلگرام", msg, findViewById(R.id.ll_content) , null);
        }
        else{
            String msg="آدرس کانال معتبر نیست. لطفا آدرس کانال را دوباره وارد کنید.";
            if(GlobalFunctions.isStringEmpty(ch_id))
                GlobalFunctions.showPopup(getBaseContext(), this, "آدرس کانال معتبر نیست", msg, findViewById(R.id.ll_content) , null);
            // An unrecognised error sends the delete request even when ch_id is empty.
            req=WebUtility.getReqDelChGetOzv(getBaseContext(),ch_id ,error);
        }

        // With a ch_id, the recognised errors also report the failure to the backend.
        if(!GlobalFunctions.isStringEmpty(ch_id) && req==null)
            req=WebUtility.getReqDelChGetOzv(getBaseContext(),ch_id ,error);

        // When a request is sent, finishReqStatusCh unlocks the UI after the reply; otherwise the
        // UI is unlocked right away.
        if(req!=null){
            final PostRequest preq=req;
            req.setCallBack(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    finishReqStatusCh(preq);
                    return null;
                }
            });
            req.run();
        }
        else {
            ll_loading.setVisibility(View.GONE);
            btn_getOzv.setEnabled(true);
        }
    }

    /**
     * Handles the reply to the delete request. A "ch" key refreshes the history list, and its
     * absence shows the empty-state panel. A "message" key triggers a popup whose text comes from
     * the "title" and "content" values.
     */
    private void finishReqStatusCh(PostRequest req){

        if(req.outPutData.containsKey("ch")){
            updateChList(req.outPutData.get("ch"));
        }
        else{
            LinearLayout ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
            ll_noData.setVisibility(View.VISIBLE);
            ListView lv = (ListView) findViewById(R.id.lv_getOzv_history);
            lv.setVisibility(View.GONE);
        }

        if(req.outPutData.containsKey("message")){
            String title=req.outPutData.get("title");
            String content=req.outPutData.get("content");
            GlobalFunctions.showPopup(getBaseContext(), this, title, content, findViewById(R.id.ll_content) , null);
        }
        ll_loading.setVisibility(View.GONE);
        btn_getOzv.setEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The loading panel is visible from the start and is hidden when the history reply arrives.
     */
    private void initLayout(){
        setLayout(R.layout.get_bazdid);
        initMainLayot();

        disableBtnGetCoin(true);
        ll_loading=(LinearLayout)findViewById(R.id.ll_getOzv_loading);
        ll_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the history reply. The UI is unlocked before any check, so a malformed reply still
     * leaves the button usable.
     */
    void getHistoryFinish(PostRequest req){

        ll_loading.setVisibility(View.GONE);
        btn_getOzv.setEnabled(true);
        // Without "result" nothing else is read, and the list and GlobalVar tables keep their
        // previous contents.
        if(!req.outPutData.containsKey("result")){
            GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json) , getBaseContext());
            return;
        }

        // A non-empty "msg" is shown whatever the result value is.
        if(req.outPutData.containsKey("msg")){
            String msg=req.outPutData.get("msg");
            if(!GlobalFunctions.isStringEmpty(msg)){
                GlobalFunctions.showPopup(getBaseContext(), self, "", msg , findViewById(R.id.ll_content) , null);
            }
        }

        String resultMsg=req.outPutData.get("result");
        // "0" means no history; any other value also loads zarib, jsCountView, the channel list
        // and the products.
        if(resultMsg.equals("0")){

            LinearLayout ll_noData=(LinearLayout) findViewById(R.id.ll_noData);
            ll_noData.setVisibility(View.VISIBLE);
            ListView lv=(ListView) findViewById(R.id.lv_getOzv_history);
            lv.setVisibility(View.GONE);
        }
        else{
            zarib=req.outPutData.get("vz");
            if(req.outPutData.containsKey("cv")){
                jsCountView=req.outPutData.get("cv");
            }
            else jsCountView="";
            updateChList(req.outPutData.get("ch"));

            // products is a JSON array of objects with "fc" and "coin_price". Example:
            // [{"fc":"100","coin_price":"50"}] gives a map of "100" to "50" and one ShowOrderData.
            if(req.outPutData.containsKey("products")) {

                HashMap<String , String> req_coin_map_view = new HashMap<String, String>();

                JSONArray jsonArray = null;
                JSONObject jObject;
                int length=0;

                jObject = null;

                String products=req.outPutData.get("products");
                List<ShowOrderData> order_view_data=new ArrayList<ShowOrderData>();

                // Invalid JSON leaves length at 0, so empty tables are stored and overwrite the
                // previous ones.
                try {
                    jsonArray = new JSONArray(products);
                    length = jsonArray.length();
                } catch (JSONException e1) {
                    // invalid json: length stays 0
                }

                int i;
                String fc;
                String coinPrice;
                for (i=0 ; i<length ; i++){

                    try {
                        jObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        // An element that is not an object aborts the loop, so nothing is stored
                        // in GlobalVar.
                        GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json) , getBaseContext());
                        return;
                    }

                    fc=getStringOfObject(jObject, "fc");
                    coinPrice=getStringOfObject(jObject, "coin_price");
                    // A repeated fc keeps only the last price in the map, but the list keeps every
                    // entry in order.
                    req_coin_map_view.put(fc, coinPrice);
                    order_view_data.add(new ShowOrderData(fc , coinPrice));
                }

                // Both tables are published on the GlobalVar singleton so other screens can read
                // them.
                GlobalVar.getInstanse().order_view_data=order_view_data;
                GlobalVar.getInstanse().req_coin_map_view=req_coin_map_view;
            }
        }
    }

    /**
     * Rebuilds the history list from a JSON array of objects with "ch_user" and "ch_id". An empty
     * array or invalid JSON shows the empty-state panel; an element that is not an object shows a
     * toast and returns without touching the views.
     */
    private void updateChList(String ch){
        JSONArray jsonArray = null;
        JSONObject jObject;

        int length=0;

        jObject = null;

        List<GetOzvHistory_data> getOzvHistory_data=new ArrayList<GetOzvHistory_data>();

        try {
            jsonArray = new JSONArray(ch);
            length = jsonArray.length();
        } catch (JSONException e1) {
            // invalid json: length stays 0
        }

        int i;
        String ch_user;
        String ch_id;
        for (i=0 ; i<length ; i++){

            try {
                jObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json) , getBaseContext());
                return;
            }

            ch_user=getStringOfObject(jObject, "ch_user");
            ch_id=getStringOfObject(jObject, "ch_id");
            // Missing fields become "" through getStringOfObject, so a row may have an empty
            // username or id.
            getOzvHistory_data.add(new GetOzvHistory_data(ch_user , ch_id));
        }

        ListView lv= (ListView) findViewById(R.id.lv_getOzv_history);
        // length is 0 for both an empty array and unparsable text, and both show the empty-state
        // panel.
        if(length==0){
            LinearLayout ll_noData=(LinearLayout) findViewById(R.id.ll_noData);
            ll_noData.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
        else{
            LinearLayout ll_noData=(LinearLayout) findViewById(R.id.ll_noData);
            ll_noData.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);

            // The adapter receives this activity as well as the rows.
            BaseAdapter adaptor = new LogGetOzvHistoryAdapter(getBaseContext(), getOzvHistory_data, null , self);
            lv.setAdapter(adaptor);
        }
    }

    /**
     * Returns "" for a null object or a missing key instead of throwing; Android's org.json gives
     * a non-string value, such as a number, in its string form.
     */
    private String getStringOfObject(JSONObject obj , String val){
        if(obj==null)return "";

        try{
            return obj.getString(val);
        } catch (JSONException e) {
            return "";
        }
    }
}
