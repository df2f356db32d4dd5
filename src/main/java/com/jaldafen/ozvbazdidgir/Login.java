/*
 * onCreate arms the reminders on every launch, then either moves on at once for a stored user or
 * waits for the login button. Sign-in is a chain: signIn sends the phone number to Telegram,
 * register posts the Telegram user to the app's server, and finishRegister stores the account and
 * balance only after a valid reply. openPage then reads the one-shot "opnePage" preference, clears
 * it and finishes Login. A failure at any step goes to loginFailed, which gives the button back.
 */
package com.jaldafen.ozvbazdidgir;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.concurrent.Callable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * The launcher. A user with a stored user_id goes straight on; otherwise the phone number signs in
 * to Telegram and registers with the app's server. Then the page that "opnePage" names opens.
 */
public class Login extends MyActivity {

    /**
     * These are looked up only when no user is stored, so they stay null on the direct openPage
     * path.
     */
    EditText et_phone;
    Button btn_login;
    ProgressBar pb_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.login);
        initMainLayotEmtyPage();
        findViewById(R.id.ll_footer).setVisibility(View.GONE);
        // Runs before the stored-user check, so it also runs for users who are already signed in.
        armReminders();

        if (!GlobalFunctions.isStringEmpty(GlobalFunctions.getUserId())) {
            openPage();
            return;
        }

        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_login = (Button) findViewById(R.id.btn_login);
        pb_login = (ProgressBar) findViewById(R.id.pb_login);
        setFont(R.id.txt_login, R.id.et_phone, R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Only a plus sign and the outer spaces are removed: " +12345 " becomes "12345", but inner
        // spaces stay.
        final String phone = et_phone.getText().toString().replace("+", "").trim();
        if (GlobalFunctions.isStringEmpty(phone)) {
            GlobalFunctions.MyToast_long("لطفا شماره تلفن خود را وارد کنید", getBaseContext());
            return;
        }
        // The button is disabled and the progress bar shown until loginFailed undoes both, or
        // until Login finishes.
        btn_login.setEnabled(false);
        pb_login.setVisibility(View.VISIBLE);

        TLRPC.TL_auth_signIn req = new TLRPC.TL_auth_signIn();
        req.phone_number = phone;
        ConnectionsManager.getInstance(0).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_buffer error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            loginFailed("ورود به تلگرام انجام نشد. لطفا شماره تلفن را بررسی کنید.");
                            return;
                        }
                        register(((TLRPC.TL_auth_authorization) response).user, phone);
                    }
                });
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    private void register(final TLRPC.User user, final String phone) {
        // The Telegram id goes to the server as a decimal string, the same form later stored as
        // user_id.
        final PostRequest req = WebUtility.getReqLogin(getBaseContext(), Long.toString(user.id), phone, user.username);
        req.setCallBack(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                finishRegister(req, user, phone);
                return null;
            }
        });
        req.run();
    }

    /**
     * Stores the account only once the server has answered with its balance in "cc".
     */
    void finishRegister(PostRequest req, TLRPC.User user, String phone) {
        Map<String, String> out = req.outPutData;
        int cc = -1;
        try {
            cc = Integer.parseInt(out.get("cc"));
        } catch (Exception e) {
        }
        // Nothing is stored unless the result is "1" and "cc" parses to a non-negative number, so
        // a bad reply leaves the user signed out and able to retry.
        if (!"1".equals(out.get("result")) || cc < 0) {
            loginFailed(getResources().getString(R.string.error_no_string_in_json));
            return;
        }
        // A stored user_id is what onCreate checks on the next launch to skip sign-in.
        GlobalFunctions.updateSharedPreferencesString("user_id", Long.toString(user.id));
        GlobalFunctions.updateSharedPreferencesString("phone", phone);
        GlobalFunctions.updateSharedPreferencesString("username", user.username);
        // These optional keys are copied only when the reply has them; otherwise their earlier
        // values stay.
        for (String key : new String[]{"gift", "sani", "rp"}) {
            if (out.containsKey(key))
                GlobalFunctions.updateSharedPreferencesString(key, out.get(key));
        }
        GlobalFunctions.updateCoinsCount(getBaseContext(), cc);
        openPage();
    }

    private void loginFailed(String message) {
        pb_login.setVisibility(View.GONE);
        btn_login.setEnabled(true);
        GlobalFunctions.MyToast_long(message, getBaseContext());
    }

    private void openPage() {
        String page = GlobalFunctions.getStringPreference("opnePage");
        // Any other value, including an empty one, opens GetCoins.
        Class<?> next = GetCoins.class;
        if (page.equals("logCoinUnFollow"))
            next = LogUnFollow.class;
        else if (page.equals("buyCoin"))
            next = buyCoinBazar.class;
        // Cleared so that the named page opens only once, and later launches go to GetCoins.
        GlobalFunctions.updateSharedPreferencesString("opnePage", "");
        startActivity(new Intent(this, next));
        // Finishing keeps Login off the back stack; the tests wait for this to know sign-in is
        // done.
        finish();
    }

    /**
     * Arms the daily reminder, as ActivityBuy.onDestroy arms Statusrs, and starts ActivityBuy once.
     */
    private void armReminders() {
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            Intent intent2 = new Intent(getApplicationContext(), ReminderServiceOpenApp.class);

            // Request code 2 keeps this alarm apart from GetCoins' code 3, so neither replaces the
            // other.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), 2, intent2,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The first firing is one day from now, then daily. Re-arming with the same
            // PendingIntent replaces the earlier alarm, so each launch pushes the next reminder a
            // full day out.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, pendingIntent);

            startService(new Intent(getApplicationContext(), ActivityBuy.class));
        } catch (Exception e) {
        }
    }
}
