/*
 * Drives the member-order and view-order screens end to end through helpers inherited from
 * AppTest. Each test signs in a phone number, opens a screen, looks a channel up through
 * ConnectionsManager, taps a package row and the confirm popup, then waits for the progress view
 * to hide. It then checks the coin balance, the latest dialog and the server's order history. The
 * static helpers here find views by id, read the latest dialog or popup window, and serialize a
 * chat into the form the order screens' "ch" extra expects. The tests depend on the Telegram
 * directory and server data, such as the channel ketab_khoob with id 1003.
 */
package com.jaldafen.ozvbazdidgir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.adapter.LogGetOzvHistoryAdapter;
import com.jaldafen.ozvbazdidgir.adapter_data.ShowOrderData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.R;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

/** Member and view orders: the lookups through Telegram, the order history and the orders. */
public class OrderTest extends AppTest {

    /**
     * Casts the found view to TextView, so a wrong id gives a ClassCastException and a missing one
     * a NullPointerException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the most recently shown AlertDialog as Robolectric's shadow records it. If a step
     * shows no new dialog, this reads the earlier one. If none was ever shown, the dialog is null
     * and this throws.
     */
    static String popupMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the confirm button of the latest yes/no popup. */
    static void confirmPopup() {
        // The yes/no popup is a PopupWindow, not an AlertDialog, so it is reached through the
        // application shadow's latest popup window rather than ShadowAlertDialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_btnP).performClick();
    }

    /**
     * Returns only once the member screen's loading view is hidden, so callers act on a fully
     * loaded screen.
     */
    static GetOzv openGetOzv(GetCoins coins) {
        coins.findViewById(R.id.btn_show_getFollowerHolder).performClick();
        GetOzv ozv = follow(GetOzv.class);
        await(() -> ozv.ll_loading.getVisibility() == View.GONE);
        return ozv;
    }

