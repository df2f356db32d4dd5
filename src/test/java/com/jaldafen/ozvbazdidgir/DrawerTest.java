/*
 * Tests sign in, tap drawer or tab entries on GetCoins, and follow the activity, popup or intent
 * that results. latestPopup and pick read the most recent PopupWindow from the application shadow,
 * so pick only works after the click that shows the popup. notifications and assertOpensLogin
 * check the reminder receivers. These post notification ids 1 and 2 and route their content intent
 * through Login. The last test covers the boot chain: Statusrs starts ActivityBuy, and destroying
 * ActivityBuy schedules a repeating alarm back to Statusrs.
 */
package com.jaldafen.ozvbazdidgir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;

/** The drawer's pages and links, the tabs, and the reminders and background service. */
public class DrawerTest extends AppTest {

    /**
     * Only the last popup shown is reachable; earlier ones are lost.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps row i of the list in the latest popup window. */
    static void pick(int list, int i, int row) {
        ListView lv = (ListView) latestPopup().getContentView().findViewById(list);
        lv.getAdapter().getView(i, null, lv).findViewById(row).performClick();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void assertOpensLogin(Notification notification) {
        // getSavedIntent reads the wrapped intent without sending the PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Login.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void contactUsAnswersAQuestionAndOffersEmailForTheLastOfEitherLevel() {
        signIn("989400000001").findViewById(R.id.ll_menu_emailUs).performClick();
        ContactUsNew contact = follow(ContactUsNew.class);
        View root = contact.getWindow().getDecorView();
        contact.findViewById(R.id.ll_select1).performClick();
        // First-level entry 2 has sub-entries, so the second selector appears.
        pick(R.id.lv_commentCat, 2, R.id.ll_cat_main);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.ll_select2).getVisibility());
        contact.findViewById(R.id.ll_select2).performClick();
        // Second-level entry 1 has a canned answer, and the email button stays hidden.
        pick(R.id.lv_commentCat, 1, R.id.ll_cat_main);
        assertTrue(OrderTest.text(root, R.id.txt_javab).startsWith("سرعت دریافت عضو نسبت به تعداد سفارش"));
        assertEquals(View.GONE, contact.findViewById(R.id.btn_contactUs_email).getVisibility());

