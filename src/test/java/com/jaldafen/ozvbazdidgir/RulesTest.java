package com.jaldafen.ozvbazdidgir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import com.jaldafen.ozvbazdidgir.adapter.SoalListAdapter;
import com.jaldafen.ozvbazdidgir.adapter_data.ShowOrderData;
import com.jaldafen.ozvbazdidgir.util.AbortableCountDownLatch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.R;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;

/** The rules the jobs rest on, without the server. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void coinPackageSwapsCountsOnlyWhenDiscounted() {
        BuyCoinsData off = new BuyCoinsData("600", "500", "20000", "coins_500", "1");
        assertEquals("500", off.coinCount);
        assertEquals("600", off.coinCountTakhfif);
        assertEquals(600, off.getCoinCount());
        BuyCoinsData plain = new BuyCoinsData("100", "90", "5000", "coins_100", null);
        assertFalse(plain.hasTakhfif);
        assertEquals(100, plain.getCoinCount());
        assertFalse(new BuyCoinsData("100", "90", "5000", "coins_100", "no").hasTakhfif);
    }

    @Test
    public void fixPingUrlEncodesPairsAndMarksEmptyOnes() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "x y&z");
        params.put("", "v");
        params.put("k", null);
        assertEquals("a=x+y%26z&%21%21empty%21%21=v&k=%21%21empty%21%21", GlobalFunctions.fixPingUrl(params, false));
        long before = System.currentTimeMillis() / 100;
        String timed = GlobalFunctions.fixPingUrl(new HashMap<String, String>(), true);
        assertTrue(Long.parseLong(timed.substring("tut=".length())) >= before);
    }

    @Test
    public void timerCountsDownToTheStoredDeadlineAndMarketPromptComesFromTheSecondCall() {
        assertEquals(-1, GlobalFunctions.getTimeTimer(context()));
        GlobalFunctions.updateTimeLimitNotify(context(), System.currentTimeMillis() + 5000);
        long left = GlobalFunctions.getTimeTimer(context());
        assertTrue(left > 4000 && left <= 5000);
        GlobalFunctions.updateTimeLimitNotify(context(), System.currentTimeMillis() - 1);
        assertEquals(-1, GlobalFunctions.getTimeTimer(context()));

        assertFalse(GlobalFunctions.cheakShowMarket(context()));
        assertTrue(GlobalFunctions.cheakShowMarket(context()));
        assertTrue(GlobalFunctions.cheakShowMarket(context()));
    }

    @Test
    public void repeatPeriodComesFromThePreferenceOrFallsBack() {
        assertEquals(Configs.repeatP, Configs.getRepeatP());
        GlobalFunctions.updateSharedPreferencesString("rp", "60000");
        assertEquals(60000, Configs.getRepeatP());
        GlobalFunctions.updateSharedPreferencesString("rp", "often");
        assertEquals(Configs.repeatP, Configs.getRepeatP());
    }

    @Test
    public void lookupErrorsNameTheFloodWaitSecondsWhenGiven() throws Exception {
        GlobalFunctions.updateSharedPreferencesString("user_id", "1");
        for (Class<? extends MyActivity> screen : List.of(GetOzv.class, GetView.class)) {
            MyActivity activity = Robolectric.buildActivity(screen).setup().get();
            Method validate = screen.getDeclaredMethod("validateChannel", String.class, String.class, TLRPC.Chat.class, String.class);
            validate.setAccessible(true);
            validate.invoke(activity, "c", "FLOOD_WAIT_30", null, "");
            assertTrue(OrderTest.popupMessage().contains("حدود 30 ثانیه"));
            validate.invoke(activity, "c", "FLOOD_WAIT", null, "");
            assertTrue(OrderTest.popupMessage().contains("حدود چند ثانیه"));
            validate.invoke(activity, "c", "CHANNEL_PRIVATE", null, "");
            assertEquals("آدرس کانال معتبر نیست. لطفا آدرس کانال را دوباره وارد کنید.", OrderTest.popupMessage());
        }
    }

    @Test
    public void viewPricesFollowTheChosenPostCountsMultiplier() {
        GlobalFunctions.updateSharedPreferencesString("user_id", "1");
        GlobalVar gv = GlobalVar.getInstanse();
        gv.order_view_data = new ArrayList<>(List.of(new ShowOrderData("100", "100"), new ShowOrderData("7", "7")));
        gv.req_coin_map_view = new HashMap<>();
        TLRPC.Chat chat = new TLRPC.Chat();
        chat.id = 1003;
        chat.title = "کتاب خوب";
        chat.username = "ketab_khoob";
        SerializedData data = new SerializedData();
        chat.serializeToStream(data);
        Intent intent = new Intent(context(), GetViewChannel.class)
                .putExtra("ch", Base64.encodeToString(data.toByteArray(), Base64.DEFAULT))
                .putExtra("jsCountView", "[{\"count\":\"1\",\"price\":\"1\",\"d\":\"1\"},{\"count\":\"5\",\"price\":\"2.5\",\"d\":\"0\"}]");
        GetViewChannel channel = Robolectric.buildActivity(GetViewChannel.class, intent).setup().get();
        assertEquals("@ketab_khoob", OrderTest.text(channel.getWindow().getDecorView(), R.id.txt_user_ch));
        assertEquals("100", gv.req_coin_map_view.get("100"));

        ListView counts = (ListView) channel.findViewById(R.id.lv_selectCountPost);
        counts.getAdapter().getView(1, null, counts).findViewById(R.id.ll_selectpostcount).performClick();
        assertEquals("250", gv.req_coin_map_view.get("100"));
        assertEquals("17", gv.req_coin_map_view.get("7"));
        assertEquals("و 4 پست قبل", OrderTest.text(channel.getWindow().getDecorView(), R.id.txt_olderpost));
        ListView prices = (ListView) channel.findViewById(R.id.listView2);
        assertEquals("250", OrderTest.text(prices.getAdapter().getView(0, null, prices), R.id.txt_btn_sefaresh_fl));

        counts.getAdapter().getView(0, null, counts).findViewById(R.id.ll_selectpostcount).performClick();
        assertTrue(OrderTest.popupMessage().startsWith("در این حالت فقط پست انتخابی بازدید دریافت خواهد کرد"));
        assertEquals(View.GONE, channel.findViewById(R.id.txt_olderpost).getVisibility());
    }

    @Test
    public void soalListCountsOnlyTheLeadingFilledEntries() {
        assertEquals(2, new SoalListAdapter(context(), null, new String[]{"a", "b", "", "c"}, "s1", null).getCount());
        assertEquals(0, new SoalListAdapter(context(), null, new String[]{null, "b"}, "s1", null).getCount());
    }

    @Test
    public void abortReleasesWaitersWithAbortedException() throws Exception {
        AbortableCountDownLatch latch = new AbortableCountDownLatch(2);
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread waiter = new Thread(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                thrown.set(e);
            }
        });
        waiter.start();
        latch.abort();
        waiter.join(5000);
        assertTrue(thrown.get() instanceof AbortableCountDownLatch.AbortedException);
        assertEquals(0, latch.getCount());
        try {
            latch.await(1, TimeUnit.SECONDS);
            fail("an aborted latch throws");
        } catch (AbortableCountDownLatch.AbortedException expected) {
        }

        AbortableCountDownLatch done = new AbortableCountDownLatch(1);
        done.countDown();
        done.abort();
        assertTrue(done.await(1, TimeUnit.SECONDS));
    }
}
