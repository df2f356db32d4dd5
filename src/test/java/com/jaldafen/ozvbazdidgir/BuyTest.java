/*
 * Robolectric tests drive the coin-purchase screens against the test server that AppTest provides.
 * Each test opens a buy screen, waits for its loading view to go, taps a package row, and then
 * checks the popup, the stored coin count, the purchase history or the started gateway intent. The
 * helpers buyPackage and openBuyScreen are shared with other tests. runService feeds a boot
 * broadcast through to the background service and returns it once the service has stopped itself,
 * so a test can run it twice and compare. Each test signs in with a distinct phone number.
 */
package com.jaldafen.ozvbazdidgir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.telegram.messenger.R;

/**
 * Buying coins through the market stand-in or the payline gateway, the service's notifications, and
 * the top joiners.
 */
public class BuyTest extends AppTest {

    /**
     * The row is built straight from the adapter rather than taken from the laid-out list, so the
     * position need not be on screen. Positions are zero-based: 1 is the second package.
     */
    static void buyPackage(Activity screen, int position) {
        ListView lv = (ListView) screen.findViewById(R.id.lv_coins);
        lv.getAdapter().getView(position, null, lv).findViewById(R.id.btn_buy_coins).performClick();
    }

    /**
     * Blocks until the loading layout is GONE, which means the package list has arrived.
     * buyPackage is only meaningful after this returns.
     */
    static <T extends MyActivity> T openBuyScreen(Class<T> cls) {
        T screen = Robolectric.buildActivity(cls).setup().get();
        await(() -> screen.findViewById(R.id.ll_buyCoins_loading).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void marketPurchaseEndsUnpaidAndShowsAFailedRowInThePurchaseHistory() {
        GetCoins coins = signIn("989380000001");
        coins.findViewById(R.id.ll_menu_buyCoin).performClick();
        buyCoinBazar buy = follow(buyCoinBazar.class);
        await(() -> buy.findViewById(R.id.ll_buyCoins_loading).getVisibility() == View.GONE);
        // The VIP section is only checked on this screen.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.ll_vip).getVisibility());
        // Package 2 shows up below as a 600-coin row. The balance stays at the 50 a new account
        // starts with, because nothing was paid.
        buyPackage(buy, 2);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(OrderTest.popupMessage().startsWith("درخواست شما موفقیت آمیز نبود."));
        assertEquals(50, GlobalFunctions.getNumberOfCoins(buy));

        buy.findViewById(R.id.ll_go_history).performClick();
        LogBuyCoin history = follow(LogBuyCoin.class);
        await(() -> history.ll_loading.getVisibility() == View.GONE);
        ListView lv = (ListView) history.findViewById(R.id.lv_log_buy_coin);
        View row = lv.getAdapter().getView(0, null, lv);
        TextView status = (TextView) row.findViewById(R.id.txt_log_buy_status);
        assertEquals("ناموفق", status.getText().toString());
        // This is the same red (219,45,73) that LogsTest expects for refused and stopped orders.
        assertEquals(Color.argb(255, 219, 45, 73), status.getCurrentTextColor());
        assertEquals("600", ((TextView) row.findViewById(R.id.txt_log_buy_value)).getText().toString());
    }

    @Test
    public void myketPurchaseReachesTheServerAndEndsInTheFailurePopup() {
        signIn("989380000002");
        // The Myket screen is built directly rather than reached through the drawer.
        buyCoinMyket buy = openBuyScreen(buyCoinMyket.class);
        buyPackage(buy, 1);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(OrderTest.popupMessage().startsWith("درخواست شما موفقیت آمیز نبود."));
    }

    @Test
    public void paylinePackageOpensTheGatewayWhoseReturnLinkShowsTheFailureAndSetsTheCounter() throws Exception {
        // Swaps the shared server for one started with true before sign-in, so everything this
        // test posts goes to the new instance.
        server.destroy();
        server = startServer(true);
        signIn("989380000003");
        buyCoinBazar buy = openBuyScreen(buyCoinBazar.class);
        buyPackage(buy, 1);
        // Package 1 shows no popup. Instead it starts an activity whose data is the gateway URL,
        // carrying gateway and pid as query parameters.
        Uri gateway = nextStarted().getData();
        assertEquals("payline", gateway.getQueryParameter("gateway"));
        assertEquals("coins_100", gateway.getQueryParameter("pid"));

        // Fetches the gateway page over HTTP and takes its first href as the link the gateway
        // sends the user back through.
        String page = new String(new URL(gateway.toString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        Intent returnLink = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1)));
        // Resolving the link through the package manager shows that the manifest routes it to
        // buyCoinBazar.
        assertEquals(buyCoinBazar.class.getName(), buy.getPackageManager().resolveActivity(returnLink, 0).activityInfo.name);
        // The local count is set to 7 first. Reading 50 afterwards then shows that the return
        // handling replaced it with the server's value instead of keeping the local one.
        GlobalFunctions.updateCoinsCount(buy, 7);
        buyCoinBazar back = Robolectric.buildActivity(buyCoinBazar.class, returnLink).setup().get();
        assertEquals("50", OrderTest.text(back.getWindow().getDecorView(), R.id.buy_coin_Num));
        assertEquals(50, GlobalFunctions.getNumberOfCoins(back));
        assertTrue(OrderTest.popupMessage().startsWith("پرداخت موفقیت آمیز نبود."));
    }

    /** A boot broadcast as the system sends it; runs the service Statusrs starts to its end. */
    static ActivityBuy runService() {
        // Clearing earlier started services makes getNextStartedService return the one this
        // broadcast starts, not one left over from sign-in.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to its receiver before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1. The service works asynchronously, so
        // the await below waits for it to call stopSelf.
        ActivityBuy service = Robolectric.buildService(ActivityBuy.class, started).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void anUnpaidPurchaseComesBackOnceAsANotificationThatOpensTheBuyPage() throws Exception {
        signIn("989380000005");
        buyCoinBazar buy = openBuyScreen(buyCoinBazar.class);
        buyPackage(buy, 2);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The first run finds the unpaid purchase and posts exactly one notification.
        runService();
        NotificationManager manager = (NotificationManager) buy.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("خرید ناموفق", shadowOf(shown).getContentTitle().toString());
        // The content intent leads through Login, which forwards on to buyCoinBazar.
        shown.contentIntent.send();
        follow(Login.class);
        follow(buyCoinBazar.class);

        // A second run after clearing the notifications finds an empty db and posts nothing, so
        // the purchase is reported only once.
        manager.cancelAll();
        assertTrue(runService().db.isEmpty());
        assertEquals(0, shadowOf(manager).size());
    }

    /** Robolectric's own TabHost shadow adds no tab views, which TopUsers styles: run the real one. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void topUsersListsTheDaysJoinersInRankOrderWithTheUsersOwnRank() throws Exception {
        // These orders create channels 1001, 1002 and 1004, which the joins below refer to.
        GetCoinsTest.otherUserOrders("9101", "1001", "akhbar_rooz", "اخبار روز");
        GetCoinsTest.otherUserOrders("9102", "1002", "ashpazi_khane", "آشپزی خانگی");
        GetCoinsTest.otherUserOrders("9103", "1004", "varzesh_news", "ورزش");
        signIn("989380000004");
        String me = GlobalFunctions.getUserId();
        // Two extra users are registered straight through login.php, with no screen involved.
        post("users/login.php", "tg_id", "9201", "phone", "989120009201", "username", "x");
        post("users/login.php", "tg_id", "9202", "phone", "989120009202", "username", "y");
        // Each triple is tg_id, then id, then ch_id. 9201 joins three channels, the signed-in user
        // two, and 9202 one, so the expected order is 9201, me, 9202, and my rank and count are
        // both 2.
        String[][] joins = {{"9201", "1", "1001"}, {"9201", "2", "1002"}, {"9201", "3", "1004"},
                {me, "1", "1001"}, {me, "2", "1002"}, {"9202", "1", "1001"}};
        for (String[] j : joins)
            post("users/join.php", "tg_id", j[0], "id", j[1], "ch_id", j[2]);

        TopUsers top = Robolectric.buildActivity(TopUsers.class).setup().get();
        await(() -> top.findViewById(R.id.pb_topUser_main).getVisibility() == View.GONE);
        View root = top.getWindow().getDecorView();
        assertEquals("2", OrderTest.text(root, R.id.top_user_userRank));
        assertEquals("2", OrderTest.text(root, R.id.top_user_Num));
        ListView lv = (ListView) top.findViewById(R.id.lv_topUser);
        assertEquals(3, lv.getAdapter().getCount());
        String[] phones = {"989120009201", "989380000004", "989120009202"};
        for (int i = 0; i < 3; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(phones[i], ((TextView) row.findViewById(R.id.txt_topUser_phone)).getText().toString());
            assertEquals(Integer.toString(i + 1), ((TextView) row.findViewById(R.id.txt_topUser_rank)).getText().toString());
        }
        // The first-place coin label comes from the page itself, not from the joins.
        assertEquals("۵۰۰ سکه", OrderTest.text(root, R.id.txt_coin_topliker1));
    }
}
