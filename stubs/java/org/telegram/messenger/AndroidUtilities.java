package org.telegram.messenger;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Telegram client's AndroidUtilities: only the UI-thread helper the app calls.
 */
public class AndroidUtilities {
    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
