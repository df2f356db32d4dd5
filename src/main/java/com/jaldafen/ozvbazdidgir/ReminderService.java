/*
 * Receives any broadcast, ignores the intent, and posts a fixed notification through
 * GlobalFunctions.showNotification with 1 and the "openApp" action.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReminderService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = "محدودیت  ساعتی به پایان رسید";
        String msg = "اتمام محدودیت تلگرام";
        GlobalFunctions.showNotification(context,title, msg, 1,"openApp","");
    }


}
