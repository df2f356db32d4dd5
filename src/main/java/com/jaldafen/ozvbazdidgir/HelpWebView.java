/*
 * Shows a help page from the app's server in a WebView, and sends identifying headers with each
 * request to that server. onCreate builds the header map first: the version code and SDK string,
 * the user id, the device's Android ID, and an optional steps value. It then reads the "step" and
 * "login" extras, picks a layout, and hides the header and footer. initActivity configures the
 * WebView and routes links by type: phone links open the dialer, mail links open a chooser, links
 * to the base host are reloaded with the headers, and all other links are loaded without them. The
 * back key steps back through WebView history before the parent's handler gets it.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.telegram.messenger.R;

import java.util.HashMap;
import java.util.Map;

public class HelpWebView extends MyActivity {

    private WebView webview;
    /**
     * Built in onCreate and reused for the first load and for every link that isBaseUrl accepts,
     * so other hosts never receive these values.
     */
    Map<String, String> extraHeaders = null;
    String login = "";
    String steps = "";

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        // Stays "-1" if the package lookup throws.
        String ver = "-1";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            ver = Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {

        }

        String deviceId = "";
        // Keeps "er" and an empty deviceId if reading the settings or build values throws.
        String androidSdk = "er";

        try {

            deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidSdk = Build.VERSION.SDK;

        }
        catch (Exception e){

        }

        extraHeaders = new HashMap<String, String>();
        // For example, version code 42 on SDK "19" gives TOKEN "42_19".
        extraHeaders.put("TOKEN", ver + "_" + androidSdk);
        extraHeaders.put("tgid", GlobalFunctions.getUserId());
        extraHeaders.put("hdi", deviceId);

        super.onCreate(savedInstanceState);

        setLayout(R.layout.help_web);

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            steps = extras.getString("step", "");
            login = extras.getString("login", "");
        }

        // The same steps value also picks the layout below: an empty value gets the full main
        // layout, and any other value gets the empty-page layout.
        if (!GlobalFunctions.isStringEmpty(steps))
            extraHeaders.put("steps", steps);

        if (GlobalFunctions.isStringEmpty(steps))
            initMainLayot();
        else
            initMainLayotEmtyPage();

        LinearLayout ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
        ll_footer.setVisibility(View.GONE);

        LinearLayout ll_header = (LinearLayout) findViewById(R.id.ll_header_main);
        ll_header.setVisibility(View.GONE);

        disableMenu(R.id.ll_menu_help);

        initActivity();

        setFont(new int[]{R.id.txt_help}) ;

        ImageView img_close = (ImageView) findViewById(R.id.img_close) ;
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpWebView.this.finish();
            }
        });

    }

    private void initActivity() {

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // On API 11 and above, rendering is forced onto the software layer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);}
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Replaces the whole user-agent string with a fixed "ozv_app/..." value instead of the
        // WebView default.
        webview.getSettings().setUserAgentString(String.format("%s/%s", "ozv_app", "??"));

        // Captured so the anonymous clients below can reach the activity, since inside them "this"
        // is the client.
        final HelpWebView self = this;

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // The alert text goes into the app's own popup. Cancelling the result and
                // returning true stops the WebView from showing its own dialog and lets the page's
                // script continue.
                GlobalFunctions.showPopup(getBaseContext(), self, "", message, null, null);
                result.cancel();
                return true;
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                } else if (url.contains("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    self.startActivity(Intent.createChooser(intent, "ارسال بازخورد از طریق ایمیل"));
                } else if (isBaseUrl(url)) {
                    view.loadUrl(url, extraHeaders);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }

                // Only the tel and mailto branches reach here. Returning true stops the WebView
                // from trying to load those URLs itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error shows a long toast and leaves the current page as it is.
                GlobalFunctions.MyToast_long("لطفا دوباره تست کنید", getBaseContext());
            }
        });

        String url =  Configs.base_url() + Configs.helpWebviewUrl;

        // A non-empty login extra is added as a final path segment, giving base + help path + "/"
        // + login.
        if (!GlobalFunctions.isStringEmpty(login))
            url += "/" + login;

        webview.loadUrl(url, extraHeaders);

    }

    private boolean isBaseUrl(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(Configs.base_url());
        String host = target.getHost();
        String scheme = target.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(base.getHost())
                && scheme.equalsIgnoreCase(base.getScheme());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is used here only on ACTION_DOWN and only when the WebView has history. Otherwise
        // the key goes to the parent's three-argument handler with "backEnable".
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webview.canGoBack()) {
                webview.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event,"backEnable");
    }

}
