/*
 * On each resume the screen asks the server for channels, and getChannelsFinish rebuilds the list
 * and resets the index before showChannel shows the entry at current. A join is a chain of
 * callbacks: join checks the stored wait, resolves the channel's username through Telegram,
 * joinChannel joins with the resolved id and access hash, the server is told, and finishJoin
 * records the new balance and moves on. Every Telegram callback is moved to the UI thread before
 * it touches views, and PostRequest callbacks already arrive there. All steps share channels and
 * current; only the skip button and finishJoin advance current, and only a fresh load resets it.
 */
package com.jaldafen.ozvbazdidgir;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.adapter_data.UserNeedMemberData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Earning coins: the server's channels are shown one at a time; joining one through Telegram and
 * reporting it to the server earns a coin, and skipping shows the next. Telegram's hourly join
 * limit (FLOOD_WAIT) is stored with updateTimeLimitNotify, and ReminderService tells the user when
 * it ends.
 */
public class GetCoins extends MyActivity {

    /**
     * The activity itself, for calls inside the anonymous listeners that need an activity rather
     * than the listener (startActivity, showPopup).
     */
    GetCoins self;
    LinearLayout ll_loading;
    LinearLayout ll_channel;
    LinearLayout ll_noChannel;
    Button btn_join;
    /**
     * Refilled on every resume; current indexes into it and may equal its size, which means
     * nothing is left to show.
     */
    List<UserNeedMemberData> channels = new ArrayList<UserNeedMemberData>();
    int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setLayout(R.layout.get_coins);
        if (!initMainLayot())
            return;
        disableBtnGetCoin(false);

