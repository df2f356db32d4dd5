/*
 * Receives a broadcast and posts a fixed notification inviting the user back into the app. It does
 * this unless the preference show_daliy_noti holds something other than empty or "yes". It calls
 * the same helper as ReminderService with the same "openApp" action, but passes 2 where that
 * receiver passes 1.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ReminderServiceOpenApp extends BroadcastReceiver {
    /**
     * Overwritten on each broadcast and read only inside onReceive.
     */
    Context con;

    @Override
    public void onReceive(Context context, Intent intent) {
        con = context;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        // A missing key reads as "", so a user who never touched the setting still gets the
        // notification.
        String value = sharedPrefs.getString("show_daliy_noti", "");

        // Daily notification is shown unless the user has turned it off
        if (GlobalFunctions.isStringEmpty(value)||value.equals("yes")) {
            String title = "برای عضو شدن در بهترین کانال‌ها وارد برنامه شوید";
            String msg = "کانال‌های جدید امروز را دیده‌اید؟";
            GlobalFunctions.showNotification(con,title, msg,2,"openApp","");
        }
    }

}
