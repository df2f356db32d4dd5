/*
 * Whatever broadcast arrives, asks the system to start ActivityBuy as a service and silently
 * discards anything the attempt throws.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Statusrs extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent myIntent = new Intent(context, ActivityBuy.class);
            context.startService(myIntent);
        } catch (Throwable throwable) {

        }
    }
}