        ll_loading = (LinearLayout) findViewById(R.id.ll_getCoins_loading);
        ll_channel = (LinearLayout) findViewById(R.id.ll_channel);
        ll_noChannel = (LinearLayout) findViewById(R.id.ll_noChannel);
        btn_join = (Button) findViewById(R.id.btn_join);
        setFont(R.id.txt_getCoins, R.id.txt_ch_title, R.id.txt_ch_username, R.id.btn_join, R.id.btn_skip, R.id.txt_noChannel);

        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                join();
            }
        });
        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping only moves the index; showChannel switches to the empty panel once it
                // runs past the last entry.
                current++;
                showChannel();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initMainLayot sent a signed-out user to Login before the views were found
        if (ll_loading == null)
            return;
        ll_loading.setVisibility(View.VISIBLE);
        ll_channel.setVisibility(View.GONE);
        ll_noChannel.setVisibility(View.GONE);
        // The callback runs on the main thread, so it can change views directly.
        final PostRequest req = WebUtility.getReqGetChannelsJoin(getBaseContext());
        req.setCallBack(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ll_loading.setVisibility(View.GONE);
                getChannelsFinish(req);
                return null;
            }
        });
        req.run();
    }

    /**
     * Reads "ch" into the rows; a missing or invalid list counts as no channel.
     */
    void getChannelsFinish(PostRequest req) {
        // Every load starts again at the first entry, so a channel skipped earlier shows again if
        // the server still lists it.
        channels.clear();
        current = 0;
        JSONArray arr;
        // A failed request leaves outPutData empty, so "ch" is absent, parsing ends in the catch,
        // and the empty list leads to the no-channel panel.
        try {
            arr = new JSONArray(req.outPutData.get("ch"));
        } catch (Exception e) {
            arr = new JSONArray();
        }
        for (int i = 0; i < arr.length(); i++) {
            // Elements that are not objects are skipped; missing keys in an object become empty
            // strings through optString.
            JSONObject ch = arr.optJSONObject(i);
            if (ch == null)
                continue;
            channels.add(new UserNeedMemberData(ch.optString("ch_id"), ch.optString("ch_name"), ch.optString("ch_s"),
                    ch.optString("id"), ch.optString("link"), ch.optString("v")));
        }
        showChannel();
    }

    private void showChannel() {
        // Covers both an empty list and running past the end: with 2 channels, two skips make
        // current 2 and the no-channel panel shows.
        if (current >= channels.size()) {
            ll_channel.setVisibility(View.GONE);
            ll_noChannel.setVisibility(View.VISIBLE);
            return;
        }
        UserNeedMemberData ch = channels.get(current);
        ((TextView) findViewById(R.id.txt_ch_title)).setText(ch.ch_name);
        ((TextView) findViewById(R.id.txt_ch_username)).setText("@" + ch.ch_s);
        ll_noChannel.setVisibility(View.GONE);
        ll_channel.setVisibility(View.VISIBLE);
    }

    /**
     * While the hourly limit lasts no join is sent. Otherwise the channel is resolved by its
     * username, for its access hash, and joined.
     */
    private void join() {
        // showWait turns this value into minutes by dividing by 60000, so it is in milliseconds.
        long wait = GlobalFunctions.getTimeTimer(getBaseContext());
        if (wait > 0) {
            showWait(wait);
            return;
        }
        final UserNeedMemberData ch = channels.get(current);
        ll_loading.setVisibility(View.VISIBLE);
        // The button stays disabled until joinFailed or finishJoin re-enables it, so the same
        // entry cannot be joined twice while requests are in flight.
        btn_join.setEnabled(false);

        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
        req.username = ch.ch_s;
        ConnectionsManager.getInstance(0).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_buffer error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            joinFailed(error.text);
                            return;
                        }
                        // The resolved peer can list several chats; only the one whose id matches
                        // the order's ch_id is joined, so a username that now points elsewhere
                        // ends as CHANNEL_INVALID on the non-flood path.
                        for (TLRPC.Chat chat : ((TLRPC.TL_contacts_resolvedPeer) response).chats) {
                            if (Long.toString(chat.id).equals(ch.ch_id)) {
                                joinChannel(chat, ch);
                                return;
                            }
                        }
                        joinFailed("CHANNEL_INVALID");
                    }
                });
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    private void joinChannel(TLRPC.Chat chat, final UserNeedMemberData ch) {
        TLRPC.TL_channels_joinChannel req = new TLRPC.TL_channels_joinChannel();
        // The input channel needs the access hash, and only the resolve step supplies it; that is
        // why resolving comes first.
        req.channel = new TLRPC.TL_inputChannel();
        req.channel.channel_id = chat.id;
        req.channel.access_hash = chat.access_hash;
        ConnectionsManager.getInstance(0).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, final TLRPC.TL_buffer error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            joinFailed(error.text);
                            return;
                        }
                        // The server hears of the join only after Telegram has accepted it.
                        final PostRequest req = WebUtility.getReqJoinedChannel(getBaseContext(), ch);
                        req.setCallBack(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                finishJoin(req);
                                return null;
                            }
                        });
                        req.run();
                    }
                });
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Result "1" with the new balance in "cc" earns the coin; the next channel shows either way.
     */
    void finishJoin(PostRequest req) {
        ll_loading.setVisibility(View.GONE);
        btn_join.setEnabled(true);
        // The -1 survives a missing or non-numeric "cc" and fails the check below, so a result of
        // "1" without a balance is still treated as an error.
        int cc = -1;
        try {
            cc = Integer.parseInt(req.outPutData.get("cc"));
        } catch (Exception e) {
        }
        if ("1".equals(req.outPutData.get("result")) && cc >= 0) {
            GlobalFunctions.updateCoinsCount(getBaseContext(), cc);
            updateLabelCoinCount();
        } else if ("exit_app".equals(req.outPutData.get("error"))) {
            // The user is sent back to sign in, and the index is not advanced.
            startActivity(new Intent(self, Login.class));
            finish();
            return;
        } else {
            GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), getBaseContext());
        }
        // Reached after a success or a generic error, so the user always moves on to the next
        // channel.
        current++;
        showChannel();
    }

    /**
     * A FLOOD_WAIT_seconds answer stores the deadline and arms ReminderService for it; any other
     * error keeps the channel.
     */
    private void joinFailed(String error) {
        ll_loading.setVisibility(View.GONE);
        btn_join.setEnabled(true);
        if (error.contains("FLOOD_WAIT")) {
            // For example, "FLOOD_WAIT_120" splits into FLOOD, WAIT and 120, giving 120000 ms;
            // without a number the one-hour default stays.
            String[] errorSplit = error.split("_");
            long wait = 3600 * 1000L;
            try {
                wait = Long.parseLong(errorSplit[2]) * 1000;
            } catch (Exception e) {
            }
            // Stored as an absolute wall-clock time, so the wait survives leaving the screen.
            long deadline = System.currentTimeMillis() + wait;
            GlobalFunctions.updateTimeLimitNotify(getBaseContext(), deadline);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Request code 3 differs from the daily reminder's 2 in Login. Setting an alarm for
            // the same PendingIntent replaces the earlier one, so a later flood moves the notice
            // rather than adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 3,
                    new Intent(getApplicationContext(), ReminderService.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, deadline, pendingIntent);
            showWait(wait);
            return;
        }
        // The index is not advanced, so the user can press join again or skip.
        GlobalFunctions.showPopup(getBaseContext(), self, "خطا در عضویت",
                "عضویت در این کانال انجام نشد. لطفا دوباره تلاش کنید یا کانال بعدی را انتخاب کنید.\n" + error,
                findViewById(R.id.ll_content), null);
    }

    private void showWait(long wait) {
        // Rounds up to whole minutes: 120000 ms gives 2, 61000 ms gives 2 and 1 ms gives 1.
        String minutes = Long.toString((wait + 59999) / 60000);
        GlobalFunctions.showPopup(getBaseContext(), self, "محدودیت تلگرام",
                "تلگرام عضویت شما را موقتا محدود کرده است. لطفا حدود " + minutes
                        + " دقیقه دیگر دوباره تلاش کنید. پایان محدودیت را به شما خبر می‌دهیم.",
                findViewById(R.id.ll_content), null);
    }
}
