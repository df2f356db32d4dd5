/*
 * Builds the about and contact screen: onCreate loads the layout, applies fonts, hides the footer,
 * shows the user's handle and wires the rows that open other apps, then calls getData. getData's
 * callback stores the Telegram and Instagram handles in tg and ig1 and reveals their rows. The
 * click listeners set in initActivity read those fields only when tapped, so they always use
 * whatever the latest response left there.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.R;

import java.util.concurrent.Callable;

public class AboutUs extends MyActivity {


    private LinearLayout ll_contactUs_tg;
    private LinearLayout ll_contactUs_ig_1;
    /**
     * Anonymous listeners below pass this to openApp, because inside them this would refer to the
     * listener object.
     */
    public AboutUs self;
    /**
     * Both start empty and are only filled by the contact-info callback, so a tap before the
     * response arrives builds a link with an empty handle.
     */
    String tg = "";
    String ig1 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.self = this;
        setLayout(R.layout.about_us);
        initMainLayot();
        disableBtnGetFollower(false);
        setFont(R.id.txt_ContactUs_2
                , R.id.txt_contactUs_ig1
                , R.id.txt_contactUs_tg
                , R.id.txt_site_jaldafen
                , R.id.txt_abutus_like
                , R.id.txt_abotus_follow
                , R.id.txt_abutus_comment
                , R.id.txt_contactUs_tg
                , R.id.txt_contactUs_ig1
                , R.id.text_abuteus_1
                , R.id.txt_abutus_adbn
                , R.id.txt_contactUs_header
                , R.id.contactUs_username
                , R.id.txt_site_jaldafen
        );
        // Must follow setLayout, because it looks its views up in that layout, and a missing view
        // would fail on setOnClickListener.
        initActivity();
        disableMenu(R.id.ll_menu_aboutUs);

        findViewById(R.id.ll_footer).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.contactUs_username)).setText("@" + GlobalFunctions.getUserName());


        findViewById(R.id.ll_aboutus_lkbegir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalFunctions.openApp("likebegir", self);
            }
        });
        findViewById(R.id.ll_aboutus_flbegir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalFunctions.openApp("ir.jaldafen.followerbegir", self);
            }
        });
        findViewById(R.id.ll_aboutus_cmbegir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalFunctions.openApp("cmtbgir", self);
            }
        });
        findViewById(R.id.ll_aboutus_adbn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GlobalFunctions.openApp("adbn", self);

            }
        });

        // Runs last, once every view the callback touches has been found and wired.
        getData();
    }

    private void getData() {

        final PostRequest req;
        req = WebUtility.getReqContactUs(getBaseContext());
        req.setCallBack(new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                // The loading row is hidden first, whatever the response contains, so it never
                // stays on screen after a reply.
                findViewById(R.id.ll_contactUs_loading).setVisibility(View.GONE);
                // Only the key's presence is checked here, so an empty tg value still reveals the
                // Telegram row, unlike the Instagram check below.
                if (req.outPutData.containsKey("tg")) {
                    tg = req.outPutData.get("tg");
                    findViewById(R.id.ll_contactUs_main_sn).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_contactUs_tg).setVisibility(View.VISIBLE);

                }

                // Needs both keys and a non-empty name; for example ig1_name "x" with ig1_title
                // "Shop" shows the row labelled Shop, while an empty name leaves it hidden.
                if (req.outPutData.containsKey("ig1_name") && req.outPutData.containsKey("ig1_title")) {
                    ig1 = req.outPutData.get("ig1_name");
                    if (!GlobalFunctions.isStringEmpty(ig1)) {
                        findViewById(R.id.ll_contactUs_main_sn).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_contactUs_ig_1).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txt_contactUs_ig1)).setText(req.outPutData.get("ig1_title"));

                    }

                }


                // Callable<Void> has to return something, and null is the only Void value.
                return null;
            }
        });
        req.run();

    }

    private void initActivity() {
        ll_contactUs_tg = findViewById(R.id.ll_contactUs_tg);
        ll_contactUs_ig_1 = findViewById(R.id.ll_contactUs_ig_1);

        ll_contactUs_tg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://t.me/" + tg));
                startActivity(intent);
            }
        });
        ll_contactUs_ig_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/_u/" + ig1);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);


                // Pinning the package sends the _u/ link straight to the Instagram app; if it is
                // not installed, startActivity throws ActivityNotFoundException.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException anfe) {
                    // The fallback intent has no package, so any handler for a plain profile URL,
                    // such as a browser, can open it.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/" + ig1)));
                }
            }
        });
        findViewById(R.id.ll_site_jaldafen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://company-site.example/"));
                startActivity(intent);
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Hands the key event to MyActivity's three-argument overload with the "backEnable" flag
        // rather than the platform default.
        return super.onKeyDown(keyCode, event, "backEnable");
    }


}
