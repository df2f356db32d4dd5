package org.telegram.messenger;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Telegram client's Application class, which this machine lacks: it only keeps
 * the application context that the app's code reads.
 */
public class ApplicationLoader extends Application {
    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The real loader performs much more startup here.
        applicationContext = getApplicationContext();
    }
}
