/*
 * Shared static helpers for preferences, dialogs and popups drawn in an asset font, notifications,
 * query-string building, Base64 and character-reordering transforms, and intent launchers. String
 * values live in a private "app" preferences file reached through
 * ApplicationLoader.applicationContext. Int and long values (coins, counters, timer deadline) live
 * in the default preferences of the passed context. The dialog helpers all end in
 * setFontAndShowPopUp, which creates, shows and then styles an AlertDialog. showPopup2b tries an
 * inflated PopupWindow first and falls back to that dialog, and failed dialog paths end in a long
 * toast of title and message.
 */
package com.jaldafen.ozvbazdidgir;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldafen.ozvbazdidgir.adapter.FandQAdapter;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

public class GlobalFunctions {

    public static Context globalCon;

    /**
     * Restyles the message view of a dialog whose views already exist. Any failure is swallowed
     * and leaves the dialog as it was, such as a missing font asset or a message view not found.
     */
    public static void setFontPopUp(AlertDialog dialog, Context mycontext) {
        try {

            Typeface tf = Typeface.createFromAsset(mycontext.getAssets(), "fonts/iraban.ttf");

            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTypeface(tf);
            // This adds 5dp of extra line spacing with a multiplier of 1.
            textView.setLineSpacing(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5, mycontext.getResources().getDisplayMetrics()), 1f);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


        } catch (Throwable e) {


        }
    }

    /**
     * Changes only the builder, so it has effect only before create() or show(). It installs a
     * right-aligned title TextView in the asset font, and any failure leaves the builder's own
     * title in place.
     */
    public static void setFontTitleBuilder(AlertDialog.Builder builder, Context mycontext, String title) {
        try {

            Typeface tf = Typeface.createFromAsset(mycontext.getAssets(), "fonts/iraban.ttf");

            TextView titleView = new TextView(mycontext.getApplicationContext());
            titleView.setHeight(50);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Padding, width and height on this view are raw pixels, not dp, so their visual size
            // changes with screen density.
            titleView.setPadding(10, 10, 30, 10);
            titleView.setTypeface(tf);
            titleView.setWidth(200);
            titleView.setHeight(100);
            titleView.setTextColor(mycontext.getResources().getColor(R.color.black));
            builder.setCustomTitle(titleView);

        } catch (Throwable e) {


        }
    }

    /**
     * Builds "s", then 6 to 13 characters picked at random from an alphabet, then the alphabet's
     * last character. The alphabet is WebUtility.getReqsrd(1) Base64-decoded twice, here and in
     * the toCharArray call. Example: nextInt(8) returns 3, so length is 9 and the result is 1 + 9
     * + 1 = 11 characters. If the decoded alphabet is empty, nextInt(0) throws
     * IllegalArgumentException.
     */
    public static String generateRandomString() {
        String reqSRD = WebUtility.getReqsrd(1);
        reqSRD = base64decoded(reqSRD);
        StringBuilder sb = new StringBuilder();
        sb.append("s");
        Random random = new Random();
        char[] tmp = base64decoded(reqSRD).toCharArray();
        int r1 = random.nextInt(8);
        int length = r1 + 6;
        for (int i = 0; i < length; i++) {
            sb.append(tmp[random.nextInt(tmp.length)]);
        }
        sb.append(tmp[tmp.length - 1]);
        return sb.toString();
    }

    /**
     * commit() writes synchronously, so the value is stored when this returns, at the cost of
     * blocking the caller. The same "app" file backs getStringPreference, the user id, phone and
     * username getters, and the page key set by showNotification.
     */
    public static void updateSharedPreferencesString(String key, String value) {

        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * An absent key comes back as "", so callers cannot tell a missing value from a stored empty
     * one; isStringEmpty treats both alike.
     */
    public static String getStringPreference(String key) {

        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Uses the default preferences file of the given context, which is separate from the "app"
     * file behind the String helpers, so the same key name in both does not collide.
     */
    public static void updateSharedPreferencesInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getIntPreference(Context context, String key, int defaultNum) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(key, defaultNum);
    }

    /**
     * Coin balance under "coins_num", defaulting to 0 when nothing is stored yet; updateCoinsCount
     * overwrites it with an absolute value rather than adding to it.
     */
    public static int getNumberOfCoins(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("coins_num", 0);
    }

    public static void updateCoinsCount(Context context, int _coins) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("coins_num", _coins);
        editor.commit();
    }

    public static void removeAccessCode() {
        updateSharedPreferencesString("user_id", "");
    }

    /**
     * Counts down "count_show_market2", which starts at 1 when absent. While the count is
     * positive, each call decrements it, stores it and returns false. Once it reaches 0, every
     * later call returns true and writes nothing. Example: on a fresh install the first call reads
     * 1, stores 0 and returns false, and the second call reads 0 and returns true.
     */
    public static Boolean cheakShowMarket(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int val = sharedPreferences.getInt("count_show_market2", 1);
        if (val > 0) {
            val--;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("count_show_market2", val);
            editor.commit();
            return false;
        } else
            return true;

    }

    public static String getUserId() {
        return getStringPreference("user_id");
    }

    public static String getPhone() {
        return getStringPreference("phone");
    }

    /**
     * Any exception from building or showing the toast is swallowed, for example when there is no
     * usable context or the calling thread has no Looper.
     */
    public static void MyToast_long(String message, Context context) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
    }

    public static void MyToast_short(String message, Context context) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    public static String getUserName() {
        return getStringPreference("username");
    }

    /**
     * Stores an absolute deadline in epoch milliseconds; getTimeTimer turns it back into time
     * remaining.
     */
    public static void updateTimeLimitNotify(Context context, long _num) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("time_limit_notify", _num);
        editor.commit();
    }

    /**
     * Returns the milliseconds left until the stored deadline. It returns -1 when no deadline is
     * stored, because the default -1 is below the current time, and also when the deadline has
     * passed. Example: a deadline 30000 ms ahead returns about 30000. The clock is read twice, so
     * the result can be a little lower than at the comparison, and a deadline equal to the current
     * time gives 0.
     */
    public static long getTimeTimer(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long temp = sharedPreferences.getLong("time_limit_notify", -1);
        if (temp < System.currentTimeMillis())
            return -1;
        else return temp - System.currentTimeMillis();
    }

    public static void showPopupCustomBtnText(final Context context, final MyActivity activity,
                                              final String title, final String message, View view,
                                              final Callable<Void> onclickFunc, String BtnTxt) {
        showPopupCustomBtnText(context, activity, title, message, view, onclickFunc, BtnTxt, false);

    }

    /**
     * Shows a one-button dialog, and onclickFunc runs once however the dialog closes. The button
     * dismisses and then calls it, and a back press or outside touch reaches the cancel listener
     * instead. A dismiss does not fire onCancel, so the callback is not run twice. Exceptions from
     * the callback are swallowed. If building or showing fails, the catch shows "title - message"
     * as a long toast through context.
     */
    public static void showPopupCustomBtnText(final Context context, final MyActivity activity,
                                              final String title, final String message, View view,
                                              final Callable<Void> onclickFunc, String BtnTxt, Boolean is_html) {
        try {


            AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity,
                    AlertDialog.THEME_HOLO_LIGHT);

            // setMessage is needed even for HTML text. It makes the dialog create the
            // android.R.id.message view, whose text setFontAndShowPopUp later replaces.
            alertDlg.setTitle(title)
                    .setMessage(message)
                    .setNeutralButton(BtnTxt,

                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    dialog.dismiss();
                                    try {
                                        if (onclickFunc != null)
                                            onclickFunc.call();
                                    } catch (Exception e1) {
                                    }

                                }
                            });


            alertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    try {
                        if (onclickFunc != null)
                            onclickFunc.call();
                    } catch (Exception e1) {

                    }

                }
            });

            setFontAndShowPopUp(activity, title, alertDlg, is_html, message);


        } catch (Exception e) {
            String toShow;
            toShow = title + " - " + message;
            MyToast_long(toShow, context);
        }
    }

    /**
     * Creates and shows the dialog, then styles the message and button views in the asset font and
     * sets the message as plain or HTML text. A null or empty title keeps whatever title the
     * builder already has instead of the custom view. The message and button1 lookups are not
     * guarded, so an exception there reaches the caller after the dialog is already on screen.
     * Buttons 2 and 3 are styled inside their own catch, which ignores any failure there.
     */
    public static void setFontAndShowPopUp(Activity activity, String title, AlertDialog.Builder alertDlg, boolean is_html, String message) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/iraban.ttf");

        TextView titleView = new TextView(activity.getApplicationContext());
        titleView.setHeight(50);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        titleView.setPadding(10, 10, 30, 10);
        titleView.setTypeface(tf);
        titleView.setWidth(200);
        titleView.setHeight(100);
        titleView.setTextColor(activity.getResources().getColor(R.color.black));
        if (!isStringEmpty(title))
            alertDlg.setCustomTitle(titleView);

        AlertDialog dialog = alertDlg.create();


        // show() has to come first: the dialog's content views are created by it, so the
        // findViewById calls below depend on this order.
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);

        TextView but1 = (TextView) dialog.findViewById(android.R.id.button1);

        //Set Typeface
        textView.setTypeface(tf);
        but1.setTypeface(tf);


        if (!is_html) {
            textView.setText(message);
        } else {
            // FROM_HTML_MODE_COMPACT is only available from API 24 (N); older devices use the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
            } else {
                textView.setText(Html.fromHtml(message));
            }
        }
        textView.setLineSpacing(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics()), 1f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        but1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        try {
            TextView but2 = (TextView) dialog.findViewById(android.R.id.button2);
            but2.setTypeface(tf);
            but2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

            TextView but3 = (TextView) dialog.findViewById(android.R.id.button3);
            but3.setTypeface(tf);
            but3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } catch (Throwable e) {

        }
    }

    public static void showPopup(final Context context, final MyActivity activity,
                                 final String title, final String message, View view,
                                 final Callable<Void> onclickFunc) {

        // The button label is a fixed Persian string; the rest is passed through unchanged.
        showPopupCustomBtnText(context, activity, title, message, view, onclickFunc, "بستن");

    }

    /**
     * Builds a URL-encoded query string without a leading '?', with pairs in the map's iteration
     * order, which a HashMap does not fix. A null or empty key or value becomes the placeholder
     * "!!empty!!", so no pair has an empty side. Example: {a:"1", b:""} gives
     * "a=1&b=%21%21empty%21%21", since URLEncoder encodes '!' as %21.
     */
    public static String fixPingUrl(Map<String, String> params, boolean addTime) {

        String url = "";
        String key, value;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            if ((value == null) || (value.isEmpty()))
                value = "!!empty!!";
            if ((key == null) || (key.isEmpty()))
                key = "!!empty!!";

            if (!url.isEmpty()) {
                url += "&";
            }
            url += URLEncoder.encode(key);
            url += "=";
            url += URLEncoder.encode(value);
        }
        if (addTime) {
            // "tut" is the current time in tenths of a second; for example, 123456789 ms becomes
            // 1234567.
            Long tut = System.currentTimeMillis() / 100;
            String tut2 = Long.toString(tut);
            if (!url.isEmpty()) {
                url += "&";
            }
            url += URLEncoder.encode("tut");
            url += "=";
            url += URLEncoder.encode(tut2);
        }
        return url;
    }

    /**
     * Encodes the string's bytes in the platform default charset, which is UTF-8 on Android.
     * NO_WRAP keeps the result on one line, which it needs when placed in a URL or header.
     */
    public static String base64coded(String input) {
        return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Null or empty input returns "" without calling the decoder. Malformed Base64 makes
     * Base64.decode throw IllegalArgumentException, which reaches the caller.
     */
    public static String base64decoded(String encodeString) {
        String decodedString = "";
        if (!isStringEmpty(encodeString)) {
            byte[] textAsBytes = Base64.decode(encodeString, Base64.DEFAULT);
            decodedString = new String(textAsBytes);
        }
        return decodedString;
    }

    /**
     * Only null and zero length count as empty; a string of spaces does not.
     */
    public static Boolean isStringEmpty(String text) {
        if (text == null || text.isEmpty())
            return true;
        else return false;
    }

    /**
     * Rebuilds a string from the constant by sending its first 34 characters to the even positions
     * 0, 2, 4 and so on, and the rest to the odd positions 1, 3, 5 and so on. It then
     * Base64-decodes the result and returns the piece after the first "___androm___" separator. If
     * the separator is absent, split yields one element and index 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String myDecodeRedirectS() {
        String a = "I5IhU9XFZJb9XIMlUdc9XFZJb9XsNMdlYQUS3xlf2uHvVf3y0B1k1f2uHvVf09j5yh1=";
        StringBuilder v = new StringBuilder(a);
        for (int i = 0, j = 0; i < 34; i++, j = j + 2) {
            v.setCharAt(j, a.charAt(i));
        }
        for (int i = 34, j = 1; i < a.length(); i++, j = j + 2) {
            v.setCharAt(j, a.charAt(i));
        }
        String base64 = base64decoded(v.toString());
        return base64.split("___androm___")[1];
    }

    /**
     * Base64-decodes the input, then interleaves it. The first ceil(n/2) characters go to even
     * positions and the rest to odd positions. Example: "acebdf" (n=6, c=3) becomes "abcdef", and
     * "acebd" (n=5, c=3) becomes "abcde". Empty input returns "" because neither loop runs.
     */
    public static String myDecodeP(String encodeString) {
        String dec = base64decoded(encodeString);
        int c = dec.length() / 2 + dec.length() % 2;
        StringBuilder v = new StringBuilder(dec);
        for (int i = 0, j = 0; i < c; i++, j = j + 2) {
            v.setCharAt(j, dec.charAt(i));
        }
        for (int i = c, j = 1; i < dec.length(); i++, j = j + 2) {
            v.setCharAt(j, dec.charAt(i));
        }
        return v.toString();
    }

    /**
     * Base64-encodes the WebUtility.generatetime text, built with a fresh generateRandomString
     * value, so each call gives a different result. It then outputs the characters at odd indexes
     * followed by those at even indexes. Example: the code "abcdef" becomes "bdf" + "ace" =
     * "bdface".
     */
    public static String getLogTimeRand(String account_name, String session_key) {
        String logStr = WebUtility.generatetime(session_key, account_name, GlobalFunctions.generateRandomString());
        String code = Base64.encodeToString(logStr.getBytes(), Base64.NO_WRAP);
        String phase = "";
        char[] temp = code.toCharArray();
        for (int i = 1; i < code.length(); i += 2) {
            phase += temp[i];
        }
        for (int i = 0; i < code.length(); i += 2) {
            phase += temp[i];
        }
        return phase;
    }


    /**
     * Posts a notification whose tap target depends on action. For "openURL" with non-empty
     * params, the tap opens that URI in a viewer. The two named actions store a page key under
     * "opnePage" in the "app" preferences and open Login, and any other action clears that key and
     * opens Login. The key is written when the notification is posted, not when it is tapped.
     * iconId serves only as the notification id, so a later call with the same id replaces the
     * earlier notification, while the icon is always the fixed drawable. A null action throws
     * NullPointerException from equals.
     */
    public static void showNotification(Context context, String title, String content, int iconId, String action, String params) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent intent;
        if (action.equals("openURL")) {
            if (!isStringEmpty(params)) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(params));
            } else {
                intent = null;
            }
        } else if (action.equals("openLogUnFollow")) {
            GlobalFunctions.updateSharedPreferencesString("opnePage", "logCoinUnFollow");
            intent = new Intent(context, Login.class);
        } else if (action.equals("openBuyCoin")) {
            GlobalFunctions.updateSharedPreferencesString("opnePage", "buyCoin");
            intent = new Intent(context, Login.class);
        } else {
            GlobalFunctions.updateSharedPreferencesString("opnePage", "");
            intent = new Intent(context, Login.class);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means each call updates the same pending intent
        // rather than adding a new one. An openURL without a link opens nothing.
        PendingIntent pIntent = intent == null ? null : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager.notify(iconId, new Notification.Builder(context).setSmallIcon(R.drawable.getcoin_mono_active)
                .setContentTitle(title).setContentText(content).setContentIntent(pIntent).setAutoCancel(true).build());

    }


    public static void showPopup2b(final Context context, final Activity activity,
                                   final String title, final String message, View view,
                                   final Callable<Void> funcYes, final Callable<Void> funcNo, final String txtYes, final String txtNo) {
        showPopup2b(context, activity, title, message, view, funcYes, funcNo, txtYes, txtNo, false);
    }


    /**
     * Shows a full-screen PopupWindow with a transparent background, centred over view, with yes
     * and no buttons. Each button runs its callback, swallowing exceptions, and then dismisses.
     * Closing the popup any other way runs neither callback, since the dismiss listener is empty.
     * If anything in the try throws, it falls back to a two-button AlertDialog, and if that fails
     * too, to a long toast.
     */
    public static void showPopup2b(final Context context, final Activity activity,
                                   final String title, final String message, View view,
                                   final Callable<Void> funcYes, final Callable<Void> funcNo, final String txtYes, final String txtNo, final boolean is_html) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup2b_view_layout, null);

            // create the popup window
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;


            final PopupWindow popupWindow = new PopupWindow(popupView, width,
                    height);

            final Button btnY = (Button) popupView.findViewById(R.id.popup_btnP);
            final Button btnN = (Button) popupView.findViewById(R.id.popup_btnN);
            btnY.setText(txtYes);
            btnN.setText(txtNo);
            btnN.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    try {
                        if (funcNo != null)
                            funcNo.call();
                    } catch (Exception e) {

                    }
                    popupWindow.dismiss();
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                public void onDismiss() {
                }
            });

            btnY.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    try {
                        if (funcYes != null)
                            funcYes.call();
                    } catch (Exception e) {

                    }
                    popupWindow.dismiss();
                }
            });

            popupWindow.setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            // Changing focusability on a window that is already showing takes effect only after
            // update(), which is why update() is called right after.
            popupWindow.setFocusable(true);
            popupWindow.update();

            TextView popup_txt_title = (TextView) popupView
                    .findViewById(R.id.popup_txt_title);
            // With no title, the whole title holder is hidden instead of showing an empty text
            // view.
            if (isStringEmpty(title))
                popupView.findViewById(R.id.ll_popV_holder_title).setVisibility(View.GONE);
            else
                popup_txt_title.setText(title);

            TextView popup_txt_content = (TextView) popupView
                    .findViewById(R.id.popup_txt_content);
            if (!is_html) {
                popup_txt_content.setText(message);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    popup_txt_content.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    popup_txt_content.setText(Html.fromHtml(message));
                }
            }


            // A missing font asset here throws into the fallback branch below, which builds the
            // AlertDialog version.
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/iraban.ttf");
            ((TextView) popupView.findViewById(R.id.popup_txt_title)).setTypeface(tf);
            ((TextView) popupView.findViewById(R.id.popup_txt_content)).setTypeface(tf);
            ((TextView) popupView.findViewById(R.id.popup_btnN)).setTypeface(tf);
            ((TextView) popupView.findViewById(R.id.popup_btnP)).setTypeface(tf);

        } catch (Exception errorlog) {
            try {
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity,
                        AlertDialog.THEME_HOLO_LIGHT);

                alertDlg.setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(txtNo,

                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();
                                    }
                                });

                // In this fallback, cancelling runs funcNo, and the negative button cancels.
                alertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        try {
                            if (funcNo != null)
                                funcNo.call();
                        } catch (Exception e1) {

                        }
                    }
                });

                alertDlg.setPositiveButton(txtYes,

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // dismiss() rather than cancel(), so the cancel listener does not
                                // also run funcNo; funcYes runs once, after the dialog closes.
                                dialog.dismiss();
                                try {
                                    if (funcYes != null)
                                        funcYes.call();
                                } catch (Exception e1) {

                                }

                            }
                        });
                setFontAndShowPopUp(activity, title, alertDlg, is_html, message);

            } catch (Exception e) {


                String toShow;
                toShow = title + " - " + message;
                MyToast_long(toShow, context);
            }
        }
    }

    /**
     * Shows a full-screen popup whose list is filled by FandQAdapter, which receives the popup
     * window along with context and activity. The header view is passed to the activity's setFont.
     * Any exception shows a fixed Persian error toast instead.
     */
    public static void showPopupFandQ(final Context context, final MyActivity activity, View view) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.fandq_list, null);

            // create the popup window
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;


            final PopupWindow popupWindow = new PopupWindow(popupView, width,
                    height);

            popupWindow.setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            popupWindow.setFocusable(true);
            popupWindow.update();
            activity.setFont(new int[]{R.id.txt_fandq_header}, popupView);

            final ListView lv = (ListView) popupView.findViewById(R.id.lv_fandq);

            FandQAdapter fandQAdapter = new FandQAdapter(context, activity, popupWindow);
            lv.setAdapter(fandQAdapter);

        } catch (Exception e) {

            MyToast_long("خطایی رخ داده لطفا دوباره تلاش کنید", context);
        }
    }


    /**
     * Sends ACTION_SENDTO with a mailto URI, so only apps that handle mailto are offered in the
     * chooser. The subject goes both into the URI query and into EXTRA_SUBJECT.
     */
    public static void sendEmail(Context context, MyActivity activity, String email, String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email + "?subject=" + subject));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(emailIntent, "ارسال بازخورد از طریق ایمیل"));
    }

    /**
     * Maps app_code to a query value: "cmtbgir" becomes "commentbegir", "adbn" and "likebegir"
     * pass through, and any other code becomes "followerbegir". The result opens a web page in a
     * viewer. Every exception is swallowed, including the NullPointerException from a null
     * app_code, so a failure opens nothing.
     */
    public static void openApp(String app_code, Activity act) {
        try {
            String app = "followerbegir";
            if (app_code.equals("cmtbgir")) {
                app = "commentbegir";
            } else if (app_code.equals("adbn")) {
                app = "adbn";
            }else if (app_code.equals("likebegir")) {
                app = "likebegir";
            }
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse("http://apps.example/gta.php?app=" + app + "&m=b"));
            act.startActivity(myIntent);
        } catch (Throwable e) {

        }
    }


}
