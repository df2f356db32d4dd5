/*
 * Tests of the join flow on GetCoins against the server. otherUserOrders registers a second
 * account and orders 10 members for a channel, which then shows up in the signed-in user's channel
 * list. join taps the join button and waits for the request to finish. Between them, the tests
 * check the coin earned, the owner's order progress, skipping to the empty view, and the hourly
 * cap with its reminder alarm.
 */
package com.jaldafen.ozvbazdidgir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.telegram.messenger.R;

public class GetCoinsTest extends AppTest {

    /** Another user, on another device, orders 10 members for a channel of the directory. */
    static void otherUserOrders(String tgId, String chId, String username, String title) throws Exception {
        // The phone is "98912" followed by tgId, and the username is "owner" followed by tgId, so
        // each tgId gets its own account.
        post("users/login.php", "tg_id", tgId, "phone", "98912" + tgId, "username", "owner" + tgId);
        post("users/order_member.php", "tg_id", tgId, "ch_id", chId, "value", "10", "ch_username", username,
                "ch_title", title, "pl", "https://t.me/joinchat/" + chId);
    }

    /**
     * Blocks until the loading layout is GONE. Calls must wait until a channel is showing.
     */
    static void join(GetCoins coins) {
        coins.findViewById(R.id.btn_join).performClick();
        await(() -> coins.ll_loading.getVisibility() == View.GONE);
    }

    @Test
    public void joinEarnsACoinAndFillsTheOtherUsersOrder() throws Exception {
        otherUserOrders("9001", "1001", "akhbar_rooz", "اخبار روز");
        GetCoins coins = signIn("989370000001");
        assertEquals("اخبار روز", OrderTest.text(coins.getWindow().getDecorView(), R.id.txt_ch_title));
        // One join takes the balance from 50 to 51 and credits the owner's first order with got =
        // 1.
        join(coins);
        assertEquals("51", OrderTest.text(coins.getWindow().getDecorView(), R.id.lbl_coin_count));
        assertEquals(1, post("users/log_order.php", "tg_id", "9001").getJSONArray("data").getJSONObject(0).getInt("got"));
        // The only channel is used up, so the no-channel view shows.
        assertEquals(View.VISIBLE, coins.findViewById(R.id.ll_noChannel).getVisibility());
    }

    @Test
    public void skippingPastTheLastChannelShowsTheNoChannelView() throws Exception {
        otherUserOrders("9002", "1002", "ashpazi_khane", "آشپزی خانگی");
        GetCoins coins = signIn("989370000002");
        assertEquals(View.VISIBLE, coins.findViewById(R.id.ll_channel).getVisibility());
        // Skipping the last channel leaves nothing to show.
        coins.findViewById(R.id.btn_skip).performClick();
        assertEquals(View.GONE, coins.findViewById(R.id.ll_channel).getVisibility());
        assertEquals(View.VISIBLE, coins.findViewById(R.id.ll_noChannel).getVisibility());
    }

    @Test
    public void aJoinPastTheHourlyCapStoresTheDeadlineArmsTheReminderAndRefusesJoins() throws Exception {
        otherUserOrders("9003", "1002", "ashpazi_khane", "آشپزی خانگی");
        otherUserOrders("9004", "1004", "varzesh_news", "ورزش");
        otherUserOrders("9005", "1005", "tech_rooz", "فناوری روز");
        GetCoins coins = signIn("989370000003");
        join(coins);
        join(coins);
        join(coins);
        // Three joins give only 52 (50 + 2): the third hits the cap and earns nothing.
        assertEquals(52, GlobalFunctions.getNumberOfCoins(coins));
        long left = GlobalFunctions.getTimeTimer(coins);
        // The stored deadline lies within the coming hour, between 3500 s and 3600 s away, which
        // allows for test run time.
        assertTrue(left > 3500 * 1000L && left <= 3600 * 1000L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) coins.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(ReminderService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(OrderTest.popupMessage().contains("60 دقیقه"));

        // A fourth join is refused as well. The coin count is unchanged and the third channel,
        // 1005, stays current, so the refused join did not advance the list.
        join(coins);
        assertEquals(52, GlobalFunctions.getNumberOfCoins(coins));
        assertEquals("فناوری روز", OrderTest.text(coins.getWindow().getDecorView(), R.id.txt_ch_title));
    }
}
