/*
 * Base activity for the app's screens: it places a screen's layout inside a shared root that has a
 * right-side navigation drawer, wires the drawer items and three bottom tab buttons, and handles a
 * timed error banner and a double-press-back exit. A subclass calls setLayout first, which
 * inflates the root, adds the screen's content and runs initNaviMenu. It then calls initMainLayot
 * or initMainLayotEmtyPage, which look up the banner and tab views those later methods rely on.
 * Coin count, phone number and menu flags are read through GlobalFunctions, and logout runs over
 * every MessagesController instance.
 */
package com.jaldafen.ozvbazdidgir;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.concurrent.Callable;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;

/**
 * Holds view references and flags that are shared between the init methods, the tab highlight
 * helpers and the key handlers, so the init calls must run before any of those helpers are used.
 */
public class MyActivity extends Activity {
    /**
     * Set by the first back press and cleared by a Runnable 2000 ms later, or by initMainButton; a
     * second back press while it is true exits.
     */
    Boolean doubleBackToExitPressedOnce;
    private ImageView loadGetFollowerActivity;
    private ImageView loadGetCoinsActivity;
    private ImageView loadGetViewActivity;
    private LinearLayout loadGetFollowerActivityBtn;
    private LinearLayout loadGetViewActivityBtn;
    private LinearLayout loadGetCoinsActivityBtn;
    private LinearLayout MainGetCoin;
    public Typeface fa_font;
    /**
     * Package versionCode read during init; it is -1 when the lookup fails.
     */
    int apk_v;
    /**
     * Error banner at the top of the screen; assigned in the init methods, so showError needs one
     * of them to have run first.
     */
    private LinearLayout errorLL;
    /**
     * Shared Handler, so showError can cancel a pending hide before it schedules a new one.
     */
    private final Handler errorHandler = new Handler();
    /**
     * Set in initNaviMenu; every drawer click handler closes it through this field.
     */
    DrawerLayout drawerLayout;


    /**
     * Throws a NullPointerException if the current layout has no img_gift view, so it is only
     * usable after setLayout has installed the root.
     */
    public void hideGift() {
        View gift = findViewById(R.id.img_gift);
        gift.setVisibility(View.GONE);
    }