    /**
     * Idling the main looper delivers the answers that ConnectionsManager posts to the UI thread
     * before the caller makes its checks.
     */
    static void lookUp(MyActivity screen, String channel) {
        ((EditText) screen.findViewById(R.id.et_chName)).setText(channel);
        screen.findViewById(R.id.btn_getOzv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The channel as the order screens' "ch" extra carries it: Base64 of its TL serialization. */
    static String serialized(TLRPC.Chat chat) {
        SerializedData data = new SerializedData();
        chat.serializeToStream(data);
        // Base64.DEFAULT wraps its output into lines and ends it with a newline.
        return Base64.encodeToString(data.toByteArray(), Base64.DEFAULT);
    }

    /** Taps the order button of package row i. */
    static void orderPackage(MyActivity screen, int i) {
        // getView with a null convertView builds a fresh row bound to the adapter, so the click
        // reaches the screen's order handler although the row is never attached to the list.
        ListView lv = (ListView) screen.findViewById(R.id.listView2);
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.btn_sefaresh_fl).performClick();
    }

    @Test
    public void memberOrderDeductsCoinsAndAShortBalanceFails() {
        GetOzv ozv = openGetOzv(signIn("989360000001"));
        lookUp(ozv, "@ketab_khoob");
        GetOzvChannel channel = follow(GetOzvChannel.class);
        assertEquals("کتاب خوب", text(channel.getWindow().getDecorView(), R.id.txt_title_ch));
        assertEquals("@ketab_khoob", text(channel.getWindow().getDecorView(), R.id.txt_username_ch));
        // The screen receives the channel's current count as a string extra, not an int.
        assertEquals("430", channel.getIntent().getStringExtra("curent"));

        orderPackage(channel, 0);
        confirmPopup();
        // The order is answered asynchronously, and the wait view hiding marks that the answer has
        // been handled.
        await(() -> channel.findViewById(R.id.ll_pb_wait_getFollow).getVisibility() == View.GONE);
        // Both the stored count and the coin label must show the server's new balance.
        assertEquals(25, GlobalFunctions.getNumberOfCoins(channel));
        assertEquals("25", text(channel.getWindow().getDecorView(), R.id.lbl_coin_count));
        assertTrue(popupMessage().contains("۲۴ ساعت"));

        // the balance shown is stale: the server refuses the order and keeps its balance
        GlobalFunctions.updateCoinsCount(channel, 1000);
        orderPackage(channel, 1);
        confirmPopup();
        await(() -> channel.findViewById(R.id.ll_pb_wait_getFollow).getVisibility() == View.GONE);
        assertEquals("سکه‌های شما برای این سفارش کافی نیست.", popupMessage());
        // A refused order leaves the locally stored balance at the 1000 set above.
        assertEquals(1000, GlobalFunctions.getNumberOfCoins(channel));
    }

    @Test
    public void aChannelPassedOnlyAsASerializedChatIsOrderedUnderItsOwnIdAndName() throws Exception {
        GetOzv ozv = openGetOzv(signIn("989360000005"));
        TLRPC.Chat chat = new TLRPC.Chat();
        chat.id = 1003;
        chat.title = "کتاب خوب";
        chat.username = "ketab_khoob";
        // The screen is built directly with only the "ch" extra, skipping the lookup, so the id
        // and username it orders under can only come from the decoded chat.
        GetOzvChannel channel = Robolectric.buildActivity(GetOzvChannel.class,
                new Intent(ozv, GetOzvChannel.class).putExtra("ch", serialized(chat))).setup().get();
        orderPackage(channel, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(text(popup, R.id.popup_txt_content).contains("کانال ketab_khoob هستید"));
        confirmPopup();
        await(() -> channel.findViewById(R.id.ll_pb_wait_getFollow).getVisibility() == View.GONE);
        assertEquals(25, GlobalFunctions.getNumberOfCoins(channel));
        // The server's member history for this user must list the order under the chat's own
        // username and id 1003.
        JSONObject history = post("users/history.php", "tg_id", GlobalFunctions.getUserId(), "type", "ozv");
        assertEquals("[{\"ch_user\":\"ketab_khoob\",\"ch_id\":\"1003\"}]", history.getJSONArray("ch").toString());
    }

    @Test
    public void lookupsOfAPersonAndOfAMalformedNameShowTheirPopups() {
        GetOzv ozv = openGetOzv(signIn("989360000002"));
        lookUp(ozv, "ali_rezaei");
        // ali_rezaei resolves to a user rather than a channel, so the person popup appears.
        assertTrue(popupMessage().startsWith("شما نام کاربری وارد کرده‌اید."));
        // "1abc" starts with a digit, so the resolve request fails the username pattern with
        // USERNAME_INVALID before any directory lookup.
        lookUp(ozv, "1abc");
        assertTrue(popupMessage().startsWith("آدرس کانال معتبر نیست. لطفا آدرس کانال را دوباره وارد کنید.\nبرای سفارش عضو"));
        // Neither failed lookup opens another screen.
        assertEquals(null, nextStarted());
    }

    @Test
    public void historyRowReopensItsChannelAndAVanishedOneIsReported() throws Exception {
        GetCoins coins = signIn("989360000003");
        String me = GlobalFunctions.getUserId();
        // Both orders are placed straight on the server, so the history list shows two rows before
        // any lookup. The second, gone_channel with id 9999, is the one the screen is expected to
        // report as vanished.
        post("users/order_member.php", "tg_id", me, "ch_id", "1003", "value", "10", "ch_username", "ketab_khoob");
        post("users/order_member.php", "tg_id", me, "ch_id", "9999", "value", "10", "ch_username", "gone_channel");
        GetOzv ozv = openGetOzv(coins);
        ListView history = (ListView) ozv.findViewById(R.id.lv_getOzv_history);
        assertEquals(2, history.getAdapter().getCount());

        // Idling the looper delivers the lookup answer, after which row 0 opens its channel screen
        // with ch_id 1003.
        history.getAdapter().getView(0, null, history).findViewById(R.id.ll_getOzvHistory_sabt).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1003", follow(GetOzvChannel.class).getIntent().getStringExtra("ch_id"));

        // For row 1 the screen names the missing channel, drops its row and removes it from the
        // server's history, which leaves only ketab_khoob.
        history.getAdapter().getView(1, null, history).findViewById(R.id.ll_getOzvHistory_sabt).performClick();
        await(() -> ozv.ll_loading.getVisibility() == View.GONE);
        assertTrue(popupMessage().contains("@gone_channel"));
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(0, new LogGetOzvHistoryAdapter(ozv, new ArrayList<>(), ozv, null).getCount());
        JSONObject left = post("users/history.php", "tg_id", me, "type", "ozv");
        assertEquals("[{\"ch_user\":\"ketab_khoob\",\"ch_id\":\"1003\"}]", left.getJSONArray("ch").toString());
    }

    @Test
    public void viewOrderCarriesThePickedPostAndPricesItByPostCount() {
        GetCoins coins = signIn("989360000004");
        coins.findViewById(R.id.btn_show_getViewHolder).performClick();
        // The activity is built from the intent the coins screen started, through a controller
        // that is kept for the pause and resume below.
        ActivityController<GetView> controller = Robolectric.buildActivity(GetView.class, nextStarted()).setup();
        GetView view = controller.get();
        await(() -> view.ll_loading.getVisibility() == View.GONE);
        lookUp(view, "akhbar_rooz");
        // Confirming sends the user to the channel's t.me link.
        confirmPopup();

        Intent link = nextStarted();
        assertEquals("https://t.me/akhbar_rooz", link.getDataString());
        // The link must resolve to LaunchActivity in this package, which lists the channel's
        // posts.
        assertEquals(LaunchActivity.class.getName(), view.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // GetView is paused while the post list is in front and is resumed after the pick, before
        // the channel screen is followed.
        controller.pause();
        LaunchActivity telegram = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
        ListView posts = (ListView) ((ViewGroup) telegram.findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 picks the second post, and picking it finishes the Telegram screen.
        posts.performItemClick(null, 1, 0);
        assertTrue(telegram.isFinishing());
        controller.resume();

        GetViewChannel channel = follow(GetViewChannel.class);
        View root = channel.getWindow().getDecorView();
        // Post 47, its text and its 1310 views must reach the view-order screen.
        assertEquals("47", text(root, R.id.txt_id));
        assertEquals("پیش‌بینی هوای فردا", text(root, R.id.txt_msg));
        assertEquals("1310", text(root, R.id.txt_vew_post));

        orderPackage(channel, 0);
        confirmPopup();
        await(() -> channel.findViewById(R.id.ll_pb_wait_getFollow).getVisibility() == View.GONE);
        assertEquals(0, GlobalFunctions.getNumberOfCoins(channel));
        assertTrue(popupMessage().contains("۲۴ ساعت"));
    }

    @Test
    public void lookupErrorsNameTheFloodWaitSecondsWhenGiven() throws Exception {
        // validateChannel is private, so it is invoked by reflection on both lookup screens. Each
        // error text can then be checked without ConnectionsManager having to produce that error.
        GlobalFunctions.updateSharedPreferencesString("user_id", "1");
        for (Class<? extends MyActivity> screen : List.of(GetOzv.class, GetView.class)) {
            MyActivity activity = Robolectric.buildActivity(screen).setup().get();
            Method validate = screen.getDeclaredMethod("validateChannel", String.class, String.class, TLRPC.Chat.class, String.class);
            validate.setAccessible(true);
            // FLOOD_WAIT_30 carries its seconds, so 30 appears in the text. A bare FLOOD_WAIT has
            // no number, and any other error gets the plain invalid-address message.
            validate.invoke(activity, "c", "FLOOD_WAIT_30", null, "");
            assertTrue(popupMessage().contains("حدود 30 ثانیه"));
            validate.invoke(activity, "c", "FLOOD_WAIT", null, "");
            assertTrue(popupMessage().contains("حدود چند ثانیه"));
            validate.invoke(activity, "c", "CHANNEL_PRIVATE", null, "");
            assertEquals("آدرس کانال معتبر نیست. لطفا آدرس کانال را دوباره وارد کنید.", popupMessage());
        }
    }

    @Test
    public void viewPricesFollowTheChosenPostCountsMultiplier() {
        GlobalFunctions.updateSharedPreferencesString("user_id", "1");
        GlobalVar gv = GlobalVar.getInstanse();
        // Two view packages, of size 100 and 7, are set up, but only the 100 package has a
        // per-post price, 100 coins, in the coin map.
        gv.order_view_data = new ArrayList<>(List.of(new ShowOrderData("100", "100"), new ShowOrderData("7", "7")));
        gv.req_coin_map_view = new HashMap<>(Map.of("100", "100"));
        GlobalFunctions.updateCoinsCount(RuntimeEnvironment.getApplication(), 1000);
        TLRPC.Chat chat = new TLRPC.Chat();
        chat.id = 1003;
        chat.title = "کتاب خوب";
        chat.username = "ketab_khoob";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetViewChannel.class).putExtra("ch", serialized(chat));
        // no post count chosen yet: the earlier screen's prices offer no order
        orderPackage(Robolectric.buildActivity(GetViewChannel.class, new Intent(intent)
                .putExtra("jsCountView", "[{\"count\":\"5\",\"price\":\"2.5\",\"d\":\"0\"}]")).setup().get(), 0);
        // No popup window at all means the tap did nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Row 0, one post at price 1, is marked d=1 and so is chosen at start. Row 1 offers 5
        // posts at 2.5.
        intent.putExtra("jsCountView", "[{\"count\":\"1\",\"price\":\"1\",\"d\":\"1\"},{\"count\":\"5\",\"price\":\"2.5\",\"d\":\"0\"}]");
        GetViewChannel channel = Robolectric.buildActivity(GetViewChannel.class, intent).setup().get();
        assertEquals("@ketab_khoob", text(channel.getWindow().getDecorView(), R.id.txt_user_ch));
        // With the 1-post default at price 1, the 100 package keeps its 100-coin price.
        assertEquals("100", gv.req_coin_map_view.get("100"));

        ListView counts = (ListView) channel.findViewById(R.id.lv_selectCountPost);
        counts.getAdapter().getView(1, null, counts).findViewById(R.id.ll_selectpostcount).performClick();
        // Choosing 5 posts at 2.5 reprices every package from its size: 100 × 2.5 gives 250, and 7
        // × 2.5 = 17.5 gives 17. The 7 package had no entry before, so the new price is computed
        // from the package size, not from the old map value.
        assertEquals("250", gv.req_coin_map_view.get("100"));
        assertEquals("17", gv.req_coin_map_view.get("7"));
        // Five posts means the picked post and 4 older ones.
        assertEquals("و 4 پست قبل", text(channel.getWindow().getDecorView(), R.id.txt_olderpost));
        ListView prices = (ListView) channel.findViewById(R.id.listView2);
        // The price button of package row 0 shows the repriced 250.
        assertEquals("250", text(prices.getAdapter().getView(0, null, prices), R.id.txt_btn_sefaresh_fl));
        orderPackage(channel, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(text(popup, R.id.popup_txt_content).contains("کانال ketab_khoob هستید"));

        // Going back to the single-post row shows a notice and hides the older-posts line.
        counts.getAdapter().getView(0, null, counts).findViewById(R.id.ll_selectpostcount).performClick();
        assertTrue(popupMessage().startsWith("در این حالت فقط پست انتخابی بازدید دریافت خواهد کرد"));
        assertEquals(View.GONE, channel.findViewById(R.id.txt_olderpost).getVisibility());
    }
}