        contact.findViewById(R.id.ll_select2).performClick();
        // Second-level entry 4 is the last one, so the email button is offered instead.
        pick(R.id.lv_commentCat, 4, R.id.ll_cat_main);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.btn_contactUs_email).getVisibility());

        contact.findViewById(R.id.ll_select1).performClick();
        // First-level entry 6 has no sub-entries: the second selector hides and the email button
        // remains.
        pick(R.id.lv_commentCat, 6, R.id.ll_cat_main);
        assertEquals(View.GONE, contact.findViewById(R.id.ll_select2).getVisibility());
        contact.findViewById(R.id.btn_contactUs_email).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getDataString().startsWith("mailto:contact@support.example"));
    }

    @Test
    public void aboutUsShowsTheServersContactRowsAndOpensTheirLinks() {
        signIn("989400000002").findViewById(R.id.ll_menu_aboutUs).performClick();
        AboutUs about = follow(AboutUs.class);
        // The contact rows come from the server, so the test waits for loading before checking
        // them.
        await(() -> about.findViewById(R.id.ll_contactUs_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_contactUs_tg).getVisibility());
        assertEquals("اینستاگرام ما", OrderTest.text(about.getWindow().getDecorView(), R.id.txt_contactUs_ig1));
        about.findViewById(R.id.ll_contactUs_tg).performClick();
        // Tapping the row opens a view intent to the link the server supplied.
        assertEquals("https://t.me/ozv_support", nextStarted().getDataString());
        about.findViewById(R.id.ll_aboutus_lkbegir).performClick();
        assertEquals("http://apps.example/gta.php?app=likebegir&m=b", nextStarted().getDataString());
    }

    @Test
    public void helpLoadsTheServersHelpPageWithTheUsersHeaders() {
        signIn("989400000003").findViewById(R.id.ll_menu_help).performClick();
        HelpWebView help = follow(HelpWebView.class);
        WebView web = (WebView) help.findViewById(R.id.webview);
        assertEquals(Configs.serverBaseUrl + "help", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals(GlobalFunctions.getUserId(), headers.get("tgid"));
        // Only the suffix of TOKEN is checked.
        assertTrue(headers.get("TOKEN").endsWith("_35"));
        // Relaunching with the extra step set to "2" shows that the extra is forwarded as the
        // steps header.
        help = Robolectric.buildActivity(HelpWebView.class, new Intent(help, HelpWebView.class).putExtra("step", "2")).setup().get();
        assertEquals("2", shadowOf((WebView) help.findViewById(R.id.webview)).getLastAdditionalHttpHeaders().get("steps"));
    }

    @Test
    public void faqPopupListsEveryQuestionAndCloses() {
        GetCoins coins = signIn("989400000004");
        coins.findViewById(R.id.ll_menu_fANDq).performClick();
        PopupWindow popup = latestPopup();
        ListView lv = (ListView) popup.getContentView().findViewById(R.id.lv_fandq);
        String[] questions = coins.getResources().getStringArray(R.array.fandq_soal);
        // The adapter has one row per question plus a trailing row that holds the close button, at
        // index questions.length.
        assertEquals(questions.length + 1, lv.getAdapter().getCount());
        assertEquals(questions[0], OrderTest.text(lv.getAdapter().getView(0, null, lv), R.id.fandq_title));
        lv.getAdapter().getView(questions.length, null, lv).findViewById(R.id.fandq_btn_close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void settingsSwitchTurnsTheDailyReminderOff() {
        signIn("989400000005").findViewById(R.id.ll_menu_showSettings).performClick();
        Settings settings = follow(Settings.class);
        CheckBox daily = (CheckBox) settings.findViewById(R.id.cb_daily_noti);
        // The daily reminder is on by default.
        assertTrue(daily.isChecked());
        // The receiver is called directly with an empty intent. It posts id 2, which opens Login.
        new ReminderServiceOpenApp().onReceive(settings, new Intent());
        assertOpensLogin(shadowOf(notifications()).getNotification(2));

        // Cancelling first means a null id 2 afterwards proves the unchecked box stopped a new
        // post.
        notifications().cancelAll();
        daily.performClick();
        new ReminderServiceOpenApp().onReceive(settings, new Intent());
        assertNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void endOfTheHourlyLimitIsNotifiedAndOpensLogin() {
        // No sign-in is needed here. The stored page is cleared once the notification is posted.
        GlobalFunctions.updateSharedPreferencesString("opnePage", "buyCoin");
        new ReminderService().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("محدودیت  ساعتی به پایان رسید", shadowOf(n).getContentTitle().toString());
        assertOpensLogin(n);
        assertEquals("", GlobalFunctions.getStringPreference("opnePage"));
    }

    @Test
    public void tabsReplaceTheScreenAndTheFirstBackOnlyWarns() {
        GetCoins coins = signIn("989400000006");
        coins.findViewById(R.id.btn_show_getViewHolder).performClick();
        // The tab button finishes GetCoins instead of stacking on it. On GetView, that same button
        // is disabled.
        assertTrue(coins.isFinishing());
        GetView view = follow(GetView.class);
        assertFalse(view.findViewById(R.id.btn_show_getViewHolder).isEnabled());
        // The first back press only shows a toast, and the activity keeps running.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("لطفا برای خروج بازگشت را دوباره بزنید.", ShadowToast.getTextOfLatestToast());
        assertFalse(view.isFinishing());
    }

    @Test
    public void drawerOpensOtherAppsAndTheAniSiteAndShakesTheGift() {
        GetCoins coins = signIn("989400000007");
        assertEquals(View.VISIBLE, coins.findViewById(R.id.img_gift).getVisibility());
        coins.findViewById(R.id.btn_open_navi_menu).performClick();
        // Opening the drawer starts an animation on the gift image.
        assertNotNull(coins.findViewById(R.id.img_gift).getAnimation());
        coins.findViewById(R.id.ll_m_cb).performClick();
        assertEquals("http://apps.example/gta.php?app=commentbegir&m=b", nextStarted().getDataString());
        coins.findViewById(R.id.ll_menu_ani).performClick();
        // The ani entry asks for confirmation before starting its view intent.
        OrderTest.confirmPopup();
        assertEquals(Configs.serverBaseUrl + "?ani", nextStarted().getDataString());
    }

    @Test
    public void bootStartsActivityBuyWhoseEndArmsTheSixHourAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        new Statusrs().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ActivityBuy.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Built without an intent. The destroy step is what arms the alarm.
        Robolectric.buildService(ActivityBuy.class).create().destroy();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 21600000 ms is six hours. The alarm targets Statusrs, so the boot chain repeats.
        assertEquals(21600000L, alarm.interval);
        assertEquals(Statusrs.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