    public void showGift() {
        View gift = findViewById(R.id.img_gift);
        gift.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after main_root and the screen content are in place, because every findViewById
     * here expects a drawer item to exist. setLayout calls it in that order.
     */
    public void initNaviMenu() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageView btn_open_menu = (ImageView) findViewById(R.id.btn_open_navi_menu);
        // The gift icon shows only when the stored "gift" preference is exactly "1"; null or any
        // other value hides it.
        String gift = GlobalFunctions.getStringPreference("gift");
        if (gift != null && gift.equals("1")) {
            showGift();
        } else {
            hideGift();
        }
        // The buy-coin row is forced visible here, and the same view is looked up again below to
        // attach its click handler.
        LinearLayout buy = (LinearLayout) findViewById(R.id.ll_menu_buyCoin);
        buy.setVisibility(View.VISIBLE);

        // With "sani" equal to "1", showAniMenu is called, and a subclass can override it to
        // reveal the ani item.
        String sani = GlobalFunctions.getStringPreference("sani");
        if (sani != null && sani.equals("1")) {
            showAniMenu();
        }
        // Captured for the inner listeners, where a bare this would refer to the listener rather
        // than the activity.
        final MyActivity self = this;
        btn_open_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles: it closes the drawer if the right drawer is open, otherwise
                // it opens it.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    // The preference is read again on each open, so a gift flag that changed after
                    // init still controls the shake.
                    String gift = GlobalFunctions.getStringPreference("gift");
                    if (gift != null && gift.equals("1")) {
                        Animation shake = AnimationUtils.loadAnimation(self, R.anim.shake);
                        findViewById(R.id.img_gift).startAnimation(shake);

                    }
                }
            }
        });

        LinearLayout btn_contact_us = (LinearLayout) findViewById(R.id.ll_menu_emailUs);
        btn_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                startActivity(new Intent(MyActivity.this, ContactUsNew.class));
            }
        });

        // Exit clears the stored user id, logs out every account slot, then sends the user to
        // Login and closes this screen.
        LinearLayout btn_menu_exit = (LinearLayout) findViewById(R.id.ll_menuExit);
        btn_menu_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                GlobalFunctions.updateSharedPreferencesString("user_id", "");
                // Each slot's logout sits in its own try, so a failure in one slot is swallowed
                // and the loop still reaches the rest.
                for (int a = 0; a < MessagesController.Instance.length; a++) {
                    try {
                        MessagesController.getInstance(a).performLogout(1);
                    } catch (Throwable e) {
                    }
                }
                Intent intent = new Intent(self, Login.class);
                startActivity(intent);
                // finish removes this screen, so back from Login does not return to the logged-in
                // menu.
                finish();
            }
        });

        LinearLayout showBuyCoins = (LinearLayout) findViewById(R.id.ll_menu_buyCoin);
        showBuyCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                startActivity(new Intent(MyActivity.this, buyCoinBazar.class));
            }
        });

        LinearLayout logGetOzv = (LinearLayout) findViewById(R.id.ll_menu_logGetOzv);
        logGetOzv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();

                startActivity(new Intent(MyActivity.this, LogGetMember.class));
            }
        });

        LinearLayout logUnFolow = (LinearLayout) findViewById(R.id.ll_menu_logUnFollow);
        logUnFolow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                startActivity(new Intent(MyActivity.this, LogUnFollow.class));
            }
        });


        LinearLayout ll_menu_fandq = (LinearLayout) findViewById(R.id.ll_menu_fANDq);
        ll_menu_fandq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                // The FAQ popup is anchored to ll_content, the container setLayout filled.
                GlobalFunctions.showPopupFandQ(getBaseContext(), self, findViewById(R.id.ll_content));
            }
        });
        LinearLayout ll_menu_aboutUs = (LinearLayout) findViewById(R.id.ll_menu_aboutUs);
        ll_menu_aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                startActivity(new Intent(MyActivity.this, AboutUs.class));
            }
        });

        LinearLayout ll_menu_showSettings = (LinearLayout) findViewById(R.id.ll_menu_showSettings);
        ll_menu_showSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other items, the activity starts before the drawer is closed; the
                // order has no effect on which screen opens.
                startActivity(new Intent(MyActivity.this, Settings.class));
                drawerLayout.closeDrawers();
            }
        });


        LinearLayout ll_menu_ani = (LinearLayout) findViewById(R.id.ll_menu_ani);
        ll_menu_ani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a two-button confirmation with an empty title. The first Callable runs on
                // confirm ("باشه") and the second on cancel ("انصراف").
                GlobalFunctions.showPopup2b(getBaseContext(), self,
                        "",
                        "\u0628\u0631\u0627\u06cc \u0633\u0641\u0627\u0631\u0634 \u0628\u062f\u0648\u0646 \u0641\u06cc\u0644\u062a\u0631 \u0634\u06a9\u0646 \u0634\u0645\u0627 \u0628\u0647 \u0633\u0627\u06cc\u062a \u0645\u0646\u062a\u0642\u0644 \u0645\u06cc\u200c\u0634\u0648\u06cc\u062f. \u062f\u0631 \u0633\u0627\u06cc\u062a\u060c \u0633\u0641\u0627\u0631\u0634 \u0641\u0642\u0637 \u0628\u0627 \u067e\u0631\u062f\u0627\u062e\u062a \u0647\u0632\u06cc\u0646\u0647 \u0627\u0645\u06a9\u0627\u0646 \u067e\u0630\u06cc\u0631 \u0627\u0633\u062a \u0648 \u0627\u0632 \u0633\u06a9\u0647\u200c\u0647\u0627\u06cc \u062f\u0627\u062e\u0644 \u0628\u0631\u0646\u0627\u0645\u0647 \u0646\u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f.",
                        findViewById(R.id.ll_content),

                        new Callable<Void>() {
                            public Void call() throws Exception {
                                // The target is the configured base URL with "?ani" appended,
                                // opened through an ACTION_VIEW intent.
                                String url = Configs.base_url() + "?ani";
                                Intent i = new Intent();
                                // Any Throwable from startActivity, such as no app able to handle
                                // the URL, is swallowed, so confirm then does nothing visible.
                                try {
                                    i.setAction(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                } catch (Throwable e) {
                                }
                                return null;
                            }
                        },
                        new Callable<Void>() {
                            // Cancel does no work and only lets the popup close.
                            public Void call() throws Exception {
                                return null;
                            }
                        },

                        "باشه",
                        "انصراف"
                );
                // The drawer closes as soon as the popup is shown, before the user answers.
                drawerLayout.closeDrawers();
            }
        });

        LinearLayout ll_menu_help = (LinearLayout) findViewById(R.id.ll_menu_help);
        ll_menu_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                startActivity(new Intent(MyActivity.this, HelpWebView.class));
            }
        });


        LinearLayout ll_m_fl = (LinearLayout) findViewById(R.id.ll_m_fl);
        ll_m_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                // Each of the four rows passes a different key string to GlobalFunctions.openApp,
                // and that method decides what opens.
                GlobalFunctions.openApp("followerbegir", self);
            }
        });

        LinearLayout ll_m_cb = (LinearLayout) findViewById(R.id.ll_m_cb);
        ll_m_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalFunctions.openApp("cmtbgir", self);
                drawerLayout.closeDrawers();

            }
        });

        LinearLayout ll_m_lk = (LinearLayout) findViewById(R.id.ll_m_lk);
        ll_m_lk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalFunctions.openApp("likebegir", self);
                drawerLayout.closeDrawers();
            }
        });
        LinearLayout ll_m_ab = (LinearLayout) findViewById(R.id.ll_m_ab);
        ll_m_ab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalFunctions.openApp("adbn", self);
                drawerLayout.closeDrawers();
            }
        });

    }

    public void showAniMenu() {
    }

    /**
     * Expects menu_id to refer to a LinearLayout; any other view type fails the cast.
     */
    public void disableMenu(int menu_id) {
        LinearLayout m = (LinearLayout) findViewById(menu_id);
        m.setEnabled(false);
    }


    /**
     * Android requires requestWindowFeature to come before setContentView, so these two lines
     * cannot be swapped.
     */
    public void setLayout(int resId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_root);
        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);


        // The view is inflated with no parent, so its root layout params are not applied; they are
        // set to MATCH_PARENT both ways before it is added to ll_content.
        View v = View.inflate(this, resId, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        llContent.addView(v);
        // Runs last, because the drawer views it looks up only exist once main_root is set.
        initNaviMenu();
    }

    /**
     * Variant for screens without a logged-in header: it hides ll_header_main and skips the login
     * check, the coin label and the user name, but still sets up the banner, tabs, fonts and
     * apk_v. It always returns true.
     */
    public Boolean initMainLayotEmtyPage() {
        errorLL = (LinearLayout) findViewById(R.id.ll_error_top);
        errorLL.setVisibility(View.GONE);
        // fa_font must be loaded before setFont below, because setFont(int...) applies whatever
        // the field holds.
        fa_font = Typeface.createFromAsset(getAssets(), "fonts/iraban.ttf");
        initMainButton();
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_header_main);
        ll.setVisibility(View.GONE);

        setFont(new int[]{
                R.id.lbl_coin_count,
                R.id.tV_error,
                R.id.txt_menu_buyCoin,
                R.id.txt_menu_emailUs,
                R.id.txt_menu_exit,
                R.id.txt_menu_showProfile,
                R.id.txt_menu_logGetFollower,
                R.id.txt_menu_fandq,
                R.id.txt_menu_help,
                R.id.txt_menu_ani,
                R.id.txt_menu_aboutUs,
                R.id.txt_menu_logUnFollow,
        });


        // If getPackageInfo throws, pInfo stays null, the dereference below throws, and the catch
        // sets apk_v to -1.
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            apk_v = pInfo.versionCode;
        } catch (Exception e) {
            apk_v = -1;
        }

        return true;

    }

    /**
     * Full init for logged-in screens. It returns false after finishing the activity when the
     * login check sends the user to Login, and true otherwise. Callers should stop setting up the
     * screen on false.
     */
    public Boolean initMainLayot() {

        errorLL = (LinearLayout) findViewById(R.id.ll_error_top);
        errorLL.setVisibility(View.GONE);
        fa_font = Typeface.createFromAsset(getAssets(), "fonts/iraban.ttf");
        initMainButton();
        String phone = GlobalFunctions.getPhone();

        // Short-circuit order matters: checkHasAcCode, which logs out and starts Login as side
        // effects, only runs when the phone differs from this literal. For that literal, the
        // screen continues without a user-id check.
        if (!phone.equals("+980000000000") && checkHasAcCode()) {
            finish();
            return false;
        }


        // Reached only when the screen stays open, so the coin label and user name are never
        // filled for a screen that is finishing.
        updateLabelCoinCount();
        setUserName();

        setFont(new int[]{
                R.id.lbl_coin_count,
                R.id.tV_error,
                R.id.txt_menu_buyCoin,
                R.id.txt_menu_emailUs,
                R.id.txt_menu_exit,
                R.id.txt_menu_showProfile,
                R.id.txt_menu_logGetFollower,
                R.id.txt_menu_fandq,
                R.id.txt_menu_help,
                R.id.txt_menu_ani,
                R.id.txt_menu_aboutUs,
                R.id.txt_menu_logUnFollow,
        });

        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            apk_v = pInfo.versionCode;
        } catch (Exception e) {
            apk_v = -1;
        }

        return true;

    }

    /**
     * Returns true, after clearing the access code, logging out all slots and starting Login, when
     * the stored user id is null or empty. Otherwise it returns false and changes nothing.
     */
    private Boolean checkHasAcCode() {
        String userID = GlobalFunctions.getUserId();

        if (userID == null || userID.isEmpty()) {

            GlobalFunctions.removeAccessCode();
            for (int a = 0; a < MessagesController.Instance.length; a++) {
                try {
                    MessagesController.getInstance(a).performLogout(1);
                } catch (Throwable e) {
                }
            }
            startActivity(new Intent(this, Login.class));
            return true;
        } else {

            return false;
        }
    }

    /**
     * Every id must be a TextView in the current content view. Unlike the overload below, this one
     * does not load fa_font itself.
     */
    public void setFont(int... ids) {
        for (int i = 0; i < ids.length; i++) {
            TextView tv = (TextView) findViewById(ids[i]);
            tv.setTypeface(fa_font);
        }
    }

    /**
     * Loads the font on demand, so it works even before the init methods run. It searches only
     * inside v, for views such as inflated popups that are not in the activity's tree.
     */
    public void setFont(int[] ids, View v) {
        if (fa_font == null)
            fa_font = Typeface.createFromAsset(getAssets(), "fonts/iraban.ttf");

        for (int i = 0; i < ids.length; i++) {
            TextView tv = (TextView) v.findViewById(ids[i]);
            tv.setTypeface(fa_font);
        }
    }

    /**
     * Returns the count it displays. onResume calls it, so the label updates after returning from
     * any other screen.
     */
    public int updateLabelCoinCount() {
        int numberOfCoins = GlobalFunctions.getNumberOfCoins(getBaseContext());
        TextView lbl_coin_count = (TextView) findViewById(R.id.lbl_coin_count);
        lbl_coin_count.setText(Integer.toString(numberOfCoins));
        return numberOfCoins;
    }

    public void setUserName() {
        TextView txt_userName_menu = (TextView) findViewById(R.id.txt_userName_menu);
        // A "+" is prepended to the stored phone value, so the label shows it with a leading plus.
        txt_userName_menu.setText("+" + GlobalFunctions.getPhone());
    }

    /**
     * Resets the back-press flag and binds the three tab holders plus the coin area. The field
     * lookups here are needed before any disableBtn* call.
     */
    private void initMainButton() {
        doubleBackToExitPressedOnce = false;
        loadGetFollowerActivity = (ImageView) findViewById(R.id.btn_show_getFollower);
        loadGetCoinsActivity = (ImageView) findViewById(R.id.btn_show_getCoins);
        loadGetViewActivity = (ImageView) findViewById(R.id.btn_show_getView);
        MainGetCoin = (LinearLayout) findViewById(R.id.ll_coins_details_click);
        loadGetFollowerActivityBtn = (LinearLayout) findViewById(R.id.btn_show_getFollowerHolder);
        loadGetCoinsActivityBtn = (LinearLayout) findViewById(R.id.btn_show_getCoinsHolder);
        loadGetViewActivityBtn = (LinearLayout) findViewById(R.id.btn_show_getViewHolder);
        final MyActivity self = this;
        loadGetFollowerActivityBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each tab replaces this screen instead of stacking. NO_ANIMATION together with
                // overridePendingTransition(0, 0) after finish removes both the enter and the exit
                // transition.
                Intent nextScreen = new Intent(MyActivity.this, GetOzv.class);
                nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(nextScreen);
                self.finish();
                overridePendingTransition(0, 0);
            }
        });


        loadGetCoinsActivityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextScreen = new Intent(MyActivity.this, GetCoins.class);
                nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(nextScreen);
                self.finish();
                overridePendingTransition(0, 0);
            }
        });

        loadGetViewActivityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextScreen = new Intent(MyActivity.this, GetView.class);
                nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(nextScreen);
                self.finish();
                overridePendingTransition(0, 0);
            }
        });

        // Unlike the tabs, tapping the coin area opens buyCoinBazar on top of this screen without
        // finishing it.
        MainGetCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyActivity.this, buyCoinBazar.class));
            }
        });
    }

    /**
     * Passing false marks the follower tab as the current one: it is disabled, gets the active
     * icon and a border, and the other two tabs are enabled. Passing true enables and resets the
     * follower and coin tabs only.
     */
    public void disableBtnGetFollower(Boolean enable) {
        if (!enable) {
            loadGetFollowerActivityBtn.setEnabled(false);
            loadGetCoinsActivityBtn.setEnabled(true);
            loadGetViewActivityBtn.setEnabled(true);
            loadGetFollowerActivity.setImageResource(R.drawable.getlike_mono_active);
            loadGetCoinsActivity.setImageResource(R.drawable.getcoin_mono);
            loadGetViewActivity.setImageResource(R.drawable.getview_mono);
            loadGetFollowerActivityBtn.setBackgroundResource(R.drawable.get_like_btn_border);
        } else {
            loadGetFollowerActivityBtn.setEnabled(true);
            loadGetCoinsActivityBtn.setEnabled(true);
            loadGetFollowerActivity.setImageResource(R.drawable.getlike_mono);
            loadGetCoinsActivity.setImageResource(R.drawable.getcoin_mono);
            loadGetFollowerActivityBtn.setBackgroundResource(0);
            loadGetCoinsActivityBtn.setBackgroundResource(0);
        }


    }

    /**
     * Passing false makes the view tab the current one, with the active icon and border. Passing
     * true resets all three tabs to enabled, mono icons and no background.
     */
    public void disableBtnGetView(Boolean enable) {
        if (!enable) {
            loadGetViewActivityBtn.setEnabled(false);
            loadGetFollowerActivityBtn.setEnabled(true);
            loadGetCoinsActivityBtn.setEnabled(true);
            loadGetViewActivity.setImageResource(R.drawable.getview_active);
            loadGetCoinsActivity.setImageResource(R.drawable.getcoin_mono);
            loadGetFollowerActivity.setImageResource(R.drawable.getlike_mono);
            loadGetViewActivityBtn.setBackgroundResource(R.drawable.get_view_btn_border);

        } else {
            loadGetFollowerActivityBtn.setEnabled(true);
            loadGetCoinsActivityBtn.setEnabled(true);
            loadGetViewActivityBtn.setEnabled(true);
            loadGetFollowerActivity.setImageResource(R.drawable.getlike_mono);
            loadGetCoinsActivity.setImageResource(R.drawable.getcoin_mono);
            loadGetViewActivity.setImageResource(R.drawable.getview_mono);
            loadGetFollowerActivityBtn.setBackgroundResource(0);
            loadGetCoinsActivityBtn.setBackgroundResource(0);
            loadGetViewActivityBtn.setBackgroundResource(0);
        }

    }

    /**
     * Same pattern for the coins tab: false disables it and highlights it, and true restores all
     * three tabs.
     */
    public void disableBtnGetCoin(Boolean enable) {
        if (!enable) {
            loadGetCoinsActivityBtn.setEnabled(false);
            loadGetFollowerActivityBtn.setEnabled(true);
            loadGetViewActivityBtn.setEnabled(true);
            loadGetFollowerActivity.setImageResource(R.drawable.getlike_mono);
            loadGetViewActivity.setImageResource(R.drawable.getview_mono);
            loadGetCoinsActivity.setImageResource(R.drawable.getcoin_mono_active);
            loadGetCoinsActivityBtn.setBackgroundResource(R.drawable.get_coin_btn_border);

        } else {
            loadGetFollowerActivityBtn.setEnabled(true);
            loadGetViewActivityBtn.setEnabled(true);
            loadGetCoinsActivityBtn.setEnabled(true);
            loadGetFollowerActivity.setImageResource(R.drawable.getlike_mono);
            loadGetViewActivity.setImageResource(R.drawable.getview_mono);
            loadGetCoinsActivity.setImageResource(R.drawable.getcoin_mono);
            loadGetFollowerActivityBtn.setBackgroundResource(0);
            loadGetViewActivityBtn.setBackgroundResource(0);
            loadGetCoinsActivityBtn.setBackgroundResource(0);
        }

    }

    /**
     * Shows error in the top banner. Tapping the banner opens a popup built from title_popup and
     * content_popup, anchored to parent, and runs onConfirm when the popup is confirmed. errorLL
     * must already be set by an init method.
     */
    public void showError(String error, final String title_popup, final View parent, final String content_popup, final Callable<Void> onConfirm) {

        TextView tV_error = (TextView) findViewById(R.id.tV_error);
        tV_error.setText(error);
        errorLL.setVisibility(View.VISIBLE);

        final MyActivity self = this;

        errorLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalFunctions.showPopup(getBaseContext(), self, title_popup, content_popup, parent, onConfirm);
            }
        });


        // The banner hides itself 4000 ms after being shown; a newer banner drops the older hide.
        errorHandler.removeCallbacksAndMessages(null);
        errorHandler.postDelayed(
                new Runnable() {
                    public void run() {
                        errorLL.setVisibility(View.GONE);
                    }
                },
                4000);
    }

    /**
     * Refreshes the coin label each time the screen returns to the foreground, for example after a
     * purchase in buyCoinBazar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateLabelCoinCount();
    }

    /**
     * Back requires two presses within 2000 ms. The first press shows a toast and returns false
     * without calling super. A second press while the flag is set exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (doubleBackToExitPressedOnce) {

                // Sends the user to the home screen before the process ends, so the switch is a
                // visible return to the launcher.
                Intent intent = new Intent(Intent.ACTION_MAIN);

                intent.addCategory(Intent.CATEGORY_HOME);

                // NEW_TASK puts the launcher in its own task instead of this app's stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

                // Ends the whole process rather than just this activity, so any other open screens
                // and in-memory state are discarded.
                System.exit(0);

                return true;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "لطفا برای خروج بازگشت را دوباره بزنید.", Toast.LENGTH_SHORT).show();
            // A new Handler each press clears the flag after 2000 ms. Pressing more than once in a
            // row schedules several resets, and each one sets the flag back to false.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            doubleBackToExitPressedOnce = false;

                        }
                    },
                    2000);

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Not an override, so it runs only when a subclass calls it directly. The request "backEnable"
     * hands the key to the default Activity handling. Any other request, including null, uses the
     * same double-press exit as onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, String request) {


        if ("backEnable".equals(request)) {
            return super.onKeyDown(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (doubleBackToExitPressedOnce) {

                Intent intent = new Intent(Intent.ACTION_MAIN);

                intent.addCategory(Intent.CATEGORY_HOME);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

                System.exit(0);

                return true;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "لطفا برای خروج بازگشت را دوباره بزنید", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            doubleBackToExitPressedOnce = false;

                        }
                    },
                    2000);

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true without inflating anything, so no option items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Reports every option item as handled and takes no action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

}
