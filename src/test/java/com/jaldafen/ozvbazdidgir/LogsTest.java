/*
 * Tests of the order, purchase and unfollow log screens. Some feed real server data, posted
 * through order_member.php, join and left.php. Others hand a reply built by reply straight to the
 * screen's callback, which covers every status colour and popup without the server. row reads a
 * TextView's text from a list row.
 */
package com.jaldafen.ozvbazdidgir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.R;

/** The order, purchase and left-channel logs. */
public class LogsTest extends AppTest {

    /**
     * Arguments alternate key then value. For example, reply("data", "[...]") puts one entry into
     * outPutData, which the log callbacks read.
     */
    static PostRequest reply(String... keyValues) {
        PostRequest req = new PostRequest("", null);
        for (int i = 0; i < keyValues.length; i += 2)
            req.outPutData.put(keyValues[i], keyValues[i + 1]);
        return req;
    }

    static String row(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void orderLogShowsTheServersOrderAndItsStatusPopup() throws Exception {
        GetCoins coins = signIn("989390000001");
        // The order is posted for the signed-in user, so it appears in their own order log.
        post("users/order_member.php", "tg_id", GlobalFunctions.getUserId(), "ch_id", "1003", "value", "10", "ch_username", "ketab_khoob");
        coins.findViewById(R.id.ll_menu_logGetOzv).performClick();
        LogGetMember log = follow(LogGetMember.class);
        await(() -> log.ll_loading.getVisibility() == View.GONE);
        ListView lv = (ListView) log.findViewById(R.id.lv_log_getLike);
        View r = lv.getAdapter().getView(0, null, lv);
        assertEquals("ketab_khoob", row(r, R.id.txt_ch_name));
        assertEquals("10", row(r, R.id.txt_log_get_like_req));
        assertEquals("0", row(r, R.id.txt_log_get_got));
        // Requested 10, got 0, so 10 remain.
        assertEquals("10", row(r, R.id.txt_log_get_baghimande));
        r.findViewById(R.id.row_main).performClick();
        assertTrue(OrderTest.popupMessage().startsWith("کانال شما در حال دریافت عضو"));
    }

    @Test
    public void orderLogColoursEachStatusAndShowsPostIdAndCountForViewOrders() {
        signIn("989390000002");
        LogGetMember log = org.robolectric.Robolectric.buildActivity(LogGetMember.class).setup().get();
        await(() -> log.ll_loading.getVisibility() == View.GONE);
        // Each entry holds a status string, the expected RGB used for both the status text and the
        // header background, and the start of its popup. The last entry's empty prefix always
        // matches startsWith, so for it only the colour is checked.
        String[][] statuses = {
                {"\u062f\u0631\u062d\u0627\u0644 \u062f\u0631\u064a\u0627\u0641\u062a", "75,131,201", "کانال شما در حال دریافت عضو"},
                {"رد شده", "219,45,73", "کانال شما به دلیل محتوای غیر اخلاقی"},
                {"بسته شده", "100,202,77", "کانال شما تمام عضوهای درخواستی"},
                {"متوقف شده", "219,45,73", "کانال شما یا حذف شده"},
                {"در صف", "238,108,21", "کانال شما هنگام دریافت سفارش"},
                {"متوقف شده (سکه منفی)", "238,108,21", "بدلیل منفی بودن سکه\u200cهای شما دریافت عضو"},
                {"حذف شده", "219,45,73", "کانال شما یا حذف شده"},
                {"نامشخص", "75,75,75", ""}};
        // Builds a JSON array of eight member-type rows, one per status, plus one view-type row
        // with pid 48 and post_count 5.
        StringBuilder data = new StringBuilder("[");
        for (String[] s : statuses)
            data.append("{\"date\":\"1403/01/01\",\"b\":2,\"req\":10,\"got\":8,\"stat\":\"").append(s[0]).append("\",\"ch_user\":\"c\",\"type\":\"member\"},");
        data.append("{\"date\":\"1403/01/01\",\"b\":0,\"req\":100,\"got\":100,\"stat\":\"بسته شده\",\"ch_user\":\"c\",\"type\":\"view\",\"pid\":\"48\",\"post_count\":\"5\"}]");
        // Called directly with the hand-built reply, bypassing the server data loaded above.
        log.getLogLike(reply("data", data.toString()));

        ListView lv = (ListView) log.findViewById(R.id.lv_log_getLike);
        for (int i = 0; i < statuses.length; i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            String[] rgb = statuses[i][1].split(",");
            int colour = Color.argb(255, Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
            assertEquals(colour, ((TextView) r.findViewById(R.id.txt_log_get_stat)).getCurrentTextColor());
            assertEquals(colour, ((ColorDrawable) r.findViewById(R.id.ll_logGetLikeHeader).getBackground()).getColor());
            r.findViewById(R.id.row_main).performClick();
            assertTrue(statuses[i][0], OrderTest.popupMessage().startsWith(statuses[i][2]));
        }
        View view = lv.getAdapter().getView(statuses.length, null, lv);
        // For view orders, the left field shows pid and the got field shows post_count.
        assertEquals("48", row(view, R.id.txt_log_get_left));
        assertEquals("5", row(view, R.id.txt_log_get_got));
        assertEquals("تعداد سفارش بازدید :", row(view, R.id.txt_log_get_like_row1));
    }

    @Test
    public void purchaseLogColoursSuccessOpensMessageLinksAndShowsTheEmptyView() {
        signIn("989390000003");
        LogBuyCoin log = org.robolectric.Robolectric.buildActivity(LogBuyCoin.class).setup().get();
        await(() -> log.ll_loading.getVisibility() == View.GONE);
        // A new user has no purchases, so the empty view shows.
        assertEquals(View.VISIBLE, log.findViewById(R.id.ll_noData).getVisibility());

        log.getLogBuyCoin(reply("data", "[{\"date\":\"d\",\"coin\":\"100\",\"status\":\"موفق\",\"msg\":\"پیام\","
                + "\"msg_link\":\"https://site.example/x\",\"msg_btn\":\"مشاهده\"}]"));
        // One row hides the empty view again.
        assertEquals(View.GONE, log.findViewById(R.id.ll_noData).getVisibility());
        ListView lv = (ListView) log.findViewById(R.id.lv_log_buy_coin);
        View r = lv.getAdapter().getView(0, null, lv);
        // A success status is drawn in green (100,202,77).
        assertEquals(Color.argb(255, 100, 202, 77), ((TextView) r.findViewById(R.id.txt_log_buy_status)).getCurrentTextColor());
        // The adapter adds a trailing description row after the data, at position 1 here.
        assertEquals("این گزارش شامل آخرین خرید\u200cهای شما است.", row(lv.getAdapter().getView(1, null, lv), R.id.txt_log_buy_desc));

        r.findViewById(R.id.row_main).performClick();
        // The dialog's positive button takes its label from msg_btn.
        Button open = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("مشاهده", open.getText().toString());
        open.performClick();
        // The button's action is posted to the main looper, so idling runs it before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://site.example/x", nextStarted().getDataString());
    }

    /**
     * Opens the log from the given GetCoins each time, so it can be called again after the stored
     * user id changes. Returns the decor view for text lookups.
     */
    static View openUnfollowLog(GetCoins coins) {
        coins.findViewById(R.id.ll_menu_logUnFollow).performClick();
        LogUnFollow log = follow(LogUnFollow.class);
        await(() -> log.ll_loading.getVisibility() == View.GONE);
        return log.getWindow().getDecorView();
    }

    @Test
    public void aReportedLeaveCostsTheMemberTwoAndGivesTheOwnerOneInTheirUnfollowLogs() throws Exception {
        GetCoinsTest.otherUserOrders("9301", "1001", "akhbar_rooz", "اخبار روز");
        GetCoins coins = signIn("989390000004");
        String me = GlobalFunctions.getUserId();
        GetCoinsTest.join(coins);
        // The member reports leaving channel 1001, and the server answers with result "1".
        assertEquals("1", post("users/left.php", "tg_id", me, "ch_id", "1001").getString("result"));

        View root = openUnfollowLog(coins);
        assertEquals("1", OrderTest.text(root, R.id.txt_logUnfollow_leftkarde));
        // The member left once and lost 2 coins, and nobody left their channels. 50 + 1 − 2 gives
        // the 49 the server returns.
        assertEquals("2", OrderTest.text(root, R.id.txt_logUnfollow_coinm));
        assertEquals("0", OrderTest.text(root, R.id.txt_logUnfollow_leftshode));
        ListView lv = (ListView) root.findViewById(R.id.lv_log_unfollow);
        // The member's list holds only the no-records row.
        assertEquals("رکوردی پیدا نشد لطفا بعدا سر بزنید", row(lv.getAdapter().getView(0, null, lv), R.id.txt_logUnFollow_desc));
        assertEquals("49", post("users/login.php", "tg_id", me).getString("cc"));

        // Changing the stored user id alone makes later requests act as the owner, with no new
        // sign-in.
        GlobalFunctions.updateSharedPreferencesString("user_id", "9301");
        root = openUnfollowLog(coins);
        assertEquals("1", OrderTest.text(root, R.id.txt_logUnfollow_leftshode));
        assertEquals("1", OrderTest.text(root, R.id.txt_logUnfollow_coinp));
        assertEquals("0", OrderTest.text(root, R.id.txt_logUnfollow_coinm));
        lv = (ListView) root.findViewById(R.id.lv_log_unfollow);
        View r = lv.getAdapter().getView(0, null, lv);
        assertEquals("1 سکه به شما اضافه شد", row(r, R.id.txt_logUnfollow_row1));
        // The row text and the server's cc both read 26 for the owner.
        assertEquals("تعداد سکه\u200cهای شما به 26 تغییر یافت", row(r, R.id.txt_logUnfollow_row2));
        assertEquals("26", post("users/login.php", "tg_id", "9301").getString("cc"));
    }
}
