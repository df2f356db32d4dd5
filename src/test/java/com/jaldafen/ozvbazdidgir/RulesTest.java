/*
 * Checks app helpers that need no server, running under Robolectric for a Context and preferences.
 * It covers coin-package parsing, ping-URL encoding, the stored notification deadline, the market
 * prompt counter, the repeat-period fallback, the question list's row count and the abortable
 * latch. Each test reads or writes application preferences directly through GlobalFunctions.
 */
package com.jaldafen.ozvbazdidgir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.jaldafen.ozvbazdidgir.adapter.SoalListAdapter;
import com.jaldafen.ozvbazdidgir.util.AbortableCountDownLatch;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on, without the server. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void coinPackageSwapsCountsOnlyWhenDiscounted() {
        // The flag "1" swaps the first two arguments: coinCount takes the second, 500, and
        // coinCountTakhfif the first, 600, which getCoinCount returns.
        BuyCoinsData off = new BuyCoinsData("600", "500", "20000", "coins_500", "1");
        assertEquals("500", off.coinCount);
        assertEquals("600", off.coinCountTakhfif);
        assertEquals(600, off.getCoinCount());
        // A null flag or a flag such as "no" means no discount, so getCoinCount returns the first
        // argument, 100.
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
        // A space becomes + and & becomes %26. An empty key or a null value becomes the marker
        // !!empty!!, encoded as %21%21empty%21%21. Pairs keep the map's order, hence the
        // LinkedHashMap.
        assertEquals("a=x+y%26z&%21%21empty%21%21=v&k=%21%21empty%21%21", GlobalFunctions.fixPingUrl(params, false));
        // The timestamp flag yields a tut entry in tenths of a second, so it is compared with the
        // time taken just before, divided by 100.
        long before = System.currentTimeMillis() / 100;
        String timed = GlobalFunctions.fixPingUrl(new HashMap<String, String>(), true);
        assertTrue(Long.parseLong(timed.substring("tut=".length())) >= before);
    }

    @Test
    public void timerCountsDownToTheStoredDeadlineAndMarketPromptComesFromTheSecondCall() {
        // With no deadline stored, the timer gives -1. A deadline 5 s ahead gives the milliseconds
        // left, more than 4000 and at most 5000, and a passed deadline gives -1 again.
        assertEquals(-1, GlobalFunctions.getTimeTimer(context()));
        GlobalFunctions.updateTimeLimitNotify(context(), System.currentTimeMillis() + 5000);
        long left = GlobalFunctions.getTimeTimer(context());
        assertTrue(left > 4000 && left <= 5000);
        GlobalFunctions.updateTimeLimitNotify(context(), System.currentTimeMillis() - 1);
        assertEquals(-1, GlobalFunctions.getTimeTimer(context()));

        // The first call returns false and every later call true, because a count kept in
        // preferences persists between calls.
        assertFalse(GlobalFunctions.cheakShowMarket(context()));
        assertTrue(GlobalFunctions.cheakShowMarket(context()));
        assertTrue(GlobalFunctions.cheakShowMarket(context()));
    }

    @Test
    public void repeatPeriodComesFromThePreferenceOrFallsBack() {
        // The "rp" preference overrides Configs.repeatP only when it parses as a number, so
        // "often" falls back to the default.
        assertEquals(Configs.repeatP, Configs.getRepeatP());
        GlobalFunctions.updateSharedPreferencesString("rp", "60000");
        assertEquals(60000, Configs.getRepeatP());
        GlobalFunctions.updateSharedPreferencesString("rp", "often");
        assertEquals(Configs.repeatP, Configs.getRepeatP());
    }

    @Test
    public void soalListCountsOnlyTheLeadingFilledEntries() {
        // Counting stops at the first empty or null entry: "a", "b" and then "" gives 2, and a
        // null first entry gives 0.
        assertEquals(2, new SoalListAdapter(context(), null, new String[]{"a", "b", "", "c"}, "s1", null).getCount());
        assertEquals(0, new SoalListAdapter(context(), null, new String[]{null, "b"}, "s1", null).getCount());
    }

    @Test
    public void abortReleasesWaitersWithAbortedException() throws Exception {
        // Aborting while the count is still 2 releases the blocked waiter with AbortedException,
        // which is caught as an InterruptedException, and drops the count to 0.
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
        // The join has a timeout, so a waiter that is never released fails the assertion instead
        // of hanging the run.
        waiter.join(5000);
        assertTrue(thrown.get() instanceof AbortableCountDownLatch.AbortedException);
        assertEquals(0, latch.getCount());
        try {
            latch.await(1, TimeUnit.SECONDS);
            fail("an aborted latch throws");
        } catch (AbortableCountDownLatch.AbortedException expected) {
        }

        // Once the count has already reached zero, abort has no effect and await returns true.
        AbortableCountDownLatch done = new AbortableCountDownLatch(1);
        done.countDown();
        done.abort();
        assertTrue(done.await(1, TimeUnit.SECONDS));
    }
}
